/*
 * Draws and runs five-card draw poker on an off-screen buffer: a background thread calls
 * renderFrame about every 20 ms and then copies the buffer to the screen through paint.
 * renderFrame picks the title, table or game-over drawing from the integer state, and the drawing
 * code also advances the game. States 6 and 7 reveal the cards one by one, state 3 scores the
 * hand, and showMessage leads from the result back to betting or to game over. shuffleAndDeal
 * fills a ten-card draw pile, dealHand takes cards from its front for unheld slots, and the key
 * and pointer handlers change the bet, cursor and held flags.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PokerCanvas extends Canvas implements Runnable {
	Display display;
	int width, height, cardsStartX;
	Font headerFont;
	Font textFont;
	int fontHeight;
	Image buffer;
	Graphics bufferGraphics;
	static Random random = new Random();
	boolean stopped, needsRedraw;
	Thread thread;
	boolean colorDisplay; 
	boolean manyColors; 
	int offset;
	int centerX, centerY;
	int highlightColor, titleColor, menuColor, dimColor, shadowColor, suitColor, redColor;
	int panelColor, creditTextColor;
	int backgroundColor, messageColor, alertColor, bannerColor;
	int animFrame;
	int selectedIndex;
	int state; // state: 0 = title, 1 = betting, 2 = holding cards, 3 = evaluating, 4 = win message, 5 = loss message, 6/7 = dealing, 8 = game over
	Image clubImage, diamondImage, heartImage, spadeImage;
	Image logoImage;
	/**
	 * These values index both handNames and payouts. The royal flush is index 9 and has no
	 * constant.
	 */
	final int noHand=0, pair=1, twoPairs=2, threeOfAKind=3, straight=4, flush=5, fullHouse=6, fourOfAKind=7, straightFlush=8;
	final String[] rankNames={"2","3","4","5","6","7","8","9","10","J","Q","K","A"};
	boolean monochrome;
	int credit;
	int bet;
	int cardsY;
	int heldOffset, selectorOffset;
	/**
	 * The draw pile holds 10 cards, enough for five dealt cards plus up to five replacements.
	 */
	int[] handSuits, handRanks, deckSuits, deckRanks, drawSuits, drawRanks;
	boolean[] revealed, held;
	int cursor, pickIndex;
	Image cardImage;
	int cardX, cardY, cardWidth, cardHeight;
	String[] handNames={ "Vy proigrali!", "Para!", "Dve Pary!", "Troika!", "Strit!", "Flesh!", "Ful Hous!", "Kare!", "Strit Flesh!", "Flesh Royal!" };
	/**
	 * The payout multiplies the bet after the bet has already been taken. A pair (2) therefore
	 * nets +bet, and noHand (0) loses the bet.
	 */
	int[] payouts={ 0, 2, 4, 6, 10, 20, 25, 40, 50, 75 };
	int handResult;
	int messageTimer, revealTimer, revealIndex;
	public PokerCanvas(Display display) {
		this.display=display;
		width = getWidth();
		height = getHeight();
		buffer = Image.createImage(width, height);
		bufferGraphics = buffer.getGraphics();
		needsRedraw = true;
				try {
					logoImage = Image.createImage("/pokerlogo.png");
				} catch (IOException ex) {
				}
		initHook();
		// Screens at least 200 by 200 get larger fonts and bigger offsets for held cards and the
		// cursor line.
		if (width >= 200 && height >= 200) {
			headerFont=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
			textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
			heldOffset = 8;
			selectorOffset = 12;
		} else {
			headerFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			heldOffset = 4;
			selectorOffset = 6;
		}
		fontHeight = headerFont.getHeight();
		if (display.isColor())
			colorDisplay = true;
		if (display.numColors() > 4)
			manyColors = true;
		centerX = width >> 1;
		centerY = height >> 1;
		offset = 0;
		invalidateAll();
		invalidate();
		// More than two colours selects the coloured palette; otherwise black on white is used.
		if (display.numColors() > 2) { // Color initialization.
			monochrome=false;
			highlightColor = 0xFF0000FF;
			titleColor = 0xFFFFFFFF;
			menuColor = 0xFFFFFF00;
			dimColor = 0xFFFFFFFF;
			shadowColor = 0xFF000000;
			suitColor = 0xFF0000FF;
			redColor = 0xFFFF0000;
			panelColor = 0xFF0000FF;
			creditTextColor = 0xFFFFFFFF;
			backgroundColor = 0xFF007F00;
			messageColor = 0xFF000000;
			alertColor = 0xFFFFFF7F;
			bannerColor = 0xFFFFFFFF;
		} else {// Monochrome initialization.
			monochrome=true;
			highlightColor = 0xFFFFFFFF;
			titleColor = 0xFF000000;
			menuColor = 0xFF000000;
			dimColor = 0xFFFFFFFF;
			shadowColor = 0xFF000000;
			suitColor = 0xFF000000;
			redColor = 0xFF000000;
			panelColor = 0xFFFFFFFF;
			creditTextColor = 0xFF000000;
			backgroundColor = 0xFFFFFFFF;
			 messageColor = 0xFF000000;
			alertColor = 0xFF000000;
			bannerColor = 0xFF000000;
		}
		// Example: width 240 gives cardWidth 48 and cardHeight 72, and cardsStartX = 120-(96+24) =
		// 0, so the five cards span the full width. The row is centred in the area below the
		// header.
		cardWidth=width/5; 
		cardHeight=cardWidth+(cardWidth>>1); 
		cardsStartX=centerX-((cardWidth<<1)+(cardWidth>>1));
		cardsY=((height-fontHeight)>>1)-(cardHeight >> 1)+fontHeight; 
		handSuits=new int[5]; 
		handRanks=new int[5];
		deckSuits=new int[52]; 
		deckRanks=new int[52];
		drawSuits=new int[10]; 
		drawRanks=new int[10];
		revealed=new boolean[5]; 
		held=new boolean[5];
		try {
			clubImage=Image.createImage("/c.png");
			diamondImage=Image.createImage("/d.png");
			heartImage=Image.createImage("/h.png");
			spadeImage=Image.createImage("/s.png");
		} catch (IOException ex) {
		}
	}
	void requestStop() { 
		stopped=true;
	}
	/**
	 * Builds an ordered 52-card deck (suit-major) and draws 10 distinct cards by rejecting
	 * repeated indices. Indices are stored as index+1 so that the array's zero-filled slots never
	 * match deck index 0.
	 */
	void shuffleAndDeal() {
		handResult=0; 
		int counter=0;
		for (int s=0;s<4;s++) { 
			for (int r=0;r<13;r++) {
				deckSuits[counter]=s; deckRanks[counter]=r;
				counter++;
			}
		}
		int[] picks=new int[10];
		for (int i=0;i<10;i++) {
			do {pickIndex=Math.abs(random.nextInt() )%deckRanks.length;}
			while(countOccurrences(pickIndex+1, picks)>0);
			drawSuits[i]=deckSuits[pickIndex]; drawRanks[i]=deckRanks[pickIndex];
			picks[i]=pickIndex+1;
		}
		clearHolds();
	}

	void initHook() {
	}
	/**
	 * A new game starts with 5 credits and a bet of 1.
	 */
	void startNewGame() {
		cursor=0;
		revealIndex=0;
		revealTimer=0;
		bet=1;
		credit=5;
		clearRevealed();
	}
	void drawTitleScreen() {
		bufferGraphics.setColor(0x00000000); 
		bufferGraphics.fillRect(0, 0, width, height);
    // The logo is centred on the assumption that it is 128 pixels square, and its position is
    // clamped to 0 on smaller screens.
    int middleWidth=(getWidth()-128)/2;
    int middleHeight 	= ((getHeight()-128)/2);
    if (middleHeight < 0)  middleHeight = 0;
    if (middleWidth < 0) middleWidth = 0;
    bufferGraphics.drawImage(logoImage, middleWidth, middleHeight, Graphics.TOP | Graphics.LEFT);
		String title="Poker";
		Font titleFont=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		int titleWidth=titleFont.stringWidth(title); 
		bufferGraphics.setFont(titleFont); 
		bufferGraphics.setColor(titleColor); 
		int titleY=(centerY>>1)+titleFont.getHeight();
		bufferGraphics.drawString(title, centerX-(titleWidth>>1), titleY, Graphics.BOTTOM|Graphics.LEFT);
		Font menuFont=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		bufferGraphics.setFont(menuFont); 
		bufferGraphics.setColor(menuColor); 
		String menu1String="Vyberite menu 'Nachat'";
		menuFont.stringWidth(menu1String); 
		bufferGraphics.setColor(titleColor);
		animFrame%=10;
		}
	/**
	 * State 0 draws the title, states 1 to 7 draw the table, and any other value draws the
	 * game-over screen.
	 */
	void renderFrame() { 
		if (state==0) { 
			drawTitleScreen(); 
		} else if (state > 0 && state < 8) {
			drawGame(); 
		} else {
			drawGameOver();
		}
	}
	/**
	 * Each call draws one frame of the message. Because the test is a post-increment against 20,
	 * the 21st call ends the message, then goes to state 8 if credit is below 1 and to state 1
	 * otherwise.
	 */
	void showMessage(String message) {
		bufferGraphics.setColor(backgroundColor);
		bufferGraphics.fillRect(0, fontHeight, width, textFont.getHeight());
		bufferGraphics.setColor(alertColor);
		bufferGraphics.drawString(message, centerX, fontHeight,Graphics.TOP| Graphics.HCENTER);
		if (messageTimer++ == 20) {
			clearRevealed();
			messageTimer=0;
			if (credit < 1) {
				state=8;
			} else state=1;
		}
	}
	void invalidate() {
		needsRedraw = true;
	}
	void pause() {
		stopped=true; 
	}
	void invalidateAll() {
		needsRedraw=true;
	}
	void clearHolds() {
		for (int i=0; i<5; i++) 
			held[i]=false;
		cursor=0;
	}
	/**
	 * A suit counted five times means every card shares that suit.
	 */
	void checkFlush() {
		for (int i=0;i<5;i++) {
			if (countOccurrences(handSuits[i], handSuits)==5) { 
				handResult=flush;
				state=4;
				break;
			}
		}
	}
	void drawGameOver() {
		String title = "Igra zakonchena";
		bufferGraphics.setColor(0x0FFFFFFF);
		bufferGraphics.fillRect(0, 0, width, height);
		Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		int titleWidth = titleFont.stringWidth(title);
		bufferGraphics.setFont(titleFont);
		bufferGraphics.setColor(messageColor);
		bufferGraphics.drawString(title, centerX - (titleWidth >> 1), (centerY + (titleFont.getHeight() >> 1)),	Graphics.BOTTOM| Graphics.LEFT);
	}
	void clearRevealed() {
		for (int i=0;i<5; i++)
			revealed[i]=false;
	}
	/**
	 * The checks run from weaker to stronger hands, and each later match overwrites handResult, so
	 * the highest category found wins. State starts at 5 (loss) and switches to 4 on any match.
	 */
	void evaluateHand() { 
		clearHolds(); 
		handResult=noHand; 
		state=5;
		for (int i=0;i<5;i++) {
			// Rank indices 9 to 12 are J, Q, K and A. Only a pair of these pays, so a pair of tens
			// scores noHand.
			if (handRanks[i]>=9) { 
				if (countOccurrences(handRanks[i], handRanks)>=2) { 
					handResult=pair;
					state=4;
					break;
				}
			}
		}
		// Finds the first paired rank, then looks for a second, different rank that also appears
		// at least twice.
		for (int i=0;i<5;i++) {
			if (countOccurrences(handRanks[i], handRanks)>=2) {
				for (int j=0;j<5;j++)
					if (countOccurrences(handRanks[j], handRanks)>=2&&(handRanks[j]!= handRanks[i])) { 
						handResult=twoPairs; 
						state=4; 
						break;
					}
				break;
			}
		}
		for (int i=0;i<5;i++) {
			if (countOccurrences(handRanks[i], handRanks)>=3) { 
				handResult=threeOfAKind; 
				state=4; 
				break;
			}
		}
		checkStraight();
		checkFlush();
		// A full house needs a rank appearing exactly three times plus another card whose rank
		// appears exactly twice.
		int threeIndex=-1;
		for (int i=0;i<5;i++)
			if (countOccurrences(handRanks[i], handRanks)==3) { 
				threeIndex=i; 
				break;
			}
		if (threeIndex!=-1) {
			for (int i=0;i<5;i++) 
				if (i!=threeIndex&&(countOccurrences(handRanks[i], handRanks)==2)) { 
					handResult=fullHouse;
					state=4;
					break;
				}
		}
		for (int i=0;i<5;i++) {
			if (countOccurrences(handRanks[i], handRanks)>=4) { 
				handResult=fourOfAKind; 
				state=4; 
				break;
			}
		}
		// checkStraight runs again only for a flush. Because it sets straight in place of flush,
		// that result is promoted to a straight flush.
		if (handResult==flush) { 
			checkStraight();
			if (handResult==straight) { 
				handResult=straightFlush; 
				state=4;
			}
		}
		if (handResult==straightFlush) {
			// A straight must start below index 9, so it contains an ace (12) only when it runs
			// from 10 to A. That case is the royal flush.
			if (countOccurrences(12, handRanks)==1) {
				handResult=9; 
				state=4; 
			}
		}
		// Example: bet 3 on a flush gives credit -3 then +3*20, a net gain of 57.
		credit-=bet; 
		credit+=bet*payouts[handResult];
		bet=1;
	}
	void drawGame() {
		bufferGraphics.setColor(backgroundColor); 
		bufferGraphics.fillRect(0, 0, width, height); 
		bufferGraphics.setFont(headerFont);
		bufferGraphics.setColor(panelColor);
		bufferGraphics.fillRect(0, 0, width, fontHeight-2);
		bufferGraphics.setColor(creditTextColor); 
		bufferGraphics.setFont(textFont); 
		bufferGraphics.setColor(bannerColor); 
		// In states 4 and 5 the bet is already settled; in other states the pending bet is shown
		// as deducted.
		bufferGraphics.drawString("Kredit: $"+(state==4||state==5 ? credit : credit-bet), width>>1, fontHeight-2,Graphics.TOP| Graphics.HCENTER);
		cardX=cardsStartX+1; 
		for (int i=0;i<5;i++) {
			bufferGraphics.setColor(bannerColor);
			if (revealed[i]) { 
				cardY=cardsY;
				cardImage=getCardImage(i);
				// Held cards are drawn lower by heldOffset, but only while holds are being chosen.
				if (held[i]&&state==2) { 
					cardY+=heldOffset;
				}
				if (!monochrome) { 
					bufferGraphics.fillRoundRect(cardX, cardY, cardWidth-2, cardHeight-2, 3, 3); 
					if (cardImage!=null) bufferGraphics.drawImage(cardImage,cardX+(cardWidth>>1)-7-1, cardY+1, Graphics.TOP|Graphics.LEFT); bufferGraphics.setColor(messageColor); 
					bufferGraphics.drawString(rankNames[handRanks[i]], cardX+(cardWidth>>1)-1,
							(cardY+((cardHeight-14)>>1))-(textFont.getHeight()>>1)+textFont.getHeight(),Graphics.TOP|Graphics.HCENTER);
				} else { 
					if (cardImage!=null) bufferGraphics.drawImage(cardImage, cardX+(cardWidth>>1)-7-1, cardY+1, Graphics.TOP|Graphics.LEFT);
					bufferGraphics.drawRect(cardX, cardY, cardWidth-2, cardHeight-2); 
					bufferGraphics.setColor(messageColor); 
					bufferGraphics.drawString(rankNames[handRanks[i]], cardX+(cardWidth>>1)-1,
							(cardY+((cardHeight-14)>>1))-(textFont.getHeight()>>1)+textFont.getHeight()+2,Graphics.TOP|Graphics.HCENTER);
				}
			}
			cardX+=cardWidth; 
		}
		if (state==1) {
			Font infoFont=Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE); 
			bufferGraphics.setFont(infoFont);
			bufferGraphics.setColor(alertColor);
			bufferGraphics.drawString("Stavka: $"+bet, centerX,
					((height-fontHeight)>>1)-(cardHeight>>1)+fontHeight+(textFont.getHeight()>>1),Graphics.TOP|Graphics.HCENTER);
		} else if (state == 6) {
			// With the post-increment test, a card is revealed every fourth frame. After the fifth
			// card, state 6 moves to hold selection and state 7 moves to evaluation.
			if (revealTimer++ > 2) {
				revealTimer = 0;
				revealed[revealIndex] = true; 
				if (revealIndex++ == 4) {
					revealIndex = 0;
					state = 2;
				}
			}
		} else if (state==7) {
			if (revealTimer++ > 2) {
				revealTimer = 0;
				revealed[revealIndex] = true;
				if (revealIndex++ == 4) { 
					revealIndex = 0;
					state = 3; 
				}
			}
		} else if (state==2) {
			// Draws an underline below the card at the cursor, selectorOffset pixels below the
			// card row.
			int lineY=cardsY+cardHeight+selectorOffset;
			bufferGraphics.setColor(alertColor);
			bufferGraphics.drawLine(cardsStartX+cardWidth*cursor+2, lineY, cardsStartX+cardWidth*(cursor+ 1)-3, lineY);
		} else if (state == 3) {
			// evaluateHand runs once, because it always leaves state at 4 or 5.
			evaluateHand(); 
		} else if (state == 4) {
			showMessage(handNames[handResult]); 
			// The sleep stretches each message frame to at least 120 ms, so the 21-frame message
			// lasts roughly 2.5 seconds or more.
			try {Thread.sleep(100);} catch (InterruptedException e) {}
		} else if (state==5) {
			showMessage(handNames[handResult]);
			try {Thread.sleep(100);} catch (InterruptedException e){}
		}
	}
	/**
	 * Creates a new thread only if none is alive, and sets stopped from needsRedraw before
	 * starting the thread. run returns at once if stopped is already true.
	 */
	void resume() {
		try {
			display.setCurrent(this);
			if (thread==null || !thread.isAlive()) { 
				thread=new Thread(this); 
			}
			if (needsRedraw) { 
				stopped=false; 
			} else { 
				stopped=true; 
			}
			if (!thread.isAlive()) { 
				thread.start();
			}
		} catch(Exception e) {}
	}
	/**
	 * Takes the lowest rank and, if it is below 9, counts consecutive ranks that each appear
	 * exactly once. Example: ranks 1 to 5 give total 5. A-2-3-4-5 (12,0,1,2,3) stops at 4, so it
	 * is not a straight.
	 */
	void checkStraight() {
		int first=12; 
		for (int i=0;i<5;i++) {
			if (handRanks[i]<first) { 
				first=handRanks[i]; 
			}
		}
		if (first<9) { 
			int total=0;
			for (int i=0;i<5&&countOccurrences(first, handRanks)==1;i++) {
				first++; total++;
			}
			if (total==5) { 
				handResult=straight; 
				state=4;
			}
			return;
		}
	}
	/**
	 * Suits 0 to 3 map to spade, diamond, club and heart, and any other value returns null. The
	 * method also overwrites the cardImage field.
	 */
	Image getCardImage(int index) {
		cardImage=null; 
		if (handSuits[index]==0) { 
			cardImage=spadeImage; 
		} else if (handSuits[index]==1) { 
			cardImage=diamondImage; 
		} else if (handSuits[index]==2) { 
			cardImage=clubImage; 
		} else if (handSuits[index]==3) {
			cardImage=heartImage;
		}
		return cardImage;
	}
	/**
	 * Each unheld slot takes the front card of the draw pile, and the pile shifts left by one. Two
	 * deals take at most 10 cards, within the pile's size. Clearing revealed makes every card
	 * reveal again.
	 */
	void dealHand() {
		for (int i=0; i<5; i++) { 
			revealed[i]=false; 
			if (!held[i]) { 
				handSuits[i]=drawSuits[0]; 
				handRanks[i]=drawRanks[0];
				for (int j=1;j<10;j++) {
					drawSuits[j-1]=drawSuits[j]; 
					drawRanks[j-1]=drawRanks[j];
				}
			}
		}
	}
	int countOccurrences(int item, int[] list) {
		int count=0; 
		for (int i:list) {
			if (i==item) { 
				count++; 
			}
		}
		return count;
	}
	/**
	 * The bet stays between 1 and credit, the cursor is clamped to 0 to 4, and FIRE toggles the
	 * hold on the cursor card.
	 */
	public void keyPressed(int keyCode) {
		int keyType=getGameAction(keyCode); 
		if (keyType==Canvas.DOWN) { 
			if (state==1) {
				if (bet>1) { 
					bet--;
				}
			}
		} else if (keyType == Canvas.UP) {
			if (state==1) {
				if (bet<credit) { 
					bet++;
				}
			}
		} else if (keyType==Canvas.LEFT) {
			if (state==2) {
				cursor--; 
				if (cursor<0) { 
					cursor=0;
				}
			}
		} else if (keyType==Canvas.RIGHT) {
			if (state==2) { 
				cursor++; 
				if (cursor>4) { 
					cursor=4;
				}
			}
		} else if (keyType==Canvas.FIRE) {
			if (state==2) {
				if (held[cursor]) { 
					held[cursor]=false;
				} else { 
					held[cursor]=true;
				}
			}
		}
	}
	protected void paint(Graphics g) {
		if (buffer!=null) 
			g.drawImage(buffer, 0, 0, Graphics.TOP|Graphics.LEFT);
	}
	public void pointerPressed(int x, int y) {
		if (state==2) {
			if (y>cardsY&&y<(cardsY+cardHeight)) {
				// The column is taken from x: with cardsStartX 0 and cardWidth 48, x = 100 selects
				// card 2. Out-of-range results are clamped to the end cards.
				selectedIndex=(x-cardsStartX)/cardWidth; 
				if (selectedIndex<0) {
					selectedIndex=0; 
				}
				if (selectedIndex>4) {
					selectedIndex=4;
				}
				cursor=selectedIndex;
				if(held[selectedIndex]==false) {
					held[selectedIndex]=true;
				} else if (held[selectedIndex]) {
					held[selectedIndex]=false;
				}
			}
		}
	}
	/**
	 * Forces a garbage collection when free memory drops below 5000 bytes. serviceRepaints makes
	 * paint finish before the sleep, and the loop ends on the first check after pause or
	 * requestStop sets stopped.
	 */
	public void run() {
		if (stopped) { 
			return; 
		}
		for (;;) {
			Runtime r=Runtime.getRuntime();
			if (r.freeMemory()<5000)r.gc();
			renderFrame(); 
			repaint(); 
			serviceRepaints();
			try { 
				Thread.sleep(20);
			} catch (InterruptedException ex) { 
			}
			if (stopped) { 
				break; 
			}
		}
	}
}

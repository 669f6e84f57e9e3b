/*
 * Runs a five-card draw poker game on a MIDP Canvas, drawing every frame into an off-screen image
 * that paint only copies to the screen. The thread started by start loops in run and calls
 * drawFrame, which picks a screen by state: the title for state 0, the table for states 1 to 7,
 * and the game-over screen otherwise. On the table, the deal states reveal one card every few
 * frames and stateHold lets keys or the pointer toggle held cards. stateDraw then calls
 * evaluateHand to rank the hand and settle credit, and the result states show a message for a
 * fixed number of frames before going back to betting or ending the game. shuffleDeck has to run
 * before dealHand, which fills the hand from the ten cards shuffleDeck queued.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PokerTable extends Canvas implements Runnable
{

    Display display;
    int width;
    int height;
    int cardStartX;
    Font headerFont;
    Font textFont;
    int fontHeight;

    /**
     * The game thread draws into this image; run waits in serviceRepaints for paint to copy it
     * before drawing the next frame.
     */
    Image buffer;
    Graphics bufferGraphics;
    static Random random = new Random();

    /**
     * run checks this before its loop and after each frame, so stop or pause ends the thread after
     * the current frame.
     */
    boolean stopped;
    boolean repaintNeeded;
    Thread gameThread;

    boolean colorDisplay = false;
    boolean manyColors = false;

    int tick;
    int centerX;
    int centerY;

    int cardBorderColor;
    int titleColor;
    int infoColor;
    int tableColor;
    int shadowColor;
    int selectionColor;
    int heldColor;
    int highlightColor;
    int cardFaceColor;
    int backgroundColor;
    int textColor;
    int messageColor;
    int creditColor;

    int pointerIndex;
    int cursor;
    int pickIndex;
    int cardHeight;

    /**
     * Top edge of the card row. pointerPressed uses it as the touch band without the holdOffset
     * shift that held cards get when drawn.
     */
    int cardY;
    /**
     * holdOffset is how far a held card drops during stateHold; holdLineOffset is the gap between
     * the card row and the cursor line.
     */
    int holdOffset;
    int holdLineOffset;

    /**
     * Ranks run 0 to 12 and index cardNames from "2" up to the ace; suits 0 to 3 map to spades,
     * diamonds, clubs and hearts in cardImage.
     */
    int[] handSuits;
    int[] handRanks;
    int[] deckSuits;
    int[] deckRanks;
    /**
     * A queue of ten cards from shuffleDeck; dealHand takes from the front and shifts the rest
     * left, so ten covers a five-card first deal plus up to five replacements.
     */
    int[] nextSuits;
    int[] nextRanks;
    /**
     * drawTable draws only revealed slots; dealHand and clearSelection hide all five, and the deal
     * states reveal them one at a time.
     */
    boolean[] cardRevealed;
    boolean[] held;

    int cardX = 0;
    int cardDrawY = 0;
    int cardWidth = 0;
    Image faceImage;

    int animTick = 0;


    int handResult = 0;
    /**
     * Counts the frames of a result message; showMessage leaves the result screen on its 21st
     * frame.
     */
    int messageTimer = 0;
    /**
     * dealTimer counts frames since the last reveal, and dealIndex is the next slot to reveal.
     */
    int dealTimer = 0;
    int dealIndex = 0;

    Image imgLogo;

    Image imgClubs;
    Image imgDiamonds;
    Image imgHearts;
    Image imgSpades;

    final int stateMenu		= 0;
    final int stateBet		= 1;
    final int stateHold		= 2;
    final int stateDraw		= 3;
    final int stateResult	= 4;
    final int stateEvaluate	= 5;
    final int stateDealFirst	= 6;
    final int stateDealSecond	= 7;
    final int stateGameOver	= 8;

    static boolean isRussian = false;

    static {
        // True only if the Nokia class loads and the locale starts with "ru".
        try {
            Class.forName("com.nokia.mid.ui.FullCanvas");
            String locale = System.getProperty("microedition.locale");
            if (locale.startsWith("ru")) {
                isRussian = true;
            }
        }
        catch (Exception e) {}
    }

    /**
     * Indexed by rank, so 0 shows "2" and 12 the ace; the face letters switch when isRussian is
     * set at class load.
     */
    final String[] cardNames = new String[]
    {
         "2", "3", "4", "5", "6", "7", "8", "9", "10",isRussian?"В":"J",isRussian?"Д":"Q",
         "K",isRussian?"Т":"A"};

    /**
     * Indexed by handResult, from 0 for no win up to 9 for a royal flush, in the same order as
     * payoutTable.
     */
    final String[] resultMessages = new String[]
    {
        isRussian?"Вы проиграли!":"Vy proigrali!",
        isRussian?"Пара!":"Para!",
        isRussian?"Две Пары!":"Dve Pary!",
        isRussian?"Тройка":"Troika!",
        isRussian?"Стрит!":"Strit!",
        isRussian?"Флеш!":"Flesh!",
        isRussian?"Фул Xауз!":"Full House!",
        isRussian?"Каре!":"Kare!",
        isRussian?"Стрит Флеш!":"Strit Flesh!",
        isRussian?"Флеш Роял!":"Flesh Royal!"
    };

    /**
     * A multiplier on the bet, added back after evaluateHand takes the stake: with bet 3 a pair
     * gives credit − 3 + 6, a net gain of 3, and a hand worth nothing loses the 3.
     */
    final int[] payoutTable = new int[]
    {
         0,  //0 Nothing
         2,  //1 One Pair
         4,  //2 Two Pair
         6,  //3 Three of a Kind
        10,  //4 Straight
        20,  //5 Flush
        25,  //6 Full House
        40,  //7 Kare
        50,  //8 Straight Flush
        75   //9 Royal Flush
    };

    boolean monochrome;

    /**
     * During stateBet, keyPressed keeps bet between 1 and credit.
     */
    int credit;
    int bet;

    /**
     * Holds one of the state constants; drawFrame, drawTable, showMessage and both input handlers
     * branch on it.
     */
    int state;

    public PokerTable(final Display display)
    {
        super();
        this.display = display;
        width = getWidth();
        height = getHeight();

        buffer = Image.createImage(width, height);
        bufferGraphics = buffer.getGraphics();

        repaintNeeded = true;

        try {
            imgLogo = Image.createImage("/pokerlogo.png");
        } catch (IOException e) {
        }

        init();

        // Screens at least 200 by 200 pixels get larger fonts and bigger hold offsets.
        if (width >= 200 && height >= 200)
        {
            headerFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
            holdOffset = 8;
            holdLineOffset = 12;
        }
        else
        {
            headerFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            holdOffset = 4;
            holdLineOffset = 6;
        }
        // The header font's height sets the height of the header band and the vertical placement
        // of the cards.
        fontHeight = headerFont.getHeight();

        if (display.isColor())
            colorDisplay = true;
        if (display.numColors() > 4)
            manyColors = true;

        centerX = width >> 1;
        centerY = height >> 1;

        tick = 0;
        requestRepaint();
        markDirty();

        // With more than two colors the table is green; otherwise monochrome is set, so drawTable
        // outlines cards instead of filling them, black on white.
        if (display.numColors() > 2)
        {
            monochrome = false;
            cardBorderColor = 0x0000FF;
            titleColor = 0xFFFFFF;
            infoColor = 0xFFFF00;
            tableColor = 0xFFFFFF;
            shadowColor = 0x000000;
            selectionColor = 0x0000FF;
            heldColor = 0xFF0000;
            highlightColor = 0x0000FF;
            cardFaceColor = 0xFFFFFF;
            backgroundColor = 0x007F00;
            textColor = 0x000000;
            messageColor = 0xFFFF7F;
            creditColor = 0xFFFFFF;
        }
        else
        {
            monochrome = true;
            cardBorderColor = 0xFFFFFF;
            titleColor = 0x000000;
            infoColor = 0x000000;
            tableColor = 0xFFFFFF;
            shadowColor = 0x000000;
            selectionColor = 0x000000;
            heldColor = 0x000000;
            highlightColor = 0xFFFFFF;
            cardFaceColor = 0x000000;
            backgroundColor = 0xFFFFFF;
            textColor = 0x000000;
            messageColor = 0x000000;
            creditColor = 0x000000;
        }

        // Each card is a fifth of the width and 1.5 times as tall, and cardStartX centers the five
        // cards on centerX: for a width of 240, cardWidth is 48, cardHeight is 48 + 24 = 72 and
        // cardStartX is 120 − (96 + 24) = 0.
        cardWidth = width / 5;
        cardHeight = cardWidth + (cardWidth >> 1);

        cardStartX = centerX - ((cardWidth << 1) + (cardWidth >> 1));
        // Centers the card row in the space below the header: with height 320 and fontHeight 20,
        // (300 >> 1) − 36 + 20 = 134.
        cardY = ((height - fontHeight) >> 1) - (cardHeight >> 1) + fontHeight;

        handSuits = new int[5];
        handRanks = new int[5];
        deckSuits = new int[52];
        deckRanks = new int[52];
        nextSuits = new int[10];
        nextRanks = new int[10];
        cardRevealed = new boolean[5];
        held = new boolean[5];

        // If an image fails to load, its field stays null and drawTable skips the suit image for
        // that suit.
        try {
            imgClubs    = Image.createImage("/c.png");
            imgDiamonds = Image.createImage("/d.png");
            imgHearts   = Image.createImage("/h.png");
            imgSpades   = Image.createImage("/s.png");
        } catch (IOException e) {
        }
    }

    void stop() { stopped = true; }

    void shuffleDeck()
    {
        // Clears the last hand's result here and every hold at the end, so a new round starts with
        // no kept cards.
        handResult = 0;
        int index = 0;
        for (int suit = 0; suit < 4; suit++)
        {
            for (int rank = 0; rank < 13; rank++)
            {
                deckSuits[index] = suit;
                deckRanks[index] = rank;
                index += 1;
            }
        }
        // The deck is ordered, with index = suit × 13 + rank. The rejection loop keeps any index
        // from repeating among the ten picks, which hold index + 1 so that their unset zeros match
        // no card.
        int[] picks = new int[10];
        for (int pick = 0; pick < 10; pick++)
        {
            do
                pickIndex = Math.abs(random.nextInt()) % deckRanks.length;
            while (countOf(pickIndex + 1, picks) > 0);
            nextSuits[pick] = deckSuits[pickIndex];
            nextRanks[pick] = deckRanks[pickIndex];
            picks[pick] = pickIndex + 1;
        }
        resetHolds();
    }

    void init() {}

    /**
     * Resets the cursor, the deal progress, bet to 1 and credit to 5, and hides the cards; it
     * neither shuffles nor deals.
     */
    void startRound()
    {
        cursor = 0;
        dealIndex = 0;
        dealTimer = 0;
        bet = 1;
        credit = 5;
        clearSelection();
    }

    void drawTitle()
    {
        bufferGraphics.setColor(0x000000);
        bufferGraphics.fillRect(0, 0, width, height);
        // Centers a 128-by-128 area for the logo, clamped to the top-left corner on smaller
        // screens.
        int logoX = (getWidth()  - 128) >> 1;
        int logoY = (getHeight() - 128) >> 1;
        if (logoY < 0) logoY = 0;
        if (logoX < 0) logoX = 0;

        bufferGraphics.drawImage(imgLogo, logoX, logoY, Graphics.TOP | Graphics.LEFT);
        String title = isRussian?"Покер":"Poker";

        Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        int titleWidth = titleFont.stringWidth(title);
        bufferGraphics.setFont(titleFont);
        bufferGraphics.setColor(titleColor);
        // The title's bottom edge sits one line below a quarter of the screen height.
        int titleY = (centerY >> 1) + titleFont.getHeight();
        bufferGraphics.drawString(title, centerX - (titleWidth >> 1), titleY, Graphics.BOTTOM | Graphics.LEFT);

        Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        bufferGraphics.setFont(smallFont);
        bufferGraphics.setColor(infoColor);
        int smallWidth = smallFont.stringWidth(isRussian?"Выберите меню 'Начать'":"Vyberite menu 'Nachat'");

        bufferGraphics.setColor(titleColor);
        animTick = animTick % 10;
    }

    /**
     * States 1 to 7 draw the table; state 8 and any other value draw the game-over screen.
     */
    void drawFrame()
    {
        if (state == stateMenu)
        {
            drawTitle();
        }

        else if (state > stateMenu && state < stateGameOver)
            drawTable();
        else drawGameOver();
    }

    /**
     * Redraws only the band under the header, once per frame in the result states.
     */
    void showMessage(String message)
    {
        bufferGraphics.setColor(backgroundColor);
        bufferGraphics.fillRect(0, fontHeight, width, textFont.getHeight());
        bufferGraphics.setColor(messageColor);
        bufferGraphics.drawString(message, centerX, fontHeight, Graphics.HCENTER | Graphics.TOP);
        // Post-increment makes this true on the 21st call; with drawTable's 100 ms sleep plus
        // run's 20 ms, that is about 2.5 seconds of message.
        if (messageTimer++ == 20)
        {
            clearSelection();
            messageTimer = 0;
            // After the message the cards are hidden and the game ends once credit is below 1;
            // otherwise a new bet starts.
            if (credit < 1)
                state = stateGameOver;
            else state = stateBet;
        }
    }

    void markDirty() {  repaintNeeded = true; }

    void pause() { stopped = true; }

    void requestRepaint() { repaintNeeded = true; }

    void resetHolds()
    {
        for (int i = 0; i < 5; i++)
            held[i] = false;
        // Also puts the cursor back on the first card.
        cursor = 0;
    }

    void checkFlush()
    {
        for (int i = 0; i < 5; i++)
        {
            // A flush needs one suit counted five times; result 5 replaces whatever earlier checks
            // set.
            if (countOf(handSuits[i], handSuits) == 5)
            {
                handResult = 5;
                state = stateResult;
                break;
            }
        }
    }

    void drawGameOver()
    {
        String text = isRussian?"Игра закончена":"Igra zakonchena";

        // setColor keeps only the low 24 bits, so this fills white.
        bufferGraphics.setColor(0x0FFFFFFF);
        bufferGraphics.fillRect(0, 0, width, height);
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        int textWidth = font.stringWidth(text);
        bufferGraphics.setFont(font);
        bufferGraphics.setColor(textColor);
        bufferGraphics.drawString(text, centerX - (textWidth >> 1), centerY + (font.getHeight() >> 1), Graphics.BOTTOM | Graphics.LEFT);
    }

    void clearSelection()
    {
        for (int i = 0; i < 5; i++)
            cardRevealed[i] = false;
    }

    /**
     * Checks run from weakest to strongest and each overwrites handResult, so the strongest match
     * wins. state becomes stateResult on any match and stays stateEvaluate when nothing scores;
     * both states show the message.
     */
    void evaluateHand()
    {
        resetHolds();
        handResult = 0;
        state = stateEvaluate;
        for (int i = 0; i < 5; i++)
            if (handRanks[i] >= 9 && countOf(handRanks[i], handRanks) >= 2) //1 Pair
            {
                handResult = 1;
                state = stateResult;
                break;
            }
        // Takes the first rank held at least twice and looks for a second paired rank; the outer
        // break ends the search after that first rank either way.
        for (int i = 0; i < 5; i++)
        {
            if (countOf(handRanks[i], handRanks) < 2) //2 Pairs
                continue;
            for (int j = 0; j < 5; j++)
                if (countOf(handRanks[j], handRanks) >= 2 && handRanks[j] != handRanks[i])
                {
                    handResult = 2;
                    state = stateResult;
                    break;
                }
            break;
        }
        for (int i = 0; i < 5; i++)
            if (countOf(handRanks[i], handRanks) >= 3) //Three Kinds
            {
                handResult = 3;
                state = stateResult;
                break;
            }

        checkStraight(); //Straight

        // Runs after the straight check, so a straight flush is at first left as a flush.
        checkFlush(); //Flush

        // A full house needs the three-of-a-kind rank plus another rank counted exactly twice.
        int threeIndex = -1; //FullHouse
        for (int i = 0; i < 5; i++)
            if (countOf(handRanks[i], handRanks) == 3)
            {
                threeIndex = i;
                break;
            }
        if (threeIndex != -1)
            for (int i = 0; i < 5; i++)
                if (i != threeIndex && countOf(handRanks[i], handRanks) == 2)
                {
                    handResult = 6;
                    state = stateResult;
                    break;
                }

        for (int i = 0; i < 5; i++) //Kare
            if (countOf(handRanks[i], handRanks) >= 4)
            {
                handResult = 7;
                state = stateResult;
                break;
            }

        // A flush that also passes checkStraight, which sets 4, becomes a straight flush. The
        // re-run is needed because the flush check overwrote the earlier straight.
        if (handResult == 5)
        {
            checkStraight(); // Straight Flush
            if (handResult == 4)
            {
                handResult = 8;
                state = stateResult;
            }
        }

        // The only straight flush that holds an ace (rank 12) runs from 10 to ace.
        if (handResult == 8 && countOf(12, handRanks) == 1) // Royal Flush
        {
            handResult = 9;
            state = stateResult;
        }

        // Takes the stake and pays it back times the multiplier; the next bet starts at 1.
        credit -= bet;
        credit += bet * payoutTable[handResult];
        bet = 1;
    }

    void drawTable()
    {
        bufferGraphics.setColor(backgroundColor);
        bufferGraphics.fillRect(0, 0, width, height);

        bufferGraphics.setFont(headerFont);
        bufferGraphics.setColor(highlightColor);

        // Fills the header band, two pixels shorter than the header font.
        bufferGraphics.fillRect(0, 0, width, fontHeight - 2);
        bufferGraphics.setColor(cardFaceColor);
        bufferGraphics.setFont(textFont);

        bufferGraphics.setColor(creditColor);
        // Shows credit with the current bet already taken out; on the result screens evaluateHand
        // has taken it, so the credit shows as it is.
        bufferGraphics.drawString((isRussian?"Кредит: $":"Kredit: $") + (state == stateResult || state == stateEvaluate ? credit : credit - bet), width >> 1, fontHeight - 2, Graphics.TOP | Graphics.HCENTER);

        // Drawing from cardStartX + 1 with width cardWidth − 2 leaves a gap between neighboring
        // cards.
        cardX = cardStartX + 1;
        for (int i = 0; i < 5; i++)
        {
            bufferGraphics.setColor(creditColor);
            if (cardRevealed[i])
            {
                cardDrawY = cardY;
                faceImage = cardImage(i);
                if (held[i] && state == stateHold)
                    cardDrawY += holdOffset;
                if (!monochrome)
                {
                    bufferGraphics.fillRoundRect(cardX, cardDrawY, cardWidth - 2, cardHeight - 2, 3, 3);

                    if (faceImage != null)
                        bufferGraphics.drawImage(faceImage, (cardX + (cardWidth >> 1)-7) - 1, cardDrawY + 1, Graphics.TOP | Graphics.LEFT);

                    bufferGraphics.setColor(textColor);
                    bufferGraphics.drawString(cardNames[handRanks[i]], (cardX + (cardWidth >> 1)) - 1, cardDrawY + ((cardHeight - 14) >> 1) - (textFont.getHeight() >> 1) + textFont.getHeight(), Graphics.TOP | Graphics.HCENTER);
                }
                else
                {
                    if (faceImage != null)
                    bufferGraphics.drawImage(faceImage, (cardX + (cardWidth >> 1)-7) - 1, cardDrawY + 1, Graphics.TOP | Graphics.LEFT);
                    bufferGraphics.drawRect(cardX, cardDrawY, cardWidth - 2, cardHeight - 2);
                    bufferGraphics.setColor(textColor);
                    bufferGraphics.drawString(cardNames[handRanks[i]], (cardX + (cardWidth >> 1)) - 1, cardDrawY + ((cardHeight - 14) >> 1) - (textFont.getHeight() >> 1) + textFont.getHeight() + 2, Graphics.TOP | Graphics.HCENTER);
                }
            }
            cardX += cardWidth;
        }

        if (state == stateBet)
        {
            Font msgFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
            bufferGraphics.setFont(msgFont);
            bufferGraphics.setColor(messageColor);
            bufferGraphics.drawString((isRussian?"Ставка: $":"Stavka: $") + bet, centerX, ((height - fontHeight) >> 1) - (cardHeight >> 1) + fontHeight + (textFont.getHeight() >> 1), Graphics.HCENTER | Graphics.TOP);
        }

        else if (state == stateDealFirst)
        {
            // True on every fourth frame. dealIndex++ == 4 fires after the fifth card, moving the
            // first deal to stateHold and the second to stateDraw.
            if (dealTimer++ > 2)
            {
                dealTimer = 0;
                cardRevealed[dealIndex] = true;
                if (dealIndex++ == 4)
                {
                    dealIndex = 0;
                    state = stateHold;
                }
            }
        }

        else if (state == stateDealSecond)
        {
            if (dealTimer++ > 2)
            {
                dealTimer = 0;
                cardRevealed[dealIndex] = true;
                if (dealIndex++ == 4)
                {
                    dealIndex = 0;
                    state = stateDraw;
                }
            }
        }

        else if (state == stateHold)
        {
            // Underlines the card at the cursor, inset a few pixels from the card's edges.
            int lineY = cardY + cardHeight + holdLineOffset;
            bufferGraphics.setColor(messageColor);
            bufferGraphics.drawLine(cardStartX + cardWidth * cursor + 2, lineY, cardStartX + cardWidth * (cursor + 1) - 3, lineY);
        }

        else if (state == stateDraw)
            evaluateHand();

        else if (state == stateResult)
        {
            showMessage(resultMessages[handResult]);
            try { Thread.sleep(100); }
            catch (InterruptedException e) {}
        }

        else if (state == stateEvaluate)
        {
            showMessage(resultMessages[handResult]);
            try { Thread.sleep(100); }
            catch (InterruptedException e) {}
        }
    }

    void start()
    {
        try
        {
            display.setCurrent(this);
            // A new thread is created once the last one has ended, as after pause. The isAlive check
            // keeps start from being called on a running thread, which would throw.
            if (gameThread == null || !gameThread.isAlive())
                gameThread = new Thread(this);
            // stopped is cleared only while repaintNeeded is set; otherwise the thread's run
            // returns at its first check.
            if (repaintNeeded)
                stopped = false;
            else stopped = true;
            if (!gameThread.isAlive())
                gameThread.start();
        } catch (Exception e) {}
    }

    /**
     * Finds the lowest rank and then needs each of the five ranks from it upward exactly once.
     * From 3, 4, 5, 6 and 7 the lowest is 3 and each rank appears once, so consec reaches 5. A
     * lowest rank of 9 or more cannot reach five ranks within 12, so the ace only tops a 10-to-ace
     * straight.
     */
    void checkStraight()
    {
        int lowRank = 12;
        for (int i = 0; i < 5; i++)
            if (handRanks[i] < lowRank)
                lowRank = handRanks[i];
        if (lowRank >= 9)
            return;
        int consec = 0;
        for (int i = 0; i < 5; i++)
        {
            if (countOf(lowRank, handRanks) == 1)
                consec += 1;
            lowRank += 1;
        }
        if (consec == 5)
        {
            handResult = 4;
            state = stateResult;
        }
    }

    Image cardImage(int index)
    {
        // Also stores the result in the faceImage field; a suit outside 0 to 3 returns null.
        faceImage = null;
        if (handSuits[index] == 0)
           faceImage = imgSpades;
        else if (handSuits[index] == 1)
           faceImage = imgDiamonds;
        else if (handSuits[index] == 2)
           faceImage = imgClubs;
        else if (handSuits[index] == 3)
           faceImage = imgHearts;
        return faceImage;
    }

    void dealHand()
    {
        // Hides every slot, including held ones, so the deal states reveal all five again. Unheld
        // slots take the queue's front card in order from 0 to 4.
        for (int i = 0; i < 5; i++)
        {
            cardRevealed[i] = false;
            if (!held[i])
            {
                handSuits[i] = nextSuits[0];
                handRanks[i] = nextRanks[0];
                for (int j = 1; j < 10; j++)
                {
                    nextSuits[j - 1] = nextSuits[j];
                    nextRanks[j - 1] = nextRanks[j];
                }
            }
        }
    }

    /**
     * evaluateHand treats the count of a rank as pair, three or four of a kind.
     */
    int countOf(int n, int[] values)
    {
        int count = 0;
        for (int i : values)
            if (i == n) count++;
        return count;
    }

    public void keyPressed(int keyCode)
	{
	    // Each direction takes either a game action or its keypad digit.
	    int gameAction = getGameAction(keyCode);
	    if (gameAction == DOWN || keyCode == KEY_NUM8)
        {
            // The bet can move only in stateBet and stays between 1 and credit.
            if (state == stateBet)
                if (bet > 1) bet--;
        }
        else if (gameAction == UP || keyCode == KEY_NUM2)
        {
            if (state == stateBet)
                if (bet < credit) bet++;
        }
        else if (gameAction == LEFT || keyCode == KEY_NUM4)
        {
            if (state == stateHold)
            {
                cursor--;
                if (cursor < 0) cursor = 0;
            }
        }
        else if (gameAction == RIGHT || keyCode == KEY_NUM6)
        {
            if (state == stateHold)
            {
                cursor++;
                if (cursor > 4) cursor = 4;
            }
        }
        else if (gameAction == FIRE || keyCode == KEY_NUM5)
        {
            // Fire toggles the hold on the card under the cursor.
            if (state == stateHold)
            {
                if (held[cursor])
                    held[cursor] = false;
                else
                    held[cursor] = true;
            }
        }
	}

    protected void paint(Graphics graphics)
    {
        if (buffer != null)
            graphics.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    public void pointerPressed(int px, int py)
    {
        if (state == stateHold)
        {
            // Only touches strictly inside the card row count, and they also move the cursor.
            if (py > cardY && py < cardY + cardHeight)
            {
                // With cardStartX 0 and cardWidth 48, px 100 gives card 2; clamping sends touches
                // beside the row to the end cards.
                pointerIndex = (px - cardStartX) / cardWidth;
                if (pointerIndex < 0) pointerIndex = 0;
                if (pointerIndex > 4) pointerIndex = 4;
                cursor = pointerIndex;
                if (!held[pointerIndex])
                    held[pointerIndex] = true;
                else if (held[pointerIndex])
                    held[pointerIndex] = false;
            }
        }
	}

	public void run()
	{
        if (stopped)
            return;

        do
        {
            Runtime runtime = Runtime.getRuntime();
            // Forces a garbage collection when free memory falls below 5000 bytes.
            if (runtime.freeMemory() < 5000) runtime.gc();

            drawFrame();

            // serviceRepaints returns only after paint has run, so the next drawFrame cannot
            // change the buffer while paint is copying it.
            repaint();
            serviceRepaints();

            try
            {
                Thread.sleep(20);
            }
            catch (InterruptedException e) {}
        } while (!stopped);
    }

}

/*
 * Runs the poker MIDlet's soft-key flow: the constructor builds the commands and a help alert and
 * attaches them to a PokerTable canvas. commandAction then swaps which commands the canvas shows,
 * calls its round, shuffle and deal methods, and sets its state field. The lifecycle callbacks
 * pass start, pause and destroy on to the canvas.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Poker extends MIDlet implements CommandListener {
	Display display;
	PokerTable canvas;
	private Command exitCommand; 
	private Command startCommand; 
	private Command continueCommand;
	private Command newGameCommand;
	private Command foldCommand;
	private Command dealCommand;
	private Command helpCommand;
	private Alert helpAlert;
	public Poker() {
		exitCommand=new Command("Vykhod", Command.EXIT, 1);
		startCommand=new Command("Nachat'", Command.SCREEN, 0);
		// continueCommand and newGameCommand have the same label and type but are separate
		// objects, and commandAction compares by reference. Merging them would send both presses
		// into the same branch.
		continueCommand=new Command("Prodolzhit'", Command.SCREEN, 0);
		newGameCommand=new Command("Prodolzhit'", Command.SCREEN, 0);
		dealCommand=new Command("Razdat'", Command.SCREEN, 0);
		// foldCommand is an EXIT-type command distinct from exitCommand. Its branch returns the
		// table to the menu state instead of ending the MIDlet.
		foldCommand=new Command("Vykhod", Command.EXIT, 1);
		helpCommand=new Command("Spravka", Command.HELP, 1);
		display = Display.getDisplay(this);
		canvas = new PokerTable(display);
		canvas.addCommand(startCommand);
		canvas.addCommand(exitCommand);
		canvas.addCommand(helpCommand);
		canvas.setCommandListener(this);
		helpAlert=new Alert("Spravka");
		// With Alert.FOREVER the rules text stays up until the user dismisses it.
		helpAlert.setTimeout(Alert.FOREVER);
		helpAlert.setString("Poker\nPravila igry:\nOstavit' kartu - klavisha 5, Uvelichit' stavku - strelka vverkh. Minimal'naya vyigrashnaya kombinatsiya - dve pary, oplata 1:2;\ntri odinakovye karty - 1:3;\nStrit(5 kart po poryadku - 2,3,4,5,6) - 1:4;\nFlesh (5 kart odnoy masti) - 1:5;\nKare(Poker) - 4 odinakovye karty 1:20;\nStrit Flesh (Strit odnoy masti) - 1:50;\nRoyal Flesh (Strit ot Valeta) - 1:100");
	}
	/**
	 * Each branch removes the commands of the phase being left and adds those of the next, so the
	 * soft keys follow the state the branch assigns. The deal and new-game branches also test
	 * canvas.state, so a press in any other state falls through and does nothing.
	 */
	public void commandAction(Command c, Displayable d) {
		if (c==startCommand) {
			canvas.removeCommand(exitCommand);
			canvas.removeCommand(startCommand);
			canvas.addCommand(continueCommand);
			canvas.startRound();
			canvas.state=canvas.stateBet;
			canvas.setCommandListener(this);
		} else if (c==continueCommand) {
			canvas.removeCommand(continueCommand);
			canvas.addCommand(dealCommand);
			canvas.addCommand(foldCommand);
			canvas.shuffleDeck();
			canvas.dealHand();
			canvas.state=canvas.stateDealFirst;
			canvas.setCommandListener(this);
		} else if (c==dealCommand&&canvas.state==canvas.stateHold) {
			canvas.removeCommand(foldCommand);
			canvas.removeCommand(dealCommand);
			canvas.dealHand();
			canvas.state=canvas.stateDealSecond;
			canvas.addCommand(newGameCommand);
			canvas.setCommandListener(this);
		} else if (c==newGameCommand&&canvas.state==canvas.stateGameOver) {
			canvas.removeCommand(newGameCommand);
			canvas.addCommand(startCommand);
			canvas.addCommand(exitCommand);
			canvas.state=canvas.stateMenu;
			canvas.setCommandListener(this);
		} else if (c==newGameCommand&&canvas.state==canvas.stateBet) {
			canvas.removeCommand(newGameCommand);
			canvas.addCommand(dealCommand);
			canvas.addCommand(foldCommand);
			canvas.shuffleDeck();
			canvas.dealHand();
			canvas.state=canvas.stateDealFirst;
			canvas.setCommandListener(this);
		} else if (c==foldCommand) {
			canvas.removeCommand(foldCommand);
			canvas.removeCommand(dealCommand);
			canvas.addCommand(startCommand);
			canvas.addCommand(exitCommand);
			canvas.state=canvas.stateMenu;
			canvas.setCommandListener(this);
		} else if (c==exitCommand) {
			// destroyApp runs first so the canvas is stopped before the MIDlet reports itself
			// destroyed.
			destroyApp(false);
			notifyDestroyed();
		} else if (c==helpCommand) {
			Display.getDisplay(this).setCurrent(helpAlert);
		}
	}
	public void destroyApp(boolean unconditional) {
		display.setCurrent(null);
		canvas.stop();
	}
	public void pauseApp() {
		canvas.pause();
	}
	public void startApp()throws MIDletStateChangeException{
		canvas.start();
	}
}

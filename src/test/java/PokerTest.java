/*
 * Plays the real Poker MIDlet in a headless MicroEmulator, one job per test, with a fresh start
 * before each test. Helpers find commands by their label and press them, and send keys and taps
 * through the emulator's display. They then wait for the event thread so the game's handlers have
 * run before assertions read the table's fields. Waits that depend on the game thread, such as the
 * reveal or the result, poll a condition instead.
 */
import static org.junit.Assert.*;

import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * One test a job: MicroEmulator starts the real MIDlet, and each test presses its commands, keys
 * and taps as the phone does.
 */
public class PokerTest {
	Poker poker;
	PokerTable table;
	MIDletAccess phone;

	static Poker startPoker() {
		// Loading the MIDlet with the system class loader keeps Poker the same class the tests
		// use, so the cast and direct field reads work.
		Headless.main(new String[] { "--appclassloader", "system", "Poker" });
		return (Poker) MIDletBridge.getCurrentMIDlet();
	}

	@Before
	public void start() throws InterruptedException {
		poker = startPoker();
		table = poker.canvas;
		phone = MIDletBridge.getMIDletAccess(poker);
		await("the game screen", () -> display().getCurrent() == table);
	}

	@After
	public void destroy() throws Exception {
		// An exit test may already have ended this MIDlet, so destroy it only while it is still
		// current.
		if (MIDletBridge.getCurrentMIDlet() == poker)
			phone.destroyApp(true);
	}

	static void await(String what, BooleanSupplier condition) throws InterruptedException {
		// Polls every 10 ms and fails with the awaited thing's name after 10 seconds.
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10))
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
	}

	DisplayAccess display() {
		return phone.getDisplayAccess();
	}

	/** The current screen's command labels, sorted. */
	String labels() {
		// A sorted set gives a stable string to compare, whatever order the screen holds its
		// commands in.
		TreeSet<String> labels = new TreeSet<>();
		for (Object ui : display().getCurrentUI().getCommandsUI())
			labels.add(((CommandUI) ui).getCommand().getLabel());
		return String.join(" ", labels);
	}

	void press(String label) throws InterruptedException {
		for (Object ui : display().getCurrentUI().getCommandsUI()) {
			Command command = ((CommandUI) ui).getCommand();
			if (command.getLabel().equals(label)) {
				// The current screen is captured now, on the test thread, and passed as the
				// command's source.
				Displayable current = display().getCurrent();
				onEventThread(() -> display().commandAction(command, current));
				return;
			}
		}
		fail("no command " + label + " among " + labels());
	}

	void key(int keyCode) throws InterruptedException {
		display().keyPressed(keyCode);
		handled();
	}

	void tap(int x, int y) throws InterruptedException {
		display().pointerPressed(x, y);
		handled();
	}

	/** Waits until the event queue has handled what came before. */
	void handled() throws InterruptedException {
		onEventThread(() -> {});
	}

	/**
	 * Runs the action on the event thread, as the phone does, and waits for it. A command pressed
	 * from another thread can race the emulator's own repaints.
	 */
	void onEventThread(Runnable action) throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		display().getDisplay().callSerially(() -> {
			action.run();
			done.countDown();
		});
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	/** Deals from the betting screen and waits for the hold screen. */
	void deal() throws InterruptedException {
		press("Prodolzhit'");
		await("the hold screen", () -> table.state == table.stateHold);
	}

	/** Deals, then holds all five cards of the given hand. */
	void dealAndHold(int[] ranks, int[] suits) throws InterruptedException {
		deal();
		// Copies keep the game from writing into the shared constant arrays.
		table.handRanks = ranks.clone();
		table.handSuits = suits.clone();
		for (int i = 0; i < 5; i++)
			table.held[i] = true;
	}

	/**
	 * The suits are mixed so there is no flush, and the ranks make no pair and no straight, so
	 * this hand always loses.
	 */
	static final int[] SUITS = { 0, 1, 2, 3, 0 };
	static final int[] NOTHING = { 0, 2, 4, 6, 10 };

	@Test
	public void launchShowsTitleAndDraws() throws Exception {
		assertEquals(table.stateMenu, table.state);
		assertEquals("Nachat' Spravka Vykhod", labels());
		await("a frame", this::isTitleFrame);
		assertTrue(table.gameThread.isAlive());
		// A different state must change the frame, which shows the game thread keeps drawing.
		table.state = table.stateGameOver;
		await("the next frame", () -> !isTitleFrame());
	}

	/** Black in the corner and the white title in the top half. */
	boolean isTitleFrame() {
		// Reads the buffer's top half, rows 0 to centerY.
		int[] pixels = new int[table.width * table.centerY];
		table.buffer.getRGB(pixels, 0, table.width, 0, 0, table.width, table.centerY);
		boolean title = false;
		for (int pixel : pixels)
			title |= (pixel & 0xFFFFFF) == 0xFFFFFF;
		return (pixels[0] & 0xFFFFFF) == 0 && title;
	}

	@Test
	public void newGameStartsBetting() throws Exception {
		press("Nachat'");
		assertEquals(table.stateBet, table.state);
		assertEquals(5, table.credit);
		assertEquals(1, table.bet);
		assertEquals("Prodolzhit' Spravka", labels());
	}

	@Test
	public void betKeysStayWithinOneAndCredit() throws Exception {
		int up = table.getKeyCode(Canvas.UP);
		int down = table.getKeyCode(Canvas.DOWN);
		// Before a game starts, UP leaves the bet at 0. Once betting, DOWN and 8 cannot go below
		// 1, UP and 2 raise the bet, and it stops at credit 5. After the deal, the bet keys change
		// nothing.
		key(up);
		assertEquals(0, table.bet);
		press("Nachat'");
		key(down);
		key(Canvas.KEY_NUM8);
		assertEquals(1, table.bet);
		key(up);
		key(Canvas.KEY_NUM2);
		assertEquals(3, table.bet);
		for (int i = 0; i < 4; i++)
			key(up);
		assertEquals(5, table.bet);
		key(Canvas.KEY_NUM8);
		assertEquals(4, table.bet);
		deal();
		key(up);
		key(down);
		assertEquals(4, table.bet);
	}

	@Test
	public void dealRevealsFiveDistinctCards() throws Exception {
		press("Nachat'");
		press("Prodolzhit'");
		assertEquals("Razdat' Spravka Vykhod", labels());
		await("the hold screen", () -> table.state == table.stateHold);
		boolean[] seen = new boolean[52];
		for (int i = 0; i < 5; i++) {
			assertTrue(table.cardRevealed[i]);
			int card = table.handSuits[i] * 13 + table.handRanks[i];
			assertFalse(seen[card]);
			seen[card] = true;
		}
	}

	@Test
	public void keysAndTapsHoldCards() throws Exception {
		press("Nachat'");
		deal();
		key(table.getKeyCode(Canvas.RIGHT));
		key(Canvas.KEY_NUM6);
		key(table.getKeyCode(Canvas.FIRE));
		key(Canvas.KEY_NUM4);
		key(Canvas.KEY_NUM5);
		tap(table.cardStartX + table.cardWidth * 3 + 5, table.cardY + 5);
		assertArrayEquals(new boolean[] { false, true, true, true, false }, table.held);
		assertEquals(3, table.cursor);
	}

	@Test
	public void drawKeepsHeldCardsAndPays() throws Exception {
		press("Nachat'");
		int[] jacks = { 9, 0, 9, 3, 5 };
		dealAndHold(jacks, SUITS);
		// The pair of rank 9 wins with bet 1. Credit goes 5 − 1 + 1 × payout = 6, which puts the
		// pair's payout at 2.
		press("Razdat'");
		assertEquals("Prodolzhit' Spravka", labels());
		await("the result", () -> table.state == table.stateResult);
		assertEquals(1, table.handResult);
		assertArrayEquals(jacks, table.handRanks);
		await("the betting screen", () -> table.state == table.stateBet);
		assertEquals(6, table.credit);
		assertEquals(1, table.bet);
	}

	@Test
	public void nextHandThenGameOver() throws Exception {
		press("Nachat'");
		dealAndHold(NOTHING, SUITS);
		press("Razdat'");
		await("the betting screen", () -> table.state == table.stateBet);
		// The losing hand leaves 5 − 1 = 4. Three presses of 2 raise the bet from 1 to 4, so
		// losing again drops the credit to 0.
		assertEquals(4, table.credit);
		key(Canvas.KEY_NUM2);
		key(Canvas.KEY_NUM2);
		key(Canvas.KEY_NUM2);
		assertEquals(4, table.bet);
		dealAndHold(NOTHING, SUITS);
		String[] header = new String[1];
		// Swapping in this Graphics captures the credit header the result screen draws, so the
		// test can check that it shows the emptied credit.
		table.bufferGraphics = new Graphics() {
			public void drawString(String text, int x, int y, int anchor) {
				if (text.startsWith("Kredit"))
					header[0] = text;
			}
		};
		press("Razdat'");
		await("the game-over screen", () -> table.state == table.stateGameOver);
		assertEquals(0, table.credit);
		assertEquals("the result screen's header", "Kredit: $0", header[0]);
		press("Prodolzhit'");
		assertEquals(table.stateMenu, table.state);
		assertEquals("Nachat' Spravka Vykhod", labels());
	}

	@Test
	public void foldReturnsToTitle() throws Exception {
		press("Nachat'");
		deal();
		press("Vykhod");
		assertEquals(table.stateMenu, table.state);
		assertEquals("Nachat' Spravka Vykhod", labels());
	}

	@Test
	public void helpStaysUntilDismissed() throws Exception {
		press("Nachat'");
		press("Spravka");
		await("the help", () -> display().getCurrent() instanceof Alert);
		Alert help = (Alert) display().getCurrent();
		assertEquals(Alert.FOREVER, help.getTimeout());
		assertTrue(help.getString().startsWith("Poker\nPravila igry:"));
		// Waiting shows that the help stays on screen rather than timing out.
		Thread.sleep(300);
		assertSame(help, display().getCurrent());
		press("OK");
		await("the game screen", () -> display().getCurrent() == table);
		assertEquals(table.stateBet, table.state);
	}

	@Test
	public void exitOnTitleEndsMIDlet() throws Exception {
		press("Vykhod");
		// The game thread itself can stay blocked in serviceRepaints, as the emulator drops the
		// paint it waits for when it ends the MIDlet; resumedGameGoesOn sees the thread end.
		assertTrue(table.stopped);
		await("the launcher", () -> MIDletBridge.getCurrentMIDlet() != poker);
	}

	@Test
	public void resumedGameGoesOn() throws Exception {
		press("Nachat'");
		phone.pauseApp();
		// Pausing ends the game thread. Starting twice must reuse one new thread, and the deal
		// pressed afterwards must reveal all five cards.
		await("the game thread to end", () -> !table.gameThread.isAlive());
		phone.startApp();
		Thread resumed = table.gameThread;
		phone.startApp();
		assertSame(resumed, table.gameThread);
		press("Prodolzhit'");
		await("the hold screen", () -> table.state == table.stateHold && table.cardRevealed[4]);
	}
}

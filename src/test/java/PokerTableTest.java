/*
 * Checks the table's hand scoring, payout, shuffle, draw and card selection by setting its fields
 * and calling one step at a time, with no game thread running. The emulator starts once for the
 * whole class, and each test gets a fresh table on the MIDlet's display. Tests that deal reseed
 * the shared static random source so the queued cards repeat from run to run.
 */
import static org.junit.Assert.*;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The rules the jobs rest on, on a table of the emulator's display whose game thread is not
 * started, so each step runs when the test calls it.
 */
public class PokerTableTest {
	static Poker poker;
	PokerTable table;

	@BeforeClass
	public static void startEmulator() {
		poker = PokerTest.startPoker();
	}

	@AfterClass
	public static void destroy() throws Exception {
		MIDletBridge.getMIDletAccess(poker).destroyApp(true);
	}

	@Before
	public void newTable() {
		table = new PokerTable(Display.getDisplay(poker));
	}

	/**
	 * Scores a hand from credit 10 and bet 2, so the credit must end at 8 plus twice the payout: a
	 * pair paying 2 ends at 12, and a losing hand ends at 8. The bet must drop back to 1. A losing
	 * hand stays in the evaluate state rather than moving to the result state.
	 */
	void assertHand(int result, int[] ranks, int[] suits) {
		table.handRanks = ranks;
		table.handSuits = suits;
		table.credit = 10;
		table.bet = 2;
		table.evaluateHand();
		assertEquals("result", result, table.handResult);
		assertEquals("state", result == 0 ? table.stateEvaluate : table.stateResult, table.state);
		assertEquals("credit", 10 - 2 + 2 * table.payoutTable[result], table.credit);
		assertEquals("bet", 1, table.bet);
	}

	@Test
	public void handsAreValuedAndPaid() {
		int[] mixed = { 0, 1, 2, 3, 0 };
		int[] hearts = { 3, 3, 3, 3, 3 };
		assertHand(0, new int[] { 0, 2, 4, 6, 10 }, mixed);
		// A pair of rank 8 pays nothing, while a pair of rank 9 on the next line pays. Scoring
		// therefore starts at the ninth rank.
		assertHand(0, new int[] { 8, 8, 0, 3, 5 }, mixed);
		assertHand(1, new int[] { 0, 9, 4, 9, 5 }, mixed);
		assertHand(2, new int[] { 2, 5, 2, 7, 5 }, mixed);
		assertHand(3, new int[] { 4, 0, 4, 7, 4 }, mixed);
		assertHand(4, new int[] { 7, 5, 3, 6, 4 }, mixed);
		// Rank 12 does not wrap around to join 0 through 3, so this is no straight.
		assertHand(0, new int[] { 12, 0, 1, 2, 3 }, mixed);
		assertHand(5, new int[] { 0, 2, 4, 6, 10 }, hearts);
		assertHand(6, new int[] { 9, 4, 4, 9, 4 }, mixed);
		assertHand(7, new int[] { 11, 11, 2, 11, 11 }, mixed);
		assertHand(8, new int[] { 11, 7, 8, 9, 10 }, hearts);
		assertHand(9, new int[] { 8, 9, 10, 11, 12 }, hearts);
		// The same royal ranks out of order still score 9, so scoring does not depend on card
		// order.
		assertHand(9, new int[] { 9, 12, 8, 11, 10 }, hearts);
	}

	@Test
	public void shuffleQueuesTenDistinctCardsOfTheWholeDeck() {
		boolean[] everDrawn = new boolean[52];
		// Each shuffle puts ten cards in the queue, with card number suit × 13 + rank in 0 to 51.
		// Over 200 seeded shuffles, every one of the 52 cards must turn up, and no card may repeat
		// within one queue.
		PokerTable.random = new Random(7);
		for (int shuffle = 0; shuffle < 200; shuffle++) {
			table.held[2] = true;
			table.shuffleDeck();
			assertFalse(table.held[2]);
			boolean[] drawn = new boolean[52];
			for (int i = 0; i < 10; i++) {
				int card = table.nextSuits[i] * 13 + table.nextRanks[i];
				assertFalse("card " + card + " drawn twice", drawn[card]);
				drawn[card] = everDrawn[card] = true;
			}
		}
		for (int card = 0; card < 52; card++)
			assertTrue("card " + card + " never drawn", everDrawn[card]);
	}

	@Test
	public void drawKeepsHeldCardsAndTakesTheQueueInOrder() {
		PokerTable.random = new Random(1);
		table.shuffleDeck();
		int[] queue = table.nextRanks.clone();
		table.handRanks = new int[] { 0, 1, 2, 3, 4 };
		table.held[1] = true;
		table.held[3] = true;
		table.cardRevealed[1] = true;
		// Cards 1 and 3 are held and stay in place. Cards 0, 2 and 4 take queue entries 0, 1 and 2
		// in that order, so the queue shifts by three and entry 3 becomes its head.
		table.dealHand();
		assertArrayEquals(new int[] { queue[0], 1, queue[1], 3, queue[2] }, table.handRanks);
		assertArrayEquals(new boolean[5], table.cardRevealed);
		assertEquals(queue[3], table.nextRanks[0]);
	}

	@Test
	public void cursorAndTapsStayOnTheCards() {
		table.state = table.stateHold;
		// The cursor stays within 0 to 4. LEFT at 0 does nothing, and six RIGHT presses stop at 4.
		// Pressing 5 and then FIRE toggles card 4 twice, so it ends unheld.
		table.keyPressed(table.getKeyCode(Canvas.LEFT));
		assertEquals(0, table.cursor);
		for (int i = 0; i < 6; i++)
			table.keyPressed(Canvas.KEY_NUM6);
		assertEquals(4, table.cursor);
		table.keyPressed(Canvas.KEY_NUM5);
		table.keyPressed(table.getKeyCode(Canvas.FIRE));
		assertFalse(table.held[4]);

		int inRow = table.cardY + 1;
		// A tap anywhere in the card row picks the nearest card, even off screen, and moves the
		// cursor there. The tap at -width therefore unholds card 0 and puts the cursor back on it.
		table.pointerPressed(0, inRow);
		assertTrue(table.held[0]);
		assertEquals(0, table.cursor);
		table.pointerPressed(table.width - 1, inRow);
		assertTrue(table.held[4]);
		table.pointerPressed(-table.width, inRow);
		assertFalse(table.held[0]);
		// A tap on the row's top or bottom edge lies outside it, so it changes neither the holds
		// nor the cursor.
		table.pointerPressed(table.cardStartX + table.cardWidth * 2, table.cardY);
		table.pointerPressed(table.cardStartX + table.cardWidth * 2, table.cardY + table.cardHeight);
		assertArrayEquals(new boolean[] { false, false, false, false, true }, table.held);
		assertEquals(0, table.cursor);
	}
}

/*
 * Pins down the rules behind the jobs. Each test lays out a position by reflection and taps
 * through the cases that must and must not move: which cards a column takes, what may go onto
 * empty or face-down columns, foundation order, the double-tap window, cards rising by themselves,
 * draws and recycles, undo for each kind of move and its 100-step limit, and which settings
 * changes are saved. A tap on a card selects it, a tap on another place tries to move it there,
 * and two quick taps on one card send it up.
 */
package com.fenvonix.Solitaire;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules and branches the jobs rest on. Cards are suit*13+rank, rank 0 the ace. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest
{
	@Test
	public void columnTakesOneRankLowerOfANeighbouringSuit() {
		Game g = new Game();
		g.clear();
		g.column(0, 0, 42);
		g.column(1, 0, 4);
		g.column(2, 0, 29);
		g.column(3, 0, 13);
		g.column(4, 0, 1);
		// Column 5: a face-down 7 under a king, 25, and a queen, 11.
		g.column(5, 1, 7, 25, 11);
		// Card 1 is suit 0's two and 13 is suit 1's ace.
		g.column(4);
		g.column(3);
		assertEquals("13", g.col(3));                 // an ace takes nothing
		g.column(2);
		// 29 and 42 are fours of suits 2 and 3, each tried on 4, the five of suit 0.
		g.column(1);
		assertEquals("4", g.col(1));                  // suit 2 is no neighbour of suit 0
		g.column(0);
		g.column(1);
		assertEquals("4 42", g.col(1));               // suit 3 neighbours suit 0
		assertEquals("", g.col(3));                   // and the ace went up by itself
		g.column(2);
		g.column(3);
		assertEquals("", g.col(3));                   // an empty column takes no 4
		g.column(5);
		g.column(3);
		assertEquals("25 11", g.col(3));              // but a king with what lies on it
		assertEquals("7*", g.col(5));
	}

	@Test
	public void drawnAndFoundationCardsOntoColumns() {
		Game g = new Game();
		g.clear();
		// Foundation 2 ends at its king, 38.
		g.set("PPEnd", new int[] {-1, -1, 38, -1});
		g.stock(12, 11);
		// Draws 11 and then 12, leaving 12, suit 0's king, on top.
		g.stock();
		g.drawn();
		g.column(0);
		assertEquals("12", g.col(0));
		g.foundation(2);
		g.column(1);
		assertEquals("38", g.col(1));
		assertEquals(37, g.ints("PPEnd")[2]);
		// The drawn pile's top is now 11, a queen.
		g.drawn();
		g.column(2);
		assertEquals("", g.col(2));                   // a queen does not go onto an empty column
		g.column(3, 1, 20);
		g.stock(6);
		g.stock();
		g.drawn();
		// 6 (a seven of suit 0) and 20 (an eight of suit 1) are of neighbouring suits and ranks,
		// so only the face-down side stops the move.
		g.column(3);
		assertEquals("20*", g.col(3));                // a drawn 7 does not go onto a face-down 8
		// 32 is suit 2's seven, also of a suit next to suit 1.
		g.set("PPEnd", new int[] {-1, -1, 32, -1});
		g.foundation(2);
		g.column(3);
		assertEquals("20*", g.col(3));                // nor does one from a foundation
	}

	@Test
	public void foundationsGoUpInSuitOrder() {
		Game g = new Game();
		g.clear();
		// Suit 0's foundation already ends at its king, 12.
		g.set("PPEnd", new int[] {12, -1, -1, -1});
		g.column(0, 0, 13);
		g.column(1, 0, 15);
		// Two taps on 13, the ace of suit 1, send it up to foundation 1.
		g.column(0);
		g.column(0);
		assertArrayEquals(new int[] {12, 13, -1, -1}, g.ints("PPEnd"));   // not onto suit 0's king
		g.column(1);
		g.foundation(1);
		assertEquals("15", g.col(1));                 // a 3 does not go onto an ace
		// Set directly for one-card draws, bypassing settings, so no new deal follows.
		g.view.bP3 = false;
		// Drawn in the order 26 (suit 2's ace), 27 (its two), then 14 (suit 1's two).
		g.stock(14, 27, 26);
		g.stock();
		g.drawn();
		g.drawn();                                    // the drawn ace, tapped twice
		g.stock();
		g.drawn();
		g.foundation(2);                              // the drawn 2, then its foundation
		g.stock();
		g.drawn();
		g.drawn();                                    // and the column's 3 follows this 2
		// Foundation 1 reaches 15 only because 14 went up first; 26 and 27 fill foundation 2.
		assertArrayEquals(new int[] {12, 15, 27, -1}, g.ints("PPEnd"));
	}

	@Test
	public void secondTapAfter1200MsOnlyRestartsTheTimer() throws InterruptedException {
		Game g = new Game();
		g.clear();
		g.column(0, 0, 0);
		g.column(0);
		Thread.sleep(1300);                           // MainView reads the real clock
		// More than 1200 ms after the first tap, this one does not send the card up; it counts as
		// a new first tap, so the next quick tap does.
		g.column(0);
		assertEquals("0", g.col(0));
		g.column(0);
		assertEquals("", g.col(0));
	}

	@Test
	public void faceUpColumnTopsGoUpByThemselves() {
		Game g = new Game();
		g.clear();
		// Column 0: 2 (a three of suit 0) under 13 (the ace of suit 1).
		g.column(0, 0, 2, 13);
		g.column(1, 0, 1);
		g.column(2, 1, 14);
		g.column(3, 0, 0);
		g.stock(3);
		g.stock();
		g.column(3);
		g.foundation(0);
		// After the ace 0 goes up, 1 follows from column 1, then 13 from column 0, which uncovers
		// 2 to follow in turn.
		assertArrayEquals(new int[] {2, 13, -1, -1}, g.ints("PPEnd"));
		assertEquals("14*", g.col(2));                // face down, so it stays
		// Card 3, suit 0's four, would fit onto the foundation's 2, yet the drawn card does not
		// rise by itself.
		assertEquals(3, g.ints("PPMid")[0]);          // as does the drawn card
	}

	@Test
	public void drawsAndTheDrawnPile() {
		Game g = new Game();
		g.clear();
		g.stock(0, 1, 2, 40, 41);
		g.stock();
		assertArrayEquals(new int[] {41, 40, 2}, g.ints("PPMid"));
		g.stock();
		assertArrayEquals(new int[] {1, 0, -1}, g.ints("PPMid"));    // the two left
		// The drawn top is 0, suit 0's ace, and then 1, its two; two taps each send both up.
		g.drawn();
		g.drawn();
		g.drawn();
		g.drawn();
		assertArrayEquals(new int[] {41, 40, 2}, g.ints("PPMid"));   // both up, the earlier three shown again
		g.stock();
		// A tap on the empty stock turns the three cards left on the drawn pile back; PPLn 2
		// points at the last of the three.
		assertArrayEquals(new int[] {-1, -1, -1}, g.ints("PPMid"));
		assertEquals(2, g.num("PPLn"));                               // the recycle
		g.view.bP3 = false;
		g.stock();
		assertArrayEquals(new int[] {41, -1, -1}, g.ints("PPMid"));   // in the order first drawn
	}

	@Test
	public void undoRestoresEachKindOfMove() {
		Game g = new Game();
		g.clear();
		g.column(0, 1, 30, 17, 3);
		g.column(1, 0, 5);
		g.column(2, 2, 40, 41);
		g.column(4, 0, 42);
		g.column(5, 0, 14);
		g.column(6, 0, 2);
		g.stock(13, 28, 44);
		// The position before each move, compared in reverse order as the moves are undone.
		List<String> before = new ArrayList<>();
		before.add(g.state());
		g.column(2);                                  // turn-up
		before.add(g.state());
		g.column(0);
		g.column(1);                                  // a run of two
		before.add(g.state());
		g.column(6);
		g.column(0);                                  // turn-up with a card selected
		before.add(g.state());
		g.stock();                                    // draw
		before.add(g.state());
		g.drawn();
		g.foundation(1);                              // drawn ace up, the column's 2 by itself
		before.add(g.state());
		g.drawn();
		g.column(4);                                  // drawn card onto a column
		before.add(g.state());
		g.foundation(1);
		g.column(6);                                  // foundation card onto a column
		before.add(g.state());
		g.stock();                                    // recycle
		// Undone from the recycle back; at k 4 a second undo is needed because the 14 rising by
		// itself after the drawn ace is its own step.
		for (int k = before.size() - 1; k >= 0; k--) {
			g.menu(Game.UNDO);
			if (k == 4)
				g.menu(Game.UNDO);
			assertEquals(before.get(k), g.state());
		}
	}

	@Test
	public void undoKeepsTheLast100AndThenLeavesTheMenuOpen() {
		Game g = new Game();
		g.clear();
		g.view.bP3 = false;
		// With two cards, every stock tap either draws or recycles, so each of the 100 taps is a
		// move.
		g.stock(5, 6);
		g.stock();
		String first = g.state();
		for (int i = 0; i < 100; i++)
			g.stock();
		for (int i = 0; i < 100; i++)
			g.menu(Game.UNDO);
		// Only the last 100 moves are kept, so the first draw is never undone and 100 undos end at
		// first.
		assertEquals(first, g.state());
		g.menu(Game.UNDO);
		assertEquals(first, g.state());
		// With nothing left to undo, the menu stays open.
		assertTrue((Boolean)g.get("bMenu"));
	}

	@Test
	public void settingsSaveOnlyWhatChanged() {
		Game g = new Game();
		g.stock();
		String drawn = g.state();
		g.menu(Game.SETTINGS);
		g.back(4);
		g.back(0);
		g.tap(Game.ONE_CARD);
		g.tap(Game.THREE_CARDS);
		g.tap(Game.OK);
		// Back 4 then back 0, and one card then three, end where they began, so nothing is saved.
		assertFalse(JobsTest.prefs().contains("myBackNum"));
		assertEquals(drawn, g.state());
		g.menu(Game.SETTINGS);
		g.back(4);
		g.tap(Game.OK);
		assertEquals(4, JobsTest.prefs().getInt("myBackNum", 0));
		assertEquals(drawn, g.state());               // a new back deals no new game
	}

	@Test
	public void tapOnTheEmptyTableChangesNothing() {
		Game g = new Game();
		String dealt = g.state();
		// A point below the dealt cards.
		g.tap(240, 300);
		assertEquals(dealt, g.state());
	}
}

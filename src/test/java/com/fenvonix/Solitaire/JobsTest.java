/*
 * Each test starts a fresh Game, usually empties the board and lays out a small position by
 * reflection, taps as a player would, and then checks MainView's fields, the saved preferences or
 * pixels of the drawn screen. A card number reads as suit*13+rank, so 17 is suit 1, rank 4, a
 * five. Preferences are opened from the app's own file so that a test can see what Sol saved, or
 * seed it before Sol starts.
 */
package com.fenvonix.Solitaire;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.Window;
import android.view.WindowManager;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** One test for each job in JOBS.md. Cards are suit*13+rank, rank 0 the ace. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest
{
	/**
	 * Card-back colours for backs 0, 3 and 5, each checked at (435, 82) on column 6, which shows
	 * the back there after a deal.
	 */
	static final int BACK0 = 0xC0392B, BACK3 = 0x8E44AD, BACK5 = 0x17A2A2;

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.fenvonix.Solitaire", 0);
	}

	@Test
	public void start() {
		Game g = new Game();
		// Fullscreen with no title bar, the view pointing back to the activity, the ad band given
		// a background, and back 0 with three-card draws by default.
		assertTrue((g.act.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(g.act.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertSame(g.act, g.view.myAct);
		assertNotNull(g.act.findViewById(R.id.ad).getBackground());
		assertEquals(0, g.view.myBackNum);
		assertTrue(g.view.bP3);
	}

	@Test
	public void dealShowsTheBoard() {
		Game g = new Game();
		Set<Integer> cards = new HashSet<>();
		for (int i = 0; i < 7; i++) {
			// Column i gets i + 1 cards with only its top card face up; with the 24 in the stock
			// every add must be new, so all 52 cards appear exactly once.
			assertEquals(i + 1, g.ints("PPTotal")[i]);
			for (String c : g.col(i).split(" "))
				assertTrue(cards.add(Integer.parseInt(c.replace("*", ""))));
			assertEquals(i, g.col(i).replaceAll("[^*]", "").length());
			assertFalse(g.col(i).endsWith("*"));
		}
		for (int i = 0; i < 24; i++)
			assertTrue(cards.add(g.ints("PPLeave")[i]));
		assertEquals(52, cards.size());
		assertEquals(24, g.num("PPLTotal"));
		// -1 marks an empty foundation.
		assertArrayEquals(new int[] {-1, -1, -1, -1}, g.ints("PPEnd"));
		g.assertColour(BACK0, 435, 82);
	}

	@Test
	public void drawFromTheStock() {
		Game g = new Game();
		// Cloned because ints hands back the live array, which the draw may change.
		int[] leave = g.ints("PPLeave").clone();
		g.stock();
		assertEquals(20, g.num("PPLn"));
		// Three-card mode: PPLn falls from 23 to 20, and the pile shows the stock's last three,
		// the last first.
		assertArrayEquals(new int[] {leave[23], leave[22], leave[21]}, g.ints("PPMid"));
	}

	@Test
	public void turnUpAColumnCard() {
		Game g = new Game();
		g.clear();
		// Both cards face down; one tap turns up only the top 6, leaving 5 hidden.
		g.column(0, 2, 5, 6);
		g.column(0);
		assertEquals("5* 6", g.col(0));
	}

	@Test
	public void moveARunBetweenColumns() {
		Game g = new Game();
		g.clear();
		// 17 (a five of suit 1) and 3 (a four of suit 0) move as one run onto 5 (a six of suit 0);
		// the 40 they uncover stays face down until tapped.
		g.column(0, 1, 40, 17, 3);
		g.column(1, 0, 5);
		g.column(0);
		g.column(1);
		assertEquals("40*", g.col(0));
		assertEquals("5 17 3", g.col(1));
	}

	@Test
	public void playTheDrawnCard() {
		Game g = new Game();
		g.clear();
		g.column(0, 0, 4);
		// 16, a four of suit 1, is drawn and played onto 4, a five of suit 0, leaving the stock
		// and drawn pile empty.
		g.stock(16);
		g.stock();
		g.drawn();
		g.column(0);
		assertEquals("4 16", g.col(0));
		assertEquals(0, g.num("PPLTotal"));
	}

	@Test
	public void sendToAFoundationThenTopsFollow() {
		Game g = new Game();
		g.clear();
		g.column(0, 0, 0);
		g.column(1, 0, 1);
		g.column(0);
		g.foundation(0);
		// The ace goes up and card 1, suit 0's two, follows from column 1 without a tap; PPEnd
		// holds each foundation's top card.
		assertArrayEquals(new int[] {1, -1, -1, -1}, g.ints("PPEnd"));
		assertEquals("", g.col(1));
	}

	@Test
	public void takeAFoundationCardBack() {
		Game g = new Game();
		g.clear();
		// Foundation 1 shows 17, a five; taking it onto the six in column 0 leaves 16, the four
		// below it.
		g.set("PPEnd", new int[] {-1, 17, -1, -1});
		g.column(0, 0, 5);
		g.foundation(1);
		g.column(0);
		assertEquals("5 17", g.col(0));
		assertEquals(16, g.ints("PPEnd")[1]);
	}

	@Test
	public void menuShows() {
		Game g = new Game();
		g.tap(180, 40);
		assertTrue((Boolean)g.get("bMenu"));
		// Light grey at (140, 125) shows that the menu was drawn.
		g.assertColour(0xDDDDDD, 140, 125);
	}

	@Test
	public void newGameDeals() {
		Game g = new Game();
		g.clear();
		g.menu(Game.NEW);
		// A fresh deal: column 6 back to seven cards, a full stock and the menu closed.
		assertEquals(7, g.ints("PPTotal")[6]);
		assertEquals(24, g.num("PPLTotal"));
		assertFalse((Boolean)g.get("bMenu"));
	}

	@Test
	public void undoTakesADrawBack() {
		Game g = new Game();
		String dealt = g.state();
		g.stock();
		g.menu(Game.UNDO);
		assertEquals(dealt, g.state());
		assertFalse((Boolean)g.get("bMenu"));
	}

	@Test
	public void settingsChangeBackAndDrawMode() {
		Game g = new Game();
		g.stock();
		g.menu(Game.SETTINGS);
		g.back(3);
		g.tap(Game.ONE_CARD);
		// Green appears beside swatch 3 and beside the one-card option once they are chosen.
		g.assertColour(0x00FF00, 17, 225);
		g.assertColour(0x00FF00, 330, 100);
		g.tap(Game.OK);
		assertEquals(3, prefs().getInt("myBackNum", 0));
		assertFalse(prefs().getBoolean("bP3", true));
		// 23 is a fresh deal's full stock, so the changed draw mode dealt again; before OK the
		// draw had left 20.
		assertEquals(23, g.num("PPLn"));
		g.assertColour(BACK3, 435, 82);
	}

	@Test
	public void settingsKept() {
		// Written before Game builds the activity, so Sol reads them as it starts.
		prefs().edit().putInt("myBackNum", 5).putBoolean("bP3", false).commit();
		Game g = new Game();
		assertEquals(5, g.view.myBackNum);
		assertFalse(g.view.bP3);
		g.assertColour(BACK5, 435, 82);
	}

	@Test
	public void backAsksBeforeLeaving() {
		Game g = new Game();
		g.backKey();
		assertTrue(g.dialog().isShowing());
		assertEquals("Are you Exit?", shadowOf(g.dialog()).getMessage());
		// Negative closes the dialog and keeps the activity; positive finishes it.
		g.press(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(g.dialog().isShowing());
		assertFalse(g.act.isFinishing());
		g.backKey();
		g.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(g.act.isFinishing());
	}
}

/*
 * Drives Sol under Robolectric for tests. Building the activity runs its whole setup, the MainView
 * is drawn into an offscreen 480x320 bitmap, and every tap is a touch-down at a fixed point on the
 * menu, stock, drawn pile, a foundation, a column or a settings swatch. Reflection reads and
 * writes MainView's non-public fields, so a test can empty the board, lay out columns and stock,
 * tap, and then read a column or the whole position back as a string. The arrays that ints returns
 * are the view's own, so writing into them changes the game in place.
 */
package com.fenvonix.Solitaire;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Sol as Robolectric starts it, with the screen's part played for the tests: taps at JOBS.md's
 * places on the 480x320 game view, each drawn before and after as a phone's screen does. A known
 * position may be placed on the board by reflection.
 */
class Game
{
	/**
	 * Menu buttons; menu taps (180, 40) to open the menu before tapping one of these.
	 */
	static final int[] NEW = {185, 145}, UNDO = {295, 145}, SETTINGS = {185, 205};
	static final int[] ONE_CARD = {390, 103}, THREE_CARDS = {390, 154}, OK = {390, 259};

	final Sol act = Robolectric.buildActivity(Sol.class).setup().get();
	final MainView view = act.findViewById(R.id.myMain);
	final Bitmap screen = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);

	Game() {
		draw();
	}

	void draw() {
		view.draw(new Canvas(screen));
	}

	void tap(int x, int y) {
		draw();
		long t = SystemClock.uptimeMillis();
		// Only a touch-down is sent, with no matching up event; the down time and event time are
		// both now.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		draw();
	}

	void backKey() {
		// Only the key-down is sent, never a key-up.
		act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** The exit dialog, the one Sol shows on the Back key. */
	AlertDialog dialog() {
		// Null until Sol has shown a dialog.
		return (AlertDialog)ShadowAlertDialog.getLatestAlertDialog();
	}

	void press(int button) {
		dialog().getButton(button).performClick();
		// Runs what the click posted to the main thread, such as the dismissal or the activity
		// finishing, before the caller checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void tap(int[] at) {
		tap(at[0], at[1]);
	}

	void menu(int[] button) {
		tap(180, 40);
		tap(button);
	}

	void stock() {
		tap(30, 30);
	}

	/** The top drawn card, wherever the last of one to three shown cards lies. */
	void drawn() {
		tap(125, 30);
	}

	void foundation(int i) {
		// Four foundations from x 237 in steps of 66, so index 3 lands on 435, the same x as
		// column 6.
		tap(237 + 66 * i, 30);
	}

	void column(int i) {
		// Seven columns from x 39 in steps of 66 at y 90; column 6 is at 435.
		tap(39 + 66 * i, 90);
	}

	/** Settings swatch of back i. */
	void back(int i) {
		// Swatches 0 to 2 sit on the top row at y 113 and 3 to 5 below at y 225, each 97 apart, so
		// back(4) taps (149, 225).
		tap(52 + (i % 3) * 97, i < 3 ? 113 : 225);
	}

	private static Field field(Class<?> owner, String name) {
		try {
			Field f = owner.getDeclaredField(name);
			f.setAccessible(true);
			return f;
		} catch (NoSuchFieldException e) {
			// A renamed or missing field fails the test at once rather than passing a checked
			// exception to every caller.
			throw new AssertionError(e);
		}
	}

	Object get(String name) {
		try {
			return field(MainView.class, name).get(view);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	void set(String name, Object value) {
		try {
			field(MainView.class, name).set(view, value);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	int num(String name) {
		// Unboxes the field, so a field that is not an int fails with ClassCastException.
		return (Integer)get(name);
	}

	int[] ints(String name) {
		return (int[])get(name);
	}

	private Object card(int col, int row, String member, Object value) {
		// PP is read as a two-level array, column then row, through java.lang.reflect.Array, so
		// the card type need not be known here; a row past the array's end throws.
		Object c = Array.get(Array.get(get("PP"), col), row);
		try {
			// getDeclaredField looks only on the card's own class, not its superclasses.
			Field f = field(c.getClass(), member);
			// Null means read only; 0 and false still arrive boxed, so they are written.
			if (value != null)
				f.set(c, value);
			return f.get(c);
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	/** Empty columns, foundations, stock and drawn pile. */
	void clear() {
		set("PPTotal", new int[7]);
		set("PPEnd", new int[] {-1, -1, -1, -1});
		set("PPMid", new int[] {-1, -1, -1});
		set("nMidcnt", 0);
		// Leaves PPLTotal 0 and PPLn -1. The card objects in PP stay as they were; col reads only
		// the first PPTotal[i] of them.
		stock(new int[0]);
	}

	/** Column i, bottom first; its first down cards face down. */
	void column(int i, int down, int... cards) {
		for (int j = 0; j < cards.length; j++) {
			card(i, j, "nValue", cards[j]);
			// Face up from index down on: down 2 with cards 5 and 6 leaves both face down.
			card(i, j, "bSee", j >= down);
		}
		// Written through the live array, so the view sees the new length.
		ints("PPTotal")[i] = cards.length;
	}

	/** The stock, drawn last card first, nothing drawn yet. */
	void stock(int... cards) {
		// PPLeave must already be at least this long. PPLn points at the last card, which is drawn
		// first, so stock(12, 11) draws 11 before 12.
		System.arraycopy(cards, 0, ints("PPLeave"), 0, cards.length);
		set("PPLTotal", cards.length);
		set("PPLn", cards.length - 1);
	}

	/** Column i bottom first, a face-down card marked with *. */
	String col(int i) {
		StringBuilder s = new StringBuilder();
		for (int j = 0; j < ints("PPTotal")[i]; j++)
			s.append(j > 0 ? " " : "").append(card(i, j, "nValue", null)).append((Boolean)card(i, j, "bSee", null) ? "" : "*");
		return s.toString();
	}

	/** The whole position: columns, foundations, stock and drawn pile, the cards shown. */
	String state() {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < 7; i++)
			s.append(col(i)).append(" | ");
		int[] leave = ints("PPLeave");
		for (int i = 0; i < num("PPLTotal"); i++)
			s.append(leave[i]).append(' ');
		// Fields outside these, such as nMidcnt, are left out, so two positions that differ only
		// there compare equal.
		return s + "| " + num("PPLn") + " | " + java.util.Arrays.toString(ints("PPEnd")) + java.util.Arrays.toString(ints("PPMid"));
	}

	/** The drawn screen at (x, y) is near colour rgb; the placeholder art is stored with 4 bits a channel. */
	void assertColour(int rgb, int x, int y) {
		int p = screen.getPixel(x, y);
		// Each channel may differ by less than 20; a 4-bit channel steps in 17s, so rounding moves
		// it by at most 8. The message shows the pixel as six hex digits without alpha.
		assertTrue(String.format("%06x at %d,%d", p & 0xffffff, x, y), Math.abs(Color.red(p) - Color.red(rgb)) < 20
				&& Math.abs(Color.green(p) - Color.green(rgb)) < 20 && Math.abs(Color.blue(p) - Color.blue(rgb)) < 20);
	}
}

/*
 * Lets a person play Sol by hand through Game: each input line becomes a tap, a Back key or a
 * dialog button press, and after each one the view is saved as a PNG and any open dialog's message
 * and button words are printed.
 */
package com.fenvonix.Solitaire;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts Sol under Robolectric, the phone's stand-in, and plays the screen's part: reads one
 * command a line from standard input ("X Y" taps the game view, "back" presses the Back key, a
 * dialog button's word presses it), then draws the view and saves it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher
{
	private static final int[] BUTTONS = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE};

	@Test
	public void play() throws Exception {
		Game g = new Game();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		show(g);
		String line;
		// isFinishing is checked first, so a confirmed exit stops the reading.
		while (!g.act.isFinishing() && (line = in.readLine()) != null) {
			String[] w = line.trim().split("\\s+");
			if (w.length == 2) {
				g.tap(Integer.parseInt(w[0]), Integer.parseInt(w[1]));
			} else if (w[0].equals("back")) {
				g.backKey();
			} else if (g.dialog() != null && g.dialog().isShowing()) {
				for (int b : BUTTONS) {
					// Typed words must match a button label exactly; any other line, an empty one
					// too, changes nothing, but the screen is still saved.
					if (g.dialog().getButton(b).getText().toString().equals(w[0]))
						g.press(b);
				}
			}
			show(g);
		}
	}

	private static void show(Game g) throws Exception {
		g.draw();
		// The target folder must already exist, or the stream throws and ends the run.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			g.screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		AlertDialog dlg = g.dialog();
		if (dlg != null && dlg.isShowing()) {
			System.out.println(shadowOf(dlg).getMessage() + " [" + dlg.getButton(BUTTONS[0]).getText()
					+ "] [" + dlg.getButton(BUTTONS[1]).getText() + "]");
		}
		System.out.println("screen saved to target/screen.png");
	}
}

package com.fenvonix.Solitaire;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts Sol under Robolectric, the phone's stand-in, and plays the screen's part: reads one
 * command a line from standard input ("X Y" taps the game view, "back" presses the Back key, a
 * dialog button's word presses it), then draws the view and saves it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher
{
	@Test
	public void play() throws Exception {
		Sol act = Robolectric.buildActivity(Sol.class).setup().get();
		MainView view = (MainView)act.findViewById(R.id.myMain);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		show(view);
		String line;
		while (!act.isFinishing() && (line = in.readLine()) != null) {
			String[] w = line.trim().split("\\s+");
			AlertDialog dlg = (AlertDialog)ShadowAlertDialog.getLatestAlertDialog();
			if (w.length == 2) {
				long t = SystemClock.uptimeMillis();
				view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN,
						Float.parseFloat(w[0]), Float.parseFloat(w[1]), 0));
			} else if (w[0].equals("back")) {
				act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			} else if (dlg != null && dlg.isShowing()) {
				for (int b : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
					if (dlg.getButton(b).getText().toString().equals(w[0]))
						dlg.getButton(b).performClick();
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
			show(view);
		}
	}

	private static void show(MainView view) throws Exception {
		Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bmp));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		AlertDialog dlg = (AlertDialog)ShadowAlertDialog.getLatestAlertDialog();
		if (dlg != null && dlg.isShowing()) {
			System.out.println(shadowOf(dlg).getMessage() + " [" + dlg.getButton(AlertDialog.BUTTON_POSITIVE).getText()
					+ "] [" + dlg.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
		}
		System.out.println("screen saved to target/screen.png");
	}
}

/*
 * Shows MainView full-screen with no title bar, loads its two settings from shared preferences at
 * startup, saves them when SavePara is called, and turns the Back key into the view's exit dialog.
 */
package com.fenvonix.Solitaire;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.admob.android.ads.AdView;

public class Sol extends Activity
{
	private MainView myView;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		// Must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		myView = findViewById(R.id.myMain);
		myView.myAct = this;
		AdView aView = findViewById(R.id.ad);
		aView.requestFreshAd();
		GetPara();
	}
	
	public void GetPara() {
		SharedPreferences sp = getSharedPreferences("com.fenvonix.Solitaire", 0);
		// On first run the keys are absent, so defaults 0 and true apply.
		myView.myBackNum = sp.getInt("myBackNum", 0);
		myView.bP3 = sp.getBoolean("bP3", true);
	}
	
	public void SavePara() {
		SharedPreferences sp = getSharedPreferences("com.fenvonix.Solitaire", 0);
		SharedPreferences.Editor sEdit = sp.edit();
		sEdit.putInt("myBackNum", myView.myBackNum);
		sEdit.putBoolean("bP3", myView.bP3);
		sEdit.commit();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes Back so the dialog decides whether to leave.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			myView.ExitDlg.show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}

// Stand-in for the AdMob banner, which is not rebuilt here: it fetches no ad and only shows a
// plain band where the banner would be.
package com.admob.android.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View
{
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void requestFreshAd() {
		setBackgroundColor(Color.DKGRAY);
	}
}

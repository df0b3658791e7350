// Stand-in for the ad SDK's AdView, which no registry here serves: an empty view that loads and shows no ads.
package com.google.ads;

import android.app.Activity;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	/**
	 * This stub loads nothing, unlike the SDK's AdView, which requests an ad here.
	 */
	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}

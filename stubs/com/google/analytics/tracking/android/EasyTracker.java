/*
 * Stand-in for the Google Analytics v3 EasyTracker, which no registry here serves. It keeps the
 * calls the app makes and sends nothing anywhere.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public class EasyTracker {

	private static EasyTracker instance;

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) instance = new EasyTracker();
		return instance;
	}

	/**
	 * The hit is dropped here; the real EasyTracker dispatches it to Google Analytics.
	 */
	public void send(Map<String, String> hit) {
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}

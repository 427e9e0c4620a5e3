package com.flurry.android;

import android.util.Log;

import java.util.Map;

/** Stand-in for the Flurry analytics SDK: an event goes to the log instead of a server. */
public class FlurryAgent {
	public static void logEvent(String name, Map<String, String> params) {
		Log.i("FlurryAgent", name + " " + params);
	}
}

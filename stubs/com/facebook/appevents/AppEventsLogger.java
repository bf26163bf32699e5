package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

import com.facebook.FacebookSdk;

/** Stand-in for the Facebook SDK's app events: logs the app id it activates them for. */
public class AppEventsLogger {
	public static void activateApp(Context context) {
		Log.v("AppEventsLogger", "app events activated for " + FacebookSdk.getApplicationId());
	}
}

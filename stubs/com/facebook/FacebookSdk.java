package com.facebook;

import android.content.Context;

/** Stand-in for the Facebook SDK's setup (the SDK is not here): keeps the app id. */
public final class FacebookSdk {
	private static String applicationId;

	public static void sdkInitialize(Context applicationContext) {
	}

	public static void setApplicationId(String id) {
		applicationId = id;
	}

	public static String getApplicationId() {
		return applicationId;
	}
}

package com.onesignal;

import android.content.Context;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the OneSignal push SDK (its push server is not rebuilt). init() registers the
 * device, which gets a random player id and push token; idsAvailable hands them over once init
 * has run; sendTag records and logs each tag.
 */
public class OneSignal {
	public static final Map<String, String> tags = new LinkedHashMap<>();
	private static String userId;
	private static String registrationId;

	public interface IdsAvailableHandler {
		void idsAvailable(String userId, String registrationId);
	}

	public static class Builder {
		public Builder setAutoPromptLocation(boolean enable) {
			return this;
		}

		public void init() {
			userId = UUID.randomUUID().toString();
			registrationId = UUID.randomUUID().toString().replace("-", "");
		}
	}

	public static Builder startInit(Context context) {
		return new Builder();
	}

	public static void idsAvailable(IdsAvailableHandler handler) {
		if (userId != null)
			handler.idsAvailable(userId, registrationId);
	}

	public static void sendTag(String key, String value) {
		tags.put(key, value);
		Log.v("OneSignal", "tag " + key + " = " + value);
	}
}

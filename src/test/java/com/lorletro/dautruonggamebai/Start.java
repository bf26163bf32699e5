/*
 * Launches the activity under Robolectric with StoreBinder answering the billing bind, and gives
 * the tests call() to send action messages and replies() to read the answers. run() instead reads
 * the file named by -Dinput and replays each line as a command or raw JSON message, printing
 * started activities and the wake lock state after each one.
 */
package com.lorletro.dautruonggamebai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.android.vending.billing.StoreBinder;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * The start: builds DauTruongActivity under Robolectric as a device would, with the store
 * stand-in bound, then plays the native side with each line of the file -Dinput names.
 * Run: mvn -q test -Dtest=Start -Dinput=example.txt
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	/**
	 * Static so the tests can reach the current store and lifecycle controller. Each launch
	 * replaces both.
	 */
	static StoreBinder store;
	static ActivityController<DauTruongActivity> controller;

	static DauTruongActivity launch() {
		Application app = RuntimeEnvironment.getApplication();
		store = new StoreBinder(app, Map.of("gold_100", "$0.99", "gold_500", "$3.99"));
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, Long.toHexString(new Random().nextLong()));
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// Registered before setup() because the billing bind happens while the activity is being
		// created.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "InAppBillingService"), store);
		controller = Robolectric.buildActivity(DauTruongActivity.class).setup();
		return controller.get();
	}

	/** Sends one message as the native side does. */
	static void call(int action, String... params) throws Exception {
		// Every parameter is sent as a JSON string, for example {"functionName":8,"params":["0"]}.
		DauTruongActivity.callOut(new JSONObject().put("functionName", action)
				.put("params", new JSONArray(Arrays.asList(params))).toString());
	}

	/** The replies androidCallC has logged so far, each as "code msg". */
	static List<String> replies() {
		// Works only because androidCallC logs each reply under that tag as "code msg".
		return ShadowLog.getLogsForTag("androidCallC").stream().map(l -> l.msg).collect(Collectors.toList());
	}

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		DauTruongActivity a = launch();
		int request = -1;
		for (String line : Files.readAllLines(Paths.get(System.getProperty("input")))) {
			System.out.println("> " + line);
			String[] words = line.split(" ");
			// Words are split on single spaces: getUserName, sendServicePacket <arg>, or result
			// <code> [token]. Any other line is passed on unchanged as a JSON message.
			if (words[0].equals("getUserName"))
				a.getUserName();
			else if (words[0].equals("sendServicePacket"))
				a.sendServicePacket(words[1]);
			else if (words[0].equals("result"))
				a.onActivityResult(request, Integer.parseInt(words[1]),
						new Intent().putExtra("access_token", words.length > 2 ? words[2] : null));
			else
				DauTruongActivity.callOut(line);
			// Runs posted main-thread work so its effects show before printing.
			shadowOf(Looper.getMainLooper()).idle();
			for (IntentForResult r; (r = shadowOf(a).getNextStartedActivityForResult()) != null; ) {
				System.out.println("started " + r.intent + " " + r.intent.getExtras() + " request " + r.requestCode);
				// Keeps the last non-negative request code, so a start with a negative code does
				// not replace it.
				request = r.requestCode >= 0 ? r.requestCode : request;
			}
			System.out.println("wake lock held: " + ShadowPowerManager.getLatestWakeLock().isHeld());
		}
		// Destroying at the end releases the wake lock and unbinds the store.
		controller.pause().stop().destroy();
	}
}

/*
 * Robolectric tests that launch the activity through Start, drive it with JSON action messages and
 * check the "code msg" replies logged under androidCallC. They also check the intents the activity
 * started, the wake lock and the service bindings. setUp gives each test a fresh activity and
 * store.
 */
package com.lorletro.dautruonggamebai;

import static com.lorletro.dautruonggamebai.Start.call;
import static com.lorletro.dautruonggamebai.Start.replies;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.deviceAd.DeviceAdminDemo;
import com.onesignal.OneSignal;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private DauTruongActivity a;

	@Before
	public void setUp() {
		a = Start.launch();
	}

	@Test
	public void startShowsGlViewHoldsLockAndBindsStore() {
		Cocos2dxGLSurfaceView view = (Cocos2dxGLSurfaceView) shadowOf(a).getContentView();
		Object chooser = ReflectionHelpers.getField(view, "mEGLConfigChooser");
		// Reads the EGL chooser's private size fields by reflection and expects red 5, green 6,
		// blue 5, no alpha, depth 16 and stencil 8.
		assertEquals("[5, 6, 5, 0, 16, 8]", Stream.of("Red", "Green", "Blue", "Alpha", "Depth", "Stencil")
				.map(c -> ReflectionHelpers.getField(chooser, "m" + c + "Size")).collect(Collectors.toList()).toString());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// The one connection is InAppHelper's billing bind made during launch.
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
	}

	@Test
	public void deviceIdsComeInOrderWithPushIds() throws Exception {
		// Action 1 answers three times in order: code 1 with ANDROID_ID, 202 with the push user id
		// in UUID form (36 characters), then 203 with the registration id (32 hex digits).
		call(1);
		List<String> r = replies();
		assertEquals("1 " + Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID), r.get(0));
		assertTrue(r.get(1).matches("202 [-0-9a-f]{36}"));
		assertTrue(r.get(2).matches("203 [0-9a-f]{32}"));
	}

	@Test
	public void operatorAndCountry() throws Exception {
		ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		// Each operator is sent separately. The expected replies map 45204 to 1, 45201 to 3, 45202
		// to 2 and 45205 to 0.
		for (String op : new String[] {"45204", "45201", "45202", "45205"}) {
			tm.setNetworkOperator(op);
			call(2);
		}
		tm.setNetworkCountryIso("vn");
		call(201);
		assertEquals(Arrays.asList("2 1", "2 3", "2 2", "2 0", "201 vn"), replies());
	}

	@Test
	public void onlineMemoryVersionPackageUserAndServicePacket() throws Exception {
		call(9);
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
		// Clearing the active, wifi and mobile network info turns the second action 9 reply from 5
		// 1 into 5 0.
		cm.setActiveNetworkInfo(null);
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		call(9);
		call(10);
		call(11);
		call(16);
		a.getUserName();
		a.sendServicePacket("VN");
		// The five actions and two direct calls give eight replies in this order. getUserName
		// answers 8 with an empty name, and sendServicePacket echoes its argument under 9.
		assertEquals(Arrays.asList("5 1", "5 0", "10 1", "15 " + Build.VERSION.RELEASE,
				"16 com.lorletro.dautruonggamebai", "17 1.0", "8 ", "9 VN"), replies());
	}

	@Test
	public void openLinkAndSms() throws Exception {
		call(5, "https://example.org/news");
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.org/news", view.getDataString());
		// Parameters go message first, then address.
		call(13, "hello", "8088");
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals("8088", sms.getStringExtra("address"));
		assertEquals("hello", sms.getStringExtra("sms_body"));
	}

	@Test
	public void wakeLockReleasedAfterZeroAndAtDestroy() throws Exception {
		// Action 108 takes the lock on "1" and releases it on "0". Destroying the activity also
		// releases a lock that is still held.
		call(108, "1");
		call(108, "0");
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		call(108, "1");
		Start.controller.pause().stop().destroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void pushTagsSent() throws Exception {
		// The eight parameters become tags in this order, from deviceid to gameport.
		call(105, "d1", "2.0", "pub", "ann", "3", "77", "9000", "4321");
		assertEquals("{deviceid=d1, version=2.0, publisher=pub, username=ann, uservip=3, userid=77, "
				+ "usergold=9000, gameport=4321}", OneSignal.tags.toString());
	}

	@Test
	public void badMessagesDroppedWithoutReply() throws Exception {
		// tags is a static map, so it is cleared to start empty.
		OneSignal.tags.clear();
		// A broken JSON string and three messages with too few parameters must each be dropped
		// with no reply, no tag and no started activity.
		DauTruongActivity.callOut("{functionName: 1");
		call(6, "1");
		call(105, "d1", "2.0", "pub", "ann", "3", "77", "9000");
		call(8);
		assertTrue(replies().isEmpty());
		assertTrue(OneSignal.tags.isEmpty());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void deviceAdminPromptOnlyWhenAskedAndInactive() throws Exception {
		// An empty first parameter asks for nothing. "1" opens the add-admin screen for
		// DeviceAdminDemo with the second parameter as its explanation, under request code 0, but
		// only while that admin is not yet active.
		call(6, "", "text");
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		call(6, "1", "text");
		IntentForResult prompt = shadowOf(a).getNextStartedActivityForResult();
		ComponentName admin = new ComponentName(app, DeviceAdminDemo.class);
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, prompt.intent.getAction());
		assertEquals(admin, prompt.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
		assertEquals("text", prompt.intent.getStringExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION));
		assertEquals(0, prompt.requestCode);
		shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
		call(6, "1", "text");
		assertNull(shadowOf(a).getNextStartedActivityForResult());
	}
}

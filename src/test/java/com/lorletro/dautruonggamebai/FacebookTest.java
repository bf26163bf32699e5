/*
 * Tests actions 3, 202 and 203 against the Facebook SDK classes: app id setup, login through the
 * activity result, and logout.
 */
package com.lorletro.dautruonggamebai;

import static com.lorletro.dautruonggamebai.Start.call;
import static com.lorletro.dautruonggamebai.Start.replies;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	private DauTruongActivity a;

	@Before
	public void setUp() {
		a = Start.launch();
	}

	@Test
	public void appIdSetAndEventsActivated() throws Exception {
		call(3, "1234567890");
		assertEquals("1234567890", FacebookSdk.getApplicationId());
		// The logger logs the app id current at activation, so the id must be set before events
		// are activated.
		assertEquals("app events activated for 1234567890",
				ShadowLog.getLogsForTag("AppEventsLogger").get(0).msg);
	}

	@Test
	public void loginAsksPermissionsAndSendsTokenOnce() throws Exception {
		call(202);
		// Calling login twice registers the callback again, which replaces the earlier one, so one
		// successful result gives exactly one reply.
		call(202);
		IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Arrays.asList("public_profile", "email", "user_friends"),
				login.intent.getStringArrayListExtra("permissions"));
		// A cancelled login sends nothing. A login with a token replies 0 with that token.
		a.onActivityResult(login.requestCode, Activity.RESULT_CANCELED, null);
		assertTrue(replies().isEmpty());
		a.onActivityResult(login.requestCode, Activity.RESULT_OK, new Intent().putExtra("access_token", "tok-42"));
		assertEquals(Arrays.asList("0 tok-42"), replies());
	}

	@Test
	public void logoutClearsToken() throws Exception {
		AccessToken.setCurrentAccessToken(new AccessToken("tok-42"));
		call(203);
		// Action 203 clears the current token.
		assertNull(AccessToken.getCurrentAccessToken());
	}
}

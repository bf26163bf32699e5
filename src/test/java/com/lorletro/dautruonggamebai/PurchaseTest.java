/*
 * Purchase tests through StoreBinder, the service bound at launch. setUp makes a new RSA key pair
 * for each test and gives its public half to the app with action 7. pay() then decides which
 * private key signs purchases, so each test chooses between a matching, a foreign or no signature.
 */
package com.lorletro.dautruonggamebai;

import static com.lorletro.dautruonggamebai.Start.call;
import static com.lorletro.dautruonggamebai.Start.replies;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private DauTruongActivity a;
	private KeyPair key;

	@Before
	public void setUp() throws Exception {
		a = Start.launch();
		key = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		// The standard encoder's output is what android.util.Base64.DEFAULT decodes in
		// InAppHelper.
		call(7, Base64.getEncoder().encodeToString(key.getPublic().getEncoded()));
	}

	/** Buys item 0 and returns the store's purchase screen result to the activity. */
	private void buy() throws Exception {
		call(8, "0");
		// This request code routes the result to InAppHelper's purchase handling.
		int request = shadowOf(a).getLastIntentSenderRequest().requestCode;
		// The started activity is the purchase screen from the store's PendingIntent, and its
		// extras carry the purchase result.
		a.onActivityResult(request, Activity.RESULT_OK, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void productListAccumulates() throws Exception {
		call(4, "gold_100");
		call(4, "gold_500");
		// Only the first action 4 replies "4 ". Each action 4 then queries the whole list again,
		// so the second 11 reply holds both products.
		assertEquals(Arrays.asList("4 ", "11 {\"gold_100\":\"$0.99\"}",
				"11 {\"gold_100\":\"$0.99\",\"gold_500\":\"$3.99\"}"), replies());
	}

	@Test
	public void unpaidPurchaseFails() throws Exception {
		call(4, "gold_100");
		// Before pay() runs the store answers 1, so the reply after "4 " and the product list is
		// 13.
		call(8, "0");
		assertEquals("13 ", replies().get(2));
	}

	@Test
	public void paidPurchaseVerifiedConsumedAndSent() throws Exception {
		call(4, "gold_100");
		Start.store.pay(key.getPrivate());
		buy();
		// The second buy succeeds only because the first consume removed the owned token. The
		// store answers 7 for an item still owned.
		buy();
		for (String reply : replies().subList(2, 4)) {
			JSONObject bought = new JSONObject(reply.substring(3));
			assertTrue(reply.startsWith("12 ") && bought.getString("signature").length() > 0);
			assertEquals("gold_100", new JSONObject(bought.getString("data")).getString("productId"));
		}
	}

	@Test
	public void purchaseSignedWithAnotherKeyFails() throws Exception {
		call(4, "gold_100");
		// Signed by a different key, the purchase fails verification, is not consumed and ends in
		// 13.
		Start.store.pay(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
		buy();
		assertEquals(Arrays.asList("4 ", "11 {\"gold_100\":\"$0.99\"}", "13 "), replies());
	}

	@Test
	public void destroyUnbindsStore() {
		Start.controller.pause().stop().destroy();
		// The one unbind matches the billing bind.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}
}

/*
 * Binds Google Play's billing service when onCreate runs and keeps the binder in mService until it
 * disconnects or onDestroy runs, so getListItem and buyItem work only after the asynchronous
 * connection has arrived. getListItem asks the store about every id in SKU_ITEM and sends the
 * prices as one JSON object. buyItem starts the store's purchase screen under REQUEST_BUY, and the
 * activity passes that screen's result back through onActivityResult. There the purchase is
 * checked against iap_key, consumed by its token, and only then reported as bought; any other
 * outcome sends code 13.
 */
package com.iap;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.lorletro.dautruonggamebai.DauTruongActivity;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * In-app purchases through Google Play's billing service. Replies to native code: code 11 lists
 * the products the store knows ({"id":"price",...}), code 12 is a bought and consumed purchase
 * ({"data":...,"signature":...}) and code 13 a purchase that failed, was cancelled or did not
 * verify against iap_key.
 */
public class InAppHelper {
	private static final String TAG = "InAppHelper";
	/**
	 * Billing API version, sent with every service call.
	 */
	private static final int API = 3;
	/**
	 * Request code for the purchase screen; onActivityResult ignores results under any other code.
	 */
	private static final int REQUEST_BUY = 10001;

	/**
	 * Ordered product ids: buyItem's index selects one, and getListItem queries them all. In the
	 * tests each action 4 appends one id.
	 */
	public final ArrayList<String> SKU_ITEM = new ArrayList<>();
	/** Base64 RSA public key of the app, given by action 7; purchases are checked against it. */
	public String iap_key;

	private final DauTruongActivity activity;
	/**
	 * Null until onServiceConnected runs, and again after a disconnect or onDestroy; a call made
	 * while it is null throws into the callers' catch blocks.
	 */
	private IInAppBillingService mService;
	private final ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};

	public InAppHelper(DauTruongActivity activity) {
		this.activity = activity;
	}

	public void onCreate() {
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		bind.setPackage("com.android.vending");
		// Binding is asynchronous, so mService is still null right after this call.
		activity.bindService(bind, mServiceConn, Context.BIND_AUTO_CREATE);
	}

	public void onDestroy() {
		activity.unbindService(mServiceConn);
		mService = null;
	}

	public void getListItem() {
		try {
			Bundle query = new Bundle();
			query.putStringArrayList("ITEM_ID_LIST", SKU_ITEM);
			Bundle details = mService.getSkuDetails(API, activity.getPackageName(), "inapp", query);
			// On a non-zero store code no reply reaches the native side.
			if (details.getInt("RESPONSE_CODE") != 0)
				return;
			JSONObject prices = new JSONObject();
			// Ids the store does not know are left out. With SKU_ITEM [gold_100, gold_500] and the
			// test catalogue the reply is {"gold_100":"$0.99","gold_500":"$3.99"}.
			for (String detail : details.getStringArrayList("DETAILS_LIST")) {
				JSONObject product = new JSONObject(detail);
				prices.put(product.getString("productId"), product.getString("price"));
			}
			activity.androidCallC(11, prices.toString());
		} catch (Exception e) {
			Log.e(TAG, "product list", e);
		}
	}

	public void buyItem(int index) {
		try {
			// An index outside SKU_ITEM throws and ends in the catch below with a 13 reply.
			Bundle buy = mService.getBuyIntent(API, activity.getPackageName(), SKU_ITEM.get(index),
					"inapp", "");
			// A non-zero code, such as the 1 the test store returns before pay() runs, fails the
			// buy at once.
			if (buy.getInt("RESPONSE_CODE") != 0) {
				activity.androidCallC(13, "");
				return;
			}
			PendingIntent pending = buy.getParcelable("BUY_INTENT");
			// The screen's answer comes back through the activity, which must hand it to
			// onActivityResult below.
			activity.startIntentSenderForResult(pending.getIntentSender(), REQUEST_BUY, new Intent(), 0, 0, 0);
		} catch (Exception e) {
			Log.e(TAG, "buy", e);
			activity.androidCallC(13, "");
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_BUY)
			return;
		// A missing RESPONSE_CODE extra reads as 0 and counts as success.
		if (resultCode == Activity.RESULT_OK && data != null && data.getIntExtra("RESPONSE_CODE", 0) == 0) {
			String purchase = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			try {
				// The purchase is verified before it is consumed, so an unverified purchase stays
				// unconsumed. Consuming returns 0 only while the store still holds the token.
				if (verify(purchase, signature) && mService.consumePurchase(API, activity.getPackageName(),
						new JSONObject(purchase).getString("purchaseToken")) == 0) {
					activity.androidCallC(12, new JSONObject().put("data", purchase)
							.put("signature", signature).toString());
					return;
				}
			} catch (Exception e) {
				Log.e(TAG, "purchase result", e);
			}
		}
		// Reached on cancel, a non-zero code, a false verification, a failed consume or any
		// exception.
		activity.androidCallC(13, "");
	}

	/**
	 * Throws if iap_key does not decode to an X.509 RSA key. The caller then replies 13.
	 */
	private boolean verify(String purchase, String signature) throws Exception {
		PublicKey key = KeyFactory.getInstance("RSA")
				.generatePublic(new X509EncodedKeySpec(Base64.decode(iap_key, Base64.DEFAULT)));
		Signature check = Signature.getInstance("SHA1withRSA");
		check.initVerify(key);
		// The signature covers the UTF-8 bytes of the purchase string exactly as the store sent
		// it.
		check.update(purchase.getBytes("UTF-8"));
		return check.verify(Base64.decode(signature, Base64.DEFAULT));
	}
}

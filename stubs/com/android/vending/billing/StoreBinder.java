package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for the Play store's billing service (the store is not rebuilt). It serves the
 * catalogue it is given (id to price) and answers every purchase unpaid, with the store's "user
 * cancelled" answer, until a test's own call to pay() hands it the key that signs purchases. A
 * paid buy intent opens a purchase screen whose intent carries the result that the screen returns
 * to onActivityResult.
 */
public class StoreBinder extends IInAppBillingService.Stub {
	private final Context context;
	private final Map<String, String> catalogue;
	private final Map<String, String> owned = new HashMap<>();
	private PrivateKey signer;

	public StoreBinder(Context context, Map<String, String> catalogue) {
		this.context = context;
		this.catalogue = catalogue;
	}

	public void pay(PrivateKey signer) {
		this.signer = signer;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<>();
		try {
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
				if (catalogue.containsKey(sku))
					details.add(new JSONObject().put("productId", sku).put("type", type)
							.put("price", catalogue.get(sku)).toString());
		} catch (Exception e) {
			return response(6);
		}
		Bundle answer = response(0);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		if (!catalogue.containsKey(sku))
			return response(4);
		if (signer == null)
			return response(1);
		if (owned.containsValue(sku))
			return response(7);
		try {
			String token = UUID.randomUUID().toString();
			String data = new JSONObject().put("packageName", packageName).put("productId", sku)
					.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
					.put("developerPayload", developerPayload).put("purchaseToken", token).toString();
			Signature sign = Signature.getInstance("SHA1withRSA");
			sign.initSign(signer);
			sign.update(data.getBytes("UTF-8"));
			owned.put(token, sku);
			Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("RESPONSE_CODE", 0)
					.putExtra("INAPP_PURCHASE_DATA", data)
					.putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(sign.sign(), Base64.NO_WRAP));
			Bundle answer = response(0);
			answer.putParcelable("BUY_INTENT",
					PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
			return answer;
		} catch (Exception e) {
			return response(6);
		}
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return owned.remove(purchaseToken) != null ? 0 : 8;
	}

	private static Bundle response(int code) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", code);
		return answer;
	}
}

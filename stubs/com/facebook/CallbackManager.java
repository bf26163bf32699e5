package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

/**
 * Stand-in for the Facebook SDK's callback manager: takes the login screen's answer from
 * onActivityResult. RESULT_OK with a token extra makes that token current and calls onSuccess,
 * RESULT_CANCELED calls onCancel, anything else onError.
 */
public class CallbackManager {
	private FacebookCallback<LoginResult> loginCallback;

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	/** Registering again replaces the earlier callback. */
	public void setLoginCallback(FacebookCallback<LoginResult> callback) {
		loginCallback = callback;
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != LoginManager.REQUEST_CODE || loginCallback == null)
			return false;
		String token = data == null ? null : data.getStringExtra(LoginManager.EXTRA_ACCESS_TOKEN);
		if (resultCode == Activity.RESULT_OK && token != null) {
			AccessToken.setCurrentAccessToken(new AccessToken(token));
			loginCallback.onSuccess(new LoginResult());
		} else if (resultCode == Activity.RESULT_CANCELED) {
			loginCallback.onCancel();
		} else {
			loginCallback.onError(new FacebookException("login failed: " + resultCode));
		}
		return true;
	}
}

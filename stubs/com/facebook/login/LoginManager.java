package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Stand-in for the Facebook SDK's login (sign-in is not rebuilt): starts the login screen for a
 * result under REQUEST_CODE with the permissions asked; its answer, an EXTRA_ACCESS_TOKEN extra,
 * comes back through the activity's onActivityResult to the CallbackManager.
 */
public class LoginManager {
	public static final int REQUEST_CODE = 64206;
	public static final String EXTRA_ACCESS_TOKEN = "access_token";
	private static final LoginManager instance = new LoginManager();
	private LoginBehavior loginBehavior;

	public static LoginManager getInstance() {
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		callbackManager.setLoginCallback(callback);
	}

	public void setLoginBehavior(LoginBehavior behavior) {
		loginBehavior = behavior;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		Intent login = new Intent("com.facebook.LOGIN");
		login.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
		login.putExtra("login_behavior", String.valueOf(loginBehavior));
		activity.startActivityForResult(login, REQUEST_CODE);
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}

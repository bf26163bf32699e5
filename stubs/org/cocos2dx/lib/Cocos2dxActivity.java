package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the Cocos2d-x engine's host activity (the engine is not rebuilt): onCreate shows
 * the view that onCreateView() returns, and getContext() gives the running activity.
 */
public abstract class Cocos2dxActivity extends Activity {
	private static Context sContext;

	public abstract Cocos2dxGLSurfaceView onCreateView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		setContentView(onCreateView());
	}

	public static Context getContext() {
		return sContext;
	}
}

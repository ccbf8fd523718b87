// Stand-in for the cocos2d-x engine's activity (the engine is not in this repository): it shows the
// game view that onCreateView() makes and keeps the activity for getContext().
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {

	private static Context sContext = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		// Here the game view is set directly; the engine's activity wraps it in a FrameLayout and
		// starts the engine.
		setContentView(onCreateView());
	}

	public abstract Cocos2dxGLSurfaceView onCreateView();

	public static Context getContext() {
		return sContext;
	}
}

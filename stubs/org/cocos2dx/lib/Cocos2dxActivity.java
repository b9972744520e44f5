// Cocos2d-x engine stand-in, not the engine: it keeps the activity for getContext(), shows one
// solid colour where the engine would draw the game, and runs a GL thread, where Lua runs.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;

public class Cocos2dxActivity extends Activity {

	private static Context sContext = null;

	private HandlerThread glThread;
	private Handler glHandler;

	public static Context getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		View placeholder = new View(this);
		placeholder.setBackgroundColor(Color.rgb(0, 60, 110));
		setContentView(placeholder);
		glThread = new HandlerThread("GLThread");
		glThread.start();
		glHandler = new Handler(glThread.getLooper());
	}

	public void runOnGLThread(final Runnable pRunnable) {
		glHandler.post(pRunnable);
	}

	@Override
	protected void onDestroy() {
		glThread.quitSafely();
		super.onDestroy();
	}
}

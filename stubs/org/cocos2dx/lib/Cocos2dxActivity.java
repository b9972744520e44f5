// Cocos2d-x engine stand-in, not the engine: it keeps the activity for getContext() and shows one
// solid colour where the engine would draw the game.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

public class Cocos2dxActivity extends Activity {

	private static Context sContext = null;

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
	}
}

// Cocos2d-x engine stand-in, not the engine: the game's Lua side is not in the project, so each
// call that would reach Lua is logged under one tag, with the thread that entered Lua, for a run or
// a test to read.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {

	public static final String TAG = "Cocos2dxLuaJavaBridge";

	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		Log.d(TAG, "lua function " + luaFunctionId + " <- " + value + " on " + Thread.currentThread().getName());
		return 0;
	}

	public static int releaseLuaFunction(int luaFunctionId) {
		Log.d(TAG, "lua function " + luaFunctionId + " released on " + Thread.currentThread().getName());
		return 0;
	}
}

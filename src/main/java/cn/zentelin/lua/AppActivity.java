/*
 * Hosts the Cocos2d-x game and connects it to the UC game SDK, JPush local notifications and
 * aliases, Bugly crash reporting, the clipboard and battery readings. onCreate sets up crash
 * reporting and push, checks the network before starting SDK init, and registers an event receiver
 * whose numbered @Subscribe handlers turn SDK results into toasts, retries and Lua callbacks. The
 * static methods take Lua function handles or JSON strings and answer through
 * Cocos2dxLuaJavaBridge; they reach the activity through mainActivity. The login callback handle
 * is shared through luaFuncCallback and is only called and cleared on the GL thread. login has
 * effect only after the init-success event has set inited.
 */
package cn.zentelin.lua;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.jpush.android.data.JPushLocalNotification;
import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.util.APNUtil;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

public class AppActivity extends Cocos2dxActivity { 
	
	/**
	 * False until SDK event 1 arrives; onCreate resets it, so a recreated activity must finish
	 * init again before login() will start a login.
	 */
	public boolean inited = false;
	SDKEventReceiver receiver = new SDKEventReceiver() {

		/**
		 * sdk初始化成功
		 */

		@Subscribe(event = 1)
		private void onInitSucc() {
			// Set on the thread that delivers the event; login() reads this flag from the static
			// side to decide whether to start the SDK login.
			AppActivity.this.inited  = true;
			handler.post(new Runnable() {

				@Override
				public void run() {
					Log.d(LOG_TAG,"onInitSucc");
				}
			});
		}

		/**
		 * sdk初始化失败，重新检查网络并初始化
		 */

		@Subscribe(event = 2)
		private void onInitFailed(String data) {
			Log.d(LOG_TAG,"onInitFailed");
			// A failed init retries through the network check five seconds later, so repeated
			// failures don't loop at once, and the user sees the settings dialog again if still
			// offline.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					ucNetworkAndInitUCGameSDK();
				}
			}, 5000);
		}

		/**
		 * 登录成功，把sid回调给lua
		 */

		@Subscribe(event = 4)
		private void onLoginSucc(String sid) {
			Log.d(LOG_TAG,"onLoginSucc");
			// The sid is wrapped as a one-key JSON object, so a sid of abc reaches Lua as
			// {"sid":"abc"}.
			final HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("sid", sid);
			final JSONObject jsonObject = new JSONObject(hashMap);
			// Lua runs on the GL thread, so luaFuncCallback is read and cleared there too. It holds
			// the Lua function handle stored by login(); 0 means no login is waiting, so a success
			// event with no pending call is ignored.
			AppActivity.this.runOnGLThread(new Runnable() {

				@Override
				public void run() {
					if(AppActivity.luaFuncCallback != 0)
					{
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(AppActivity.luaFuncCallback, jsonObject.toString());
						Cocos2dxLuaJavaBridge.releaseLuaFunction(AppActivity.luaFuncCallback);
						//lua的callfunction后，直接清了「除非再次调用login」
						luaFuncCallback = 0;
					}
				}
			});
		}

		/**
		 * 登录失败
		 */

		@Subscribe(event = 5)
		private void onLoginFailed(String desc) {
			Log.d(LOG_TAG,"onLoginFailed");
			// The user sees the SDK's own description, while Lua receives {"error":1} instead of a
			// sid object, so the Lua callback tells success from failure by which key is present.
			Toast.makeText(AppActivity.this, desc, Toast.LENGTH_SHORT).show();
			//app->lua,登录失败
			AppActivity.this.runOnGLThread(new Runnable() {

				@Override
				public void run() {
					if(AppActivity.luaFuncCallback != 0)
					{
						//错误码=1，sdk登录错误
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(AppActivity.luaFuncCallback, "{\"error\":1}");
						Cocos2dxLuaJavaBridge.releaseLuaFunction(AppActivity.luaFuncCallback);
						luaFuncCallback = 0;
					}
				}
			});

		}

		/**
		 * 退出当前帐号
		 */

		@Subscribe(event = 13)
		private void onLogoutSucc() {
			Log.d(LOG_TAG,"onLogoutSucc");
			Toast.makeText(AppActivity.this, "退出成功", Toast.LENGTH_SHORT).show();
		}

		/**
		 * 退出当前帐号失败
		 */

		@Subscribe(event = 14)
		private void onLogoutFailed() {
			Log.d(LOG_TAG,"onLogoutFailed");
			Toast.makeText(AppActivity.this, "退出失败", Toast.LENGTH_SHORT).show();
		}

		/**
		 * 退出游戏，回到桌面并结束进程
		 */

		@Subscribe(event = 15)
		private void onExit(String desc) {
			Log.d(LOG_TAG,"onExit");
			Toast.makeText(AppActivity.this, desc, Toast.LENGTH_SHORT).show();
			// The activity is finished and the home screen is brought up before the process is
			// killed, so the user lands on the launcher instead of a blank task.
			AppActivity.this.finish();
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			android.os.Process.killProcess(android.os.Process.myPid());
		}

		/**
		 * 退出SDK取消
		 */

		@Subscribe(event = 16)
		private void onExitCanceled(String desc) {
			Toast.makeText(AppActivity.this, desc, Toast.LENGTH_SHORT).show();

		}

		/**
		 * 支付关闭
		 */

		@Subscribe(event = 8)
		private void onPayUserExit() {
			Toast.makeText(AppActivity.this, "支付关闭", Toast.LENGTH_SHORT).show();
		}

	};

	/**
	 * Bound to the main looper in onCreate; used for the init log and for the delayed init retry.
	 */
	private Handler handler;

	public static final String LOG_TAG = "uc";

	/**
	 * Set at the end of onCreate; every static entry point that needs an Activity or Context for
	 * the SDK or the UI thread goes through it.
	 */
	private static AppActivity mainActivity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		
		Log.d(LOG_TAG, toString() + "::" + "onCreate");		

		// Cleared before super.onCreate so no login can start until this instance's own init
		// succeeds.
		this.inited = false;

		super.onCreate(savedInstanceState);

		// Sensor landscape matches the LANDSCAPE orientation passed to the SDK in ucSdkInit.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

	    // Reports are tagged with the same channel name as LOG_TAG, so crashes from this build can
	    // be filtered by channel.
	    CrashReport.setAppChannel(getApplicationContext(), "uc");
	    CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
	    CrashReport.setUserSceneTag(getApplicationContext(), 26896); 
	    
	    JPushInterface.setDebugMode(false);
	    // Must run before setAlias and the local notification methods, which all call
	    // JPushInterface with the application context.
	    JPushInterface.init(this);
	    
		// Either shows the offline dialog or starts SDK init; the result arrives later as event 1
		// or 2 on receiver.
		ucNetworkAndInitUCGameSDK();
		handler = new Handler(Looper.getMainLooper());
		// Registration comes after the init call, so init events are only handled if the SDK
		// delivers them after this line.
		UCGameSdk.defaultSdk().registerSDKEventReceiver(receiver);
		
		AppActivity.mainActivity = this;

	}

	/**
	 * This and the lifecycle overrides below only log the callback with the instance's toString
	 * and then delegate to Cocos2dxActivity.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		Log.d(LOG_TAG, toString() + "::" + "onWindowFocusChanged");		

		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		Log.d(LOG_TAG, toString() + "::" + "onKeyUp");

		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onStart() {

		Log.d(LOG_TAG, toString() + "::" + "onStart");		

		super.onStart();
	}

	@Override
	protected void onRestart() {

		Log.d(LOG_TAG, toString() + "::" + "onRestart");		

		super.onRestart();
	}

	@Override
	protected void onPause() {

		Log.d(LOG_TAG, toString() + "::" + "onPause");		

		super.onPause();
	}

	@Override
	protected void onResume() {

		Log.d(LOG_TAG, toString() + "::" + "onResume");		

		super.onResume();
	}

	@Override
	protected void onStop() {

		Log.d(LOG_TAG, toString() + "::" + "onStop");		

		super.onStop();
	}

	@Override
	protected void onDestroy() {

		Log.d(LOG_TAG, toString() + "::" + "onDestroy");		

		UCGameSdk.defaultSdk().unregisterSDKEventReceiver(receiver);
		// Dropping the reference after unregistering keeps the SDK from reaching this activity
		// through the receiver.
		receiver = null;
		// A retry of the SDK init that is still waiting must not run on a destroyed activity.
		handler.removeCallbacksAndMessages(null);

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(LOG_TAG, toString() + "::" + "onActivityResult");			
		// The request code is not checked, so returning from any started activity, such as the
		// network settings screen, re-runs the network check and init.
		this.ucNetworkAndInitUCGameSDK();		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.d(LOG_TAG, toString() + "::" + "onNewIntent");			
		super.onNewIntent(intent);
	}

	private static BroadcastReceiver batteryLevelRcvr;
	/**
	 * A Lua function handle; 0 means no login callback is pending. Written by login() and read and
	 * cleared by the event 4 and 5 handlers on the GL thread.
	 */
	public static int luaFuncCallback = 0;
	/**
	 * Stays -1 until the first battery broadcast has been received.
	 */
	public static int batteryPercent = -1;

	private static void startMonitorBatteryState(){
		batteryLevelRcvr = new BroadcastReceiver(){  
			@Override
			public void onReceive(Context context, Intent intent) {  
				int raw_level=intent.getIntExtra("level",-1);
				int scale = intent.getIntExtra("scale", -1);
				// A reading with level 45 and scale 50 gives 45 * 100 / 50 = 90; a missing extra
				// (-1) or a zero scale leaves the last percentage unchanged.
				if(raw_level >= 0 && scale > 0){  
					batteryPercent = (raw_level * 100) / scale;  
				}  
			}  
		}; 
		IntentFilter batteryLevelFilter =new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the current level is delivered right
		// after registration without waiting for a change.
		AppActivity.getContext().getApplicationContext().registerReceiver(batteryLevelRcvr,batteryLevelFilter);
	}


	public static void setUserId(String contactt) {
	}

	public static void showFaqs() {
	}

	public static void showFaqQuestion(String questionID) {

	}

	public static void showFaqSection(String sectionID) {

	}

	public static void showConversation() {

	}

	public static void getBattery(int luaFunc){

		// The receiver is registered lazily, once, on the first call, on the application context so
		// that it serves every later activity.
		if(AppActivity.batteryLevelRcvr == null){
			startMonitorBatteryState();
		}

		// The handle is released right after the call, so each Lua function is used once; Lua gets
		// the text "-1" if no reading has arrived yet.
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFunc,String.valueOf(AppActivity.batteryPercent));
		Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);

	}

	public static void setClipboardContent(final String content) {
		// ClipboardManager is used on the UI thread; leading and trailing whitespace is trimmed
		// from the copied text.
		Runnable runnable = new Runnable() {
			public void run() {
				ClipboardManager mClipboardManager = (ClipboardManager) 
						Cocos2dxActivity.getContext().getSystemService(Context.CLIPBOARD_SERVICE); 
						mClipboardManager.setText(content.trim());
			}
		};
		AppActivity.mainActivity.runOnUiThread(runnable);
	}

	private static final TagAliasCallback mAliasCallback = new TagAliasCallback() { 
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			// Only success (0) and timeout (6002) get their own messages; any other code is logged
			// as an error with its number.
			switch (code) {
			case 0:
				Log.i("JPush", "Set tag and alias success");
				break;
			case 6002:
				Log.i("JPush", "Failed to set alias and tags due to timeout. Try again after 60s.");
				break;
			default:
				Log.e("JPush", "Failed with errorCode = "+code); 
			}
		}
	};
	public static void setAlias(String alias)
	{
		Log.d("JPush", "setAlias -> alias = "+alias);
		// The result comes back asynchronously through mAliasCallback, which only logs it.
		JPushInterface.setAlias(getContext(), alias, mAliasCallback); 
	}

	@SuppressWarnings("deprecation")
	public static void addLocalNotification(String jsonStr)
	{
		try{
			JSONObject data = new JSONObject(jsonStr);
			// The JSON must hold id, title, content and timeout; a missing key or a non-numeric id
			// or timeout throws and lands in the catch below, so nothing is scheduled.
			Log.d("JPush", "addLocalNotification -> \nid = "+data.getLong("id")+"\ntitle = "+data.getString("title")+"\ncontent = "+data.getString("content")+"\ntimeout = "+data.getString("timeout"));

			JPushLocalNotification ln = new JPushLocalNotification();
			ln.setBuilderId(0);
			ln.setNotificationId(data.getLong("id"));
			// An empty title is replaced by a fixed default title.
			ln.setTitle(data.getString("title").isEmpty() ? "海战指挥官" : data.getString("title"));
			ln.setContent(data.getString("content"));
			// timeout is in seconds: a timeout of 60 schedules the notification 60000 ms after
			// now.
			ln.setBroadcastTime(System.currentTimeMillis()+1000 * data.getLong("timeout"));

			JPushInterface.addLocalNotification(getContext(), ln);
		}
		catch(Exception e)
		{
			// Every failure is only logged; the caller gets no result.
			Log.d("JPush", "JPush Error:" + e.getMessage());
		}
	}

	public static void removeLocalNotification(String id)
	{
		Log.d("JPush", "removeLocalNotification -> id = "+id);
		// id must be a decimal long, the same value given as id to addLocalNotification; a
		// non-numeric string makes Long.parseLong throw.
		JPushInterface.removeLocalNotification(getContext(), Long.parseLong(id));
	}

	public static void clearLocalNotifications()
	{
		JPushInterface.clearLocalNotifications(getContext());
	}

	public static void share(String jsonStr, int luaFunc){
	}

	private static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	
	public static void login(final int luaFunc) 
	{
		// Until event 1 sets inited, login only releases the Lua callback, which is never called.
		if(AppActivity.mainActivity.inited)
		{	
			// The handle is stored on Lua's GL thread before the SDK login starts, so the event 4
			// and event 5 handlers can reach it there. A handle still waiting from an earlier
			// login is released first.
			if(luaFuncCallback != 0)
			{
				Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFuncCallback);
			}
			luaFuncCallback = luaFunc;
			// The SDK call runs on a new thread that first gets its own Looper, so any Handler the
			// SDK creates there has a queue; loop() then serves that queue after login() returns.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();			
					try {
						UCGameSdk.defaultSdk().login(AppActivity.mainActivity, null);
					} catch (Exception e) {
						e.printStackTrace();
					}	
					
					Looper.loop();
				}
			}).start();		
		}
		else
		{
			Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunc);
		}
	}

	public static void logout() {		
		
		// No callback is passed; the outcome arrives only as event 13 or 14, which each show a
		// toast.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();			
				try {
					UCGameSdk.defaultSdk().logout(AppActivity.mainActivity, null);
				} catch (Exception e) {
					e.printStackTrace();
				}				
				Looper.loop();
			}
		}).start();
	}

	public static void exit() { 
		
		// The SDK's exit flow ends in event 15, which kills the process, or event 16, which only
		// shows the cancel message.
		new Thread(new Runnable() {
			@Override
			public void run() {	
				Looper.prepare();			
				try {
					UCGameSdk.defaultSdk().exit(AppActivity.mainActivity, null);
				} catch (Exception e) {
					e.printStackTrace();
				}				
				Looper.loop();
			}
		}).start();
	}

	public static void role(final String jsonStr) 
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();	
				try
				{
					// Reads six keys; the role ids and zone fields must be strings and the level
					// and creation time must be numbers, otherwise JSONException skips the submit.
					JSONObject data = new JSONObject(jsonStr);
			
					SDKParams sdkParams = new SDKParams();
					sdkParams.put("roleId", data.getString("STRING_ROLE_ID"));
					sdkParams.put("roleName", data.getString("STRING_ROLE_NAME"));
					sdkParams.put("roleLevel", data.getLong("LONG_ROLE_LEVEL"));
					sdkParams.put("roleCTime", data.getLong("LONG_ROLE_CTIME"));
					sdkParams.put("zoneId", data.getString("STRING_ZONE_ID"));
					sdkParams.put("zoneName", data.getString("STRING_ZONE_NAME"));
					
					try {
						// Submit errors are caught separately, so only JSON errors reach the outer
						// log.
						UCGameSdk.defaultSdk().submitRoleData(AppActivity.mainActivity, sdkParams);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				catch(Exception e)
				{
					Log.e("doPay", e.getMessage());
				}
				
				Looper.loop();
			}
		}).start();
	}

	public static void doPay(final String jsonStr) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();	
				try
				{
					// All seven keys are required; a missing one throws before pay is called and
					// is only logged.
					JSONObject data = new JSONObject(jsonStr);
			
					Map<String, String> paramMap = new HashMap<String, String>();
			
					paramMap.put("callbackInfo",data.getString("CALLBACK_INFO"));
					paramMap.put("notifyUrl",data.getString("NOTIFY_URL"));
					// Read with getString, so a numeric AMOUNT is handed to the SDK as its text
					// form.
					paramMap.put("amount",data.getString("AMOUNT"));
					paramMap.put("cpOrderId",data.getString("CP_ORDER_ID"));
					paramMap.put("accountId",data.getString("ACCOUNT_ID"));
					paramMap.put("signType",data.getString("SIGN_TYPE"));
					paramMap.put("sign",data.getString("SIGN"));			
			
					SDKParams sdkParams = new SDKParams();
					Map<String, Object> map = new HashMap<String, Object>();
					map.putAll(paramMap);
					sdkParams.putAll(map);
					
					// Of the payment outcomes, only the user closing the payment screen (event 8)
					// is handled in receiver.
					UCGameSdk.defaultSdk().pay(AppActivity.mainActivity, sdkParams);
				}
				catch(Exception e)
				{
					Log.e("doPay", e.getMessage());
				}
				
				Looper.loop();
			}
		}).start();		
	}

	public void ucNetworkAndInitUCGameSDK() {
		Log.d(LOG_TAG,"ucNetworkAndInitUCGameSDK");
		// Offline, a dialog blocks init; online, init starts at once.
		if (!APNUtil.isNetworkAvailable(AppActivity.this)) {
			AlertDialog.Builder ab = new AlertDialog.Builder(AppActivity.this);
			ab.setMessage("网络未连接,请设置网络");
			ab.setPositiveButton("设置", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
					// Request code 0 returns to onActivityResult, which re-runs this check after
					// the user leaves settings.
					AppActivity.this.startActivityForResult(intent, 0);
				}
			});
			ab.setNegativeButton("退出", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Ends the whole process without any SDK exit flow.
					System.exit(0);
				}
			});
			ab.show();
		} else {// 联网状态没问题后，开始初始化SDK
			ucSdkInit();
		}

	}

	private void ucSdkInit() {

		Log.d(LOG_TAG,"ucSdkInit");		
		ParamInfo gameParamInfo = new ParamInfo();

		// The ids are fixed here; server id 0 is sent, and the orientation matches the activity's
		// landscape lock.
		gameParamInfo.setCpId(69421);// cp id
		gameParamInfo.setGameId(729964);// 游戏id
		gameParamInfo.setServerId(0);
		gameParamInfo.setOrientation(UCOrientation.LANDSCAPE);
		SDKParams sdkParams = new SDKParams();
		sdkParams.put("gameParams", gameParamInfo);// 游戏传值给sdk的参数包装集
		// debugMode is passed as a Boolean value, not as a string.
		sdkParams.put("debugMode", false);// bool值， 是否debug模式
		try {
			// The outcome is not returned here; it arrives as event 1 (inited set) or event 2
			// (retry in five seconds).
			UCGameSdk.defaultSdk().initSdk(AppActivity.this, sdkParams);
		} catch (AliLackActivityException e) {
			e.printStackTrace();
		}
	}

	private static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {

		ByteArrayOutputStream output = new ByteArrayOutputStream();

		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);

		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
}

// UC game SDK stand-in, not the SDK (a sign-in and billing service is not rebuilt): it answers each
// call with the SDK's events, posted to the main looper for the receivers' @Subscribe methods.
// Billing always answers unpaid.
package cn.uc.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.util.APNUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class UCGameSdk {

	private static final String TAG = "UCGameSdk";
	private static final String[] ROLE_KEYS = { "roleId", "roleName", "roleLevel", "roleCTime", "zoneId", "zoneName" };
	private static final UCGameSdk sdk = new UCGameSdk();

	private final Handler main = new Handler(Looper.getMainLooper());
	private final List<SDKEventReceiver> receivers = new ArrayList<SDKEventReceiver>();
	private String sid = null;

	public static UCGameSdk defaultSdk() {
		return sdk;
	}

	public void registerSDKEventReceiver(SDKEventReceiver receiver) {
		receivers.add(receiver);
	}

	public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
		receivers.remove(receiver);
	}

	public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
		if (activity == null) {
			throw new AliLackActivityException();
		}
		if (params.get("gameParams") instanceof ParamInfo) {
			post(1, null);
		} else {
			post(2, "缺少游戏参数");
		}
	}

	/**
	 * While online, login answers at once with a fresh random UUID as the sid and shows no sign-in
	 * screen; the real SDK signs the player in through its own account views and service before it
	 * gives a sid.
	 */
	public void login(Activity activity, SDKParams params) {
		if (APNUtil.isNetworkAvailable(activity)) {
			sid = UUID.randomUUID().toString();
			post(4, sid);
		} else {
			post(5, "网络未连接,登录失败");
		}
	}

	public void logout(Activity activity, SDKParams params) {
		if (sid != null) {
			sid = null;
			post(13, null);
		} else {
			post(14, null);
		}
	}

	public void exit(final Activity activity, SDKParams params) {
		main.post(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(activity).setMessage("确定退出游戏吗?")
						.setPositiveButton("退出", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								post(15, "退出游戏");
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								post(16, "继续游戏");
							}
						}).show();
			}
		});
	}

	public void submitRoleData(Activity activity, SDKParams params) {
		for (String key : ROLE_KEYS) {
			if (!params.containsKey(key)) {
				throw new IllegalArgumentException("role data lacks " + key);
			}
		}
		Log.d(TAG, "submitRoleData " + params);
	}

	public void pay(Activity activity, SDKParams params) {
		Log.d(TAG, "pay " + params);
		// Billing stand-in: no payment is ever made, so every pay ends as closed by the user.
		post(8, null);
	}

	private void post(final int event, final String data) {
		main.post(new Runnable() {
			@Override
			public void run() {
				for (SDKEventReceiver receiver : new ArrayList<SDKEventReceiver>(receivers)) {
					for (Method method : receiver.getClass().getDeclaredMethods()) {
						Subscribe subscribe = method.getAnnotation(Subscribe.class);
						if (subscribe == null || subscribe.event() != event) {
							continue;
						}
						method.setAccessible(true);
						try {
							method.invoke(receiver, method.getParameterTypes().length == 0 ? new Object[0] : new Object[] { data });
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
					}
				}
			}
		});
	}
}

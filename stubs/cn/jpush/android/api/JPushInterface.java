// JPush replacement, not JPush: keeps this device's alias, and posts local notifications with
// Android's NotificationManager at their broadcast time.
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.jpush.android.data.JPushLocalNotification;

import java.util.HashMap;
import java.util.Map;

public class JPushInterface {

	private static final String TAG = "JPush";
	private static final String CHANNEL_ID = "jpush_local";
	// setAlias answers this code before init has run.
	private static final int ERROR_NOT_INITED = 1;

	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static final Map<Long, Runnable> pending = new HashMap<Long, Runnable>();
	private static boolean debugMode = false;
	private static boolean inited = false;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void init(Context context) {
		NotificationChannel channel = new NotificationChannel(CHANNEL_ID, TAG, NotificationManager.IMPORTANCE_DEFAULT);
		notificationManager(context).createNotificationChannel(channel);
		inited = true;
		if (debugMode) {
			Log.d(TAG, "init");
		}
	}

	/**
	 * setAlias stores the alias in this app's shared preferences and answers code 0 at once, on
	 * the calling thread; the real JPush registers the alias with its push service, so its answer
	 * comes later and can report a failure.
	 */
	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		if (!inited) {
			callback.gotResult(ERROR_NOT_INITED, alias, null);
			return;
		}
		context.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit().putString("alias", alias).apply();
		callback.gotResult(0, alias, null);
	}

	public static void addLocalNotification(Context context, final JPushLocalNotification notification) {
		final Context app = context.getApplicationContext();
		final long id = notification.getNotificationId();
		removeLocalNotification(app, id);
		Runnable show = new Runnable() {
			@Override
			public void run() {
				pending.remove(id);
				notificationManager(app).notify((int) id, new Notification.Builder(app, CHANNEL_ID)
						.setSmallIcon(android.R.drawable.ic_dialog_info)
						.setContentTitle(notification.getTitle())
						.setContentText(notification.getContent()).build());
			}
		};
		pending.put(id, show);
		handler.postDelayed(show, Math.max(0, notification.getBroadcastTime() - System.currentTimeMillis()));
	}

	public static void removeLocalNotification(Context context, long id) {
		handler.removeCallbacks(pending.remove(id));
		notificationManager(context).cancel((int) id);
	}

	public static void clearLocalNotifications(Context context) {
		for (Runnable show : pending.values()) {
			handler.removeCallbacks(show);
		}
		pending.clear();
		notificationManager(context).cancelAll();
	}

	private static NotificationManager notificationManager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}

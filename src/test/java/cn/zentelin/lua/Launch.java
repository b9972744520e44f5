package cn.zentelin.lua;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: plays the device and the game's Lua side. It launches AppActivity with the manifest's
 * launcher intent, then makes the calls given in -Dlua ("name arg;name;...") on the engine's GL
 * thread, as Lua does, and prints what the player would see. -Dbattery=N sends the sticky battery
 * broadcast first.
 * Run: mvn -q test -Dtest=Launch -Dlua='getBattery 1;setClipboardContent  hi '
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	/** Lets the SDK's threads post their answers, then runs the main looper. */
	static void runLoopers() throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		AppActivity activity = Robolectric.buildActivity(AppActivity.class, launcher).setup().get();
		runLoopers();
		String battery = System.getProperty("battery");
		if (battery != null) {
			app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
					.putExtra("level", Integer.parseInt(battery)).putExtra("scale", 100));
		}
		for (String call : System.getProperty("lua", "").split(";")) {
			if (call.isBlank()) {
				continue;
			}
			int space = call.indexOf(' ');
			String name = space < 0 ? call : call.substring(0, space);
			String arg = space < 0 ? "" : call.substring(space + 1);
			for (Method method : AppActivity.class.getMethods()) {
				if (method.getName().equals(name)) {
					Class<?>[] types = method.getParameterTypes();
					System.out.println("lua -> " + call);
					Object[] args = types.length == 0 ? new Object[0]
							: new Object[] { types[0] == int.class ? Integer.parseInt(arg.trim()) : arg };
					activity.runOnGLThread(() -> {
						try {
							method.invoke(null, args);
						} catch (ReflectiveOperationException e) {
							e.printStackTrace();
						}
					});
				}
			}
			int toasts = ShadowToast.shownToastCount();
			runLoopers();
			if (ShadowToast.shownToastCount() > toasts) {
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			}
		}
		System.out.println("latest toast: " + ShadowToast.getTextOfLatestToast());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("dialog: " + (dialog == null ? null : shadowOf(dialog).getMessage()));
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		System.out.println("clipboard: " + clipboard.getText());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (StatusBarNotification posted : notifications.getActiveNotifications()) {
			System.out.println("notification " + posted.getId() + ": "
					+ posted.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
					+ posted.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
		}
	}
}

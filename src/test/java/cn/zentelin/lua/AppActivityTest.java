package cn.zentelin.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	/**
	 * Role JSON with the six keys; roleSubmitsTheSixValues drops STRING_ZONE_NAME from it to check
	 * the missing-key path.
	 */
	private static final String ROLE = "{\"STRING_ROLE_ID\":\"r1\",\"STRING_ROLE_NAME\":\"Ann\",\"LONG_ROLE_LEVEL\":3,"
			+ "\"LONG_ROLE_CTIME\":99,\"STRING_ZONE_ID\":\"z1\",\"STRING_ZONE_NAME\":\"East\"}";
	private static final String PAY = "{\"CALLBACK_INFO\":\"c\",\"NOTIFY_URL\":\"u\",\"AMOUNT\":\"6\",\"CP_ORDER_ID\":\"o1\","
			+ "\"ACCOUNT_ID\":\"a1\",\"SIGN_TYPE\":\"MD5\",\"SIGN\":\"s\"}";

	/**
	 * Set by launch() or directly by a test; close() destroys it after each test, so its GL thread
	 * is quit and it does not linger into the next test.
	 */
	private ActivityController<AppActivity> controller;

	private AppActivity launch() throws InterruptedException {
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		// setup() only posts the SDK's init answer, so without this the inited flag would still be
		// false when checked.
		Launch.runLoopers();
		return controller.get();
	}

	@After
	public void close() {
		if (controller != null) {
			controller.destroy();
		}
	}

	/**
	 * Joins the messages logged under one tag, one per line and in log order; the tests compare
	 * whole strings, so both the order and the count of bridge calls matter.
	 */
	private static String logs(String tag) {
		StringBuilder text = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			text.append(item.msg).append('\n');
		}
		return text.toString();
	}

	/** Calls as the game's Lua does, on the engine's GL thread, and waits for the call to return. */
	private void onGLThread(Runnable call) throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// runOnGLThread only posts the call; waiting on the latch makes it finish before the test
		// goes on, and it runs on the thread named GLThread that the bridge log records.
		controller.get().runOnGLThread(() -> {
			call.run();
			done.countDown();
		});
		done.await();
	}

	private static ConnectivityManager connectivityManager() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private static StatusBarNotification[] notifications() {
		return ((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications();
	}

	/**
	 * Advances the main looper's clock and runs the delayed posts that fall due, such as
	 * notifications scheduled 60 s ahead, with no real waiting.
	 */
	private static void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void launchInitsTheSdkInLandscape() throws Exception {
		AppActivity activity = launch();
		assertTrue(activity.inited);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
		assertEquals("cn.zentelin.aligames", activity.getPackageName());
	}

	@Test
	public void offlineLaunchAsksForSettingsAndInitsOnTheResult() throws Exception {
		// Kept so the test can put the network back before the settings screen returns.
		NetworkInfo online = connectivityManager().getActiveNetworkInfo();
		shadowOf(connectivityManager()).setActiveNetworkInfo(null);
		AppActivity activity = launch();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络未连接,请设置网络", shadowOf(dialog).getMessage());
		assertFalse(activity.inited);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Launch.runLoopers();
		IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_SETTINGS, settings.intent.getAction());
		shadowOf(connectivityManager()).setActiveNetworkInfo(online);
		// RESULT_CANCELED is enough; once the network is back, the returning result is expected to
		// lead to init.
		shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		Launch.runLoopers();
		assertTrue(activity.inited);
	}

	@Test
	public void failedInitInitsAgain() throws Exception {
		AppActivity activity = launch();
		activity.inited = false;
		UCGameSdk.defaultSdk().initSdk(activity, new SDKParams());
		Launch.runLoopers();
		idleFor(5);
		assertTrue(activity.inited);
	}

	@Test
	public void loginGivesLuaTheSidOrAnError() throws Exception {
		// Only create() and no runLoopers, so the SDK's init answer has not been delivered yet;
		// login(5) is expected to release its Lua function without passing it any value.
		controller = Robolectric.buildActivity(AppActivity.class).create();
		onGLThread(() -> AppActivity.login(5));
		Launch.runLoopers();
		assertEquals("lua function 5 released on GLThread\n", logs(Cocos2dxLuaJavaBridge.TAG));
		onGLThread(() -> AppActivity.login(7));
		Launch.runLoopers();
		// After the loopers run, login(7) gets a fresh sid, a UUID of hex digits and dashes, and
		// is then released.
		assertTrue(logs(Cocos2dxLuaJavaBridge.TAG).matches("lua function 5 released on GLThread\n"
				+ "lua function 7 <- \\{\"sid\":\"[-0-9a-f]+\"\\} on GLThread\nlua function 7 released on GLThread\n"));
		shadowOf(connectivityManager()).setActiveNetworkInfo(null);
		onGLThread(() -> AppActivity.login(8));
		Launch.runLoopers();
		assertEquals("网络未连接,登录失败", ShadowToast.getTextOfLatestToast());
		assertTrue(logs(Cocos2dxLuaJavaBridge.TAG).endsWith("lua function 8 <- {\"error\":1} on GLThread\nlua function 8 released on GLThread\n"));
	}

	@Test
	public void logoutSucceedsOnlyWhenLoggedIn() throws Exception {
		launch();
		AppActivity.login(1);
		Launch.runLoopers();
		AppActivity.logout();
		Launch.runLoopers();
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		AppActivity.logout();
		Launch.runLoopers();
		assertEquals("退出失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exitCancelsOrLeavesForTheHomeScreen() throws Exception {
		AppActivity activity = launch();
		AppActivity.exit();
		Launch.runLoopers();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Launch.runLoopers();
		assertEquals("继续游戏", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		AppActivity.exit();
		Launch.runLoopers();
		// Positive answers event 15; the activity is expected to finish and start the home screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Launch.runLoopers();
		assertTrue(activity.isFinishing());
		assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void roleSubmitsTheSixValues() throws Exception {
		launch();
		AppActivity.role(ROLE);
		Launch.runLoopers();
		String submitted = logs("UCGameSdk");
		for (String value : new String[] { "roleId=r1", "roleName=Ann", "roleLevel=3", "roleCTime=99", "zoneId=z1", "zoneName=East" }) {
			assertTrue(value, submitted.contains(value));
		}
		// With zone name missing, nothing more may reach the SDK log, and the missing key is
		// expected in a log under the doPay tag.
		AppActivity.role(ROLE.replace(",\"STRING_ZONE_NAME\":\"East\"", ""));
		Launch.runLoopers();
		assertEquals(submitted, logs("UCGameSdk"));
		assertTrue(logs("doPay").contains("STRING_ZONE_NAME"));
	}

	@Test
	public void payEndsClosedAndBadJsonPaysNothing() throws Exception {
		launch();
		AppActivity.doPay(PAY);
		Launch.runLoopers();
		assertEquals("支付关闭", ShadowToast.getTextOfLatestToast());
		String paid = logs("UCGameSdk");
		for (String value : new String[] { "callbackInfo=c", "notifyUrl=u", "amount=6", "cpOrderId=o1", "accountId=a1", "signType=MD5", "sign=s" }) {
			assertTrue(value, paid.contains(value));
		}
		// Without SIGN nothing is paid: the SDK log is unchanged and no second toast appears.
		AppActivity.doPay(PAY.replace(",\"SIGN\":\"s\"", ""));
		Launch.runLoopers();
		assertEquals(paid, logs("UCGameSdk"));
		assertEquals(1, ShadowToast.shownToastCount());
		assertTrue(logs("doPay").contains("SIGN"));
	}

	@Test
	public void batteryIsMinusOneUntilTheFirstBroadcast() throws Exception {
		launch();
		// Before any battery broadcast the expected value is -1.
		onGLThread(() -> AppActivity.getBattery(1));
		// Sticky broadcast with level 45 of scale 50, expected as a percentage: 45 * 100 / 50 =
		// 90.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
		Launch.runLoopers();
		onGLThread(() -> AppActivity.getBattery(2));
		assertEquals("lua function 1 <- -1 on GLThread\nlua function 1 released on GLThread\n"
				+ "lua function 2 <- 90 on GLThread\nlua function 2 released on GLThread\n", logs(Cocos2dxLuaJavaBridge.TAG));
	}

	@Test
	public void clipboardHoldsTheTrimmedText() throws Exception {
		AppActivity activity = launch();
		// Called off the GL thread; " hi " is expected on the clipboard trimmed to "hi".
		AppActivity.setClipboardContent(" hi ");
		assertEquals("hi", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
	}

	@Test
	public void aliasIsSet() throws Exception {
		launch();
		AppActivity.setAlias("p1");
		assertTrue(logs("JPush").contains("Set tag and alias success"));
	}

	@Test
	public void localNotificationShowsAfterItsTimeout() throws Exception {
		launch();
		// An empty title is expected to become the game's own title. The timeout is in seconds,
		// and the third JSON is cut short, so it must post nothing and log a JPush error.
		AppActivity.addLocalNotification("{\"id\":3,\"title\":\"\",\"content\":\"Fleet ready\",\"timeout\":\"60\"}");
		AppActivity.addLocalNotification("{\"id\":4,\"title\":\"Port\",\"content\":\"Docked\",\"timeout\":\"60\"}");
		AppActivity.addLocalNotification("{\"id\":5,");
		idleFor(59);
		assertEquals(0, notifications().length);
		// At 59 s nothing is due; 2 s more passes the 60 s mark, so exactly the two valid
		// notifications appear.
		idleFor(2);
		assertEquals(2, notifications().length);
		for (StatusBarNotification posted : notifications()) {
			Bundle extras = posted.getNotification().extras;
			assertEquals(posted.getId() == 3 ? "海战指挥官 Fleet ready" : "Port Docked",
					extras.getCharSequence(Notification.EXTRA_TITLE) + " " + extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		assertTrue(logs("JPush").contains("JPush Error:"));
	}

	@Test
	public void removedAndClearedNotificationsNeverShow() throws Exception {
		launch();
		// Ids 5 and 6 fall due at 1 s and 7 at 10 s; removing "5" before it falls due leaves only
		// 6 shown at 2 s.
		AppActivity.addLocalNotification("{\"id\":5,\"title\":\"a\",\"content\":\"a\",\"timeout\":\"1\"}");
		AppActivity.addLocalNotification("{\"id\":6,\"title\":\"b\",\"content\":\"b\",\"timeout\":\"1\"}");
		AppActivity.addLocalNotification("{\"id\":7,\"title\":\"c\",\"content\":\"c\",\"timeout\":\"10\"}");
		AppActivity.removeLocalNotification("5");
		idleFor(2);
		assertEquals(1, notifications().length);
		assertEquals(6, notifications()[0].getId());
		// Clearing cancels the shown 6 and the still-pending 7, so none remain even after 10 s.
		AppActivity.clearLocalNotifications();
		idleFor(10);
		assertEquals(0, notifications().length);
	}

	@Test
	public void destroyUnregistersTheReceiver() throws Exception {
		// Not stored in controller, so close() does not destroy it a second time. With its
		// receiver gone from the SDK's list, the closed-pay event reaches no one and no toast is
		// shown.
		Robolectric.buildActivity(AppActivity.class).setup().destroy();
		AppActivity.doPay(PAY);
		Launch.runLoopers();
		assertNull(ShadowToast.getLatestToast());
	}
}

package com.unity3d.player;

import static com.unity3d.player.UnityHost.awaitUnityMessage;
import static com.unity3d.player.UnityHost.fireNextAlarm;
import static com.unity3d.player.UnityHost.openPurchaseActivity;
import static com.unity3d.player.UnityHost.phoneWithBrowserOnly;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.dalsalix.billing.ParanoidBillingManager;
import com.dalsalix.demigodwar.google.ParanoidPushManager;

import net.talveren.unitywebview.MyWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import pushUrl.ParanoidUrlManager;

import stubs.BillingServer;
import stubs.PlayBillingService;

/**
 * Does Unity's part: Android launches the game screen, then a Unity script calls the plug-in's
 * entry points with the values of the system properties below, and what comes back is printed.
 * Started by README's command; the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	@Test
	public void run() throws Exception {
		// Log lines, Unity messages among them, go to standard output.
		ShadowLog.stream = System.out;

		// Android's launcher starts the activity that the manifest names for MAIN/LAUNCHER.
		String packageName = RuntimeEnvironment.getApplication().getPackageName();
		// Null if the manifest names no MAIN/LAUNCHER activity, and the lines below then fail.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName);
		Activity game = Robolectric.buildActivity(UnityPlayerNativeActivity.class, launch).setup().get();
		System.out.println("launched " + launch.getComponent().getClassName() + ", content view "
				+ ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0).getClass().getName()
				+ ", UnityPlayer.currentActivity is it: " + (UnityPlayer.currentActivity == game));

		// Billing: Google Play and the billing server are stand-ins (stubs/).
		String key = System.getProperty("billing.key", "");
		PlayBillingService play = new PlayBillingService(game);
		play.addItem("gem_pack", "Gems", "$0.99", "A pack of gems");
		play.install(game.getApplication());
		// An empty billing.key means no encryption: the server gets null, the plug-in "".
		BillingServer server = new BillingServer(key.isEmpty() ? null : key);
		ParanoidBillingManager billing = new ParanoidBillingManager();
		billing.UnityInit(server.url(), key, "true");
		// Messages are counted from 1 in the order they were logged.
		System.out.println("UnityInit answered " + awaitUnityMessage(1));
		billing.UnityBuyItem(System.getProperty("billing.member", "1001"), System.getProperty("billing.sku", "gem_pack"));
		// The user backs out of Play's purchase screen.
		Activity purchase = openPurchaseActivity();
		Intent screen = shadowOf(purchase).getNextStartedActivity();
		System.out.println("Play's purchase screen for " + screen.getStringExtra("sku") + ", order " + screen.getStringExtra("developerPayload"));
		// Cancels rather than pays, since only tests call pay(). The answer is Err 1 for result
		// code 0.
		shadowOf(purchase).callOnActivityResult(1001, Activity.RESULT_CANCELED, null);
		System.out.println("UnityBuyItem answered " + awaitUnityMessage(2));
		server.stop();

		// Local notifications: one alarm fires, a second is removed.
		ParanoidPushManager push = new ParanoidPushManager();
		// Set explicitly so the notification below is posted whatever an earlier setting left.
		push.SetNotificationEnabled("true");
		push.AddAlarm(1, 60000, System.getProperty("push.title", "<b>Energy</b> is full"), System.getProperty("push.desc", "Come back and play"));
		Notification notification = fireNextAlarm(game).get(0);
		System.out.println("notification posted: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
				+ " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
		// Alarm 1 was removed when it fired, so after alarm 2 is removed the count printed is 0.
		push.AddAlarm(2, 60000, "second", "removed");
		push.RemoveAlarm(2);
		System.out.println("alarms left after RemoveAlarm: "
				+ shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());

		// A link, on a phone without the Facebook app and with a browser.
		String url = System.getProperty("link.url", "https://example.com/event?id=3");
		phoneWithBrowserOnly(url);
		new ParanoidUrlManager().SendUrl(url);
		System.out.println("link opened: VIEW " + shadowOf(game).getNextStartedActivity().getDataString());

		// The Unity web view plug-in makes its view and the user presses a key.
		new MyWebView(game).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}
}

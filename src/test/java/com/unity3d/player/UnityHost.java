package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.dalsalix.iab.IABHelperActivity;

import java.util.List;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part for the example and the tests: runs Android's main looper while the plug-in's
 * background work finishes, and starts the activities that Android would start.
 */
public final class UnityHost {
	/**
	 * Every await shares this limit, so a missing answer fails a test after 10 seconds.
	 */
	private static final long TIMEOUT_MS = 10000;

	private UnityHost() {
	}

	// Idles the main looper until found gives a value, for at most TIMEOUT_MS.
	public static <T> T await(Supplier<T> found) throws InterruptedException {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (System.currentTimeMillis() < end) {
			// Work posted to the main thread runs only while the looper is idled. Without this,
			// results delivered there never arrive.
			shadowOf(Looper.getMainLooper()).idle();
			T value = found.get();
			if (value != null) {
				return value;
			}
			// Lets background threads move on between polls.
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	// The n-th message (from 1) that Unity has received, as JSON.
	public static JSONObject awaitUnityMessage(int n) throws Exception {
		// n counts every message logged under the Unity tag since the test began.
		String message = await(() -> {
			List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
			return logs.size() >= n ? logs.get(n - 1).msg : null;
		});
		// The log line is GameObject.method({...}), and the JSON starts at the first '{'.
		// "Obj.OnInit({"Err":0})" gives {"Err":0}.
		return new JSONObject(message.substring(message.indexOf('{')));
	}

	public static Intent awaitStartedActivity() throws InterruptedException {
		// getNextStartedActivity removes the intent, so each start is handed out once.
		return await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	// Android starts the IABHelperActivity that the plug-in asked for.
	public static IABHelperActivity openPurchaseActivity() throws InterruptedException {
		return Robolectric.buildActivity(IABHelperActivity.class, awaitStartedActivity()).setup().get();
	}

	// The next alarm goes off and Android delivers its broadcast; returns the notifications posted.
	public static List<Notification> fireNextAlarm(Context context) throws Exception {
		// Sends the alarm's PendingIntent without waiting for its time. getNextScheduledAlarm also
		// removes the alarm, and fails when none is scheduled.
		shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
		// The broadcast is delivered on the main looper, so it must be idled before notifications
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	// A phone without the Facebook app, whose browser views url.
	public static void phoneWithBrowserOnly(String url) {
		// With checkActivities(true), startActivity fails for intents that no activity resolves,
		// so only the browser can take url.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "com.example.browser.View";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
	}
}

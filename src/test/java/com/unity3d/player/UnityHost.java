package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
	private static final long TIMEOUT_MS = 10000;

	private UnityHost() {
	}

	// Idles the main looper until found gives a value, for at most TIMEOUT_MS.
	public static <T> T await(Supplier<T> found) throws InterruptedException {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = found.get();
			if (value != null) {
				return value;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	// The n-th message (from 1) that Unity has received, as JSON.
	public static JSONObject awaitUnityMessage(int n) throws Exception {
		String message = await(() -> {
			List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
			return logs.size() >= n ? logs.get(n - 1).msg : null;
		});
		return new JSONObject(message.substring(message.indexOf('{')));
	}

	public static Intent awaitStartedActivity() throws InterruptedException {
		return await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	// Android starts the IABHelperActivity that the plug-in asked for.
	public static IABHelperActivity openPurchaseActivity() throws InterruptedException {
		return Robolectric.buildActivity(IABHelperActivity.class, awaitStartedActivity()).setup().get();
	}
}

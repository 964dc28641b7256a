package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Does Unity's part: Android launches the game screen, then a Unity script calls the plug-in's
 * entry points with the values of the system properties below, and what comes back is printed.
 * Started by README's command; the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;

		// Android's launcher starts the activity that the manifest names for MAIN/LAUNCHER.
		String packageName = RuntimeEnvironment.getApplication().getPackageName();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName);
		Activity game = Robolectric.buildActivity(UnityPlayerNativeActivity.class, launch).setup().get();
		System.out.println("launched " + launch.getComponent().getClassName() + ", content view "
				+ ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0).getClass().getName()
				+ ", UnityPlayer.currentActivity is it: " + (UnityPlayer.currentActivity == game));
	}
}

package com.unity3d.player;

import static com.unity3d.player.UnityHost.awaitUnityMessage;
import static com.unity3d.player.UnityHost.openPurchaseActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.dalsalix.billing.ParanoidBillingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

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
		ShadowLog.stream = System.out;

		// Android's launcher starts the activity that the manifest names for MAIN/LAUNCHER.
		String packageName = RuntimeEnvironment.getApplication().getPackageName();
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
		BillingServer server = new BillingServer(key.isEmpty() ? null : key);
		ParanoidBillingManager billing = new ParanoidBillingManager();
		billing.UnityInit(server.url(), key, "true");
		System.out.println("UnityInit answered " + awaitUnityMessage(1));
		billing.UnityBuyItem(System.getProperty("billing.member", "1001"), System.getProperty("billing.sku", "gem_pack"));
		// The user backs out of Play's purchase screen.
		Activity purchase = openPurchaseActivity();
		Intent screen = shadowOf(purchase).getNextStartedActivity();
		System.out.println("Play's purchase screen for " + screen.getStringExtra("sku") + ", order " + screen.getStringExtra("developerPayload"));
		shadowOf(purchase).callOnActivityResult(1001, Activity.RESULT_CANCELED, null);
		System.out.println("UnityBuyItem answered " + awaitUnityMessage(2));
		server.stop();
	}
}

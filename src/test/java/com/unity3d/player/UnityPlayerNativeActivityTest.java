/*
 * Checks that launching UnityPlayerNativeActivity makes a UnityPlayer the first child of the
 * content view and leaves the static UnityPlayer.currentActivity pointing at that activity.
 */
package com.unity3d.player;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerNativeActivityTest {
	@Test
	public void launchShowsTheUnityPlayer() {
		UnityPlayerNativeActivity activity = Robolectric.setupActivity(UnityPlayerNativeActivity.class);

		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof UnityPlayer);
		// The field is static, so it holds the activity of the last player built.
		assertSame(activity, UnityPlayer.currentActivity);
	}
}

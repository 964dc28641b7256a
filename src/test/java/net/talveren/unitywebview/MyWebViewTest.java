/*
 * Checks that MyWebView logs a dispatched key event under the "WebView" tag; the expected 1
 * matches KeyEvent.ACTION_UP, not KEYCODE_ENTER (66).
 */
package net.talveren.unitywebview;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import com.unity3d.player.UnityPlayerNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MyWebViewTest {
	@Test
	public void keyEventsAreLogged() {
		MyWebView webView = new MyWebView(Robolectric.setupActivity(UnityPlayerNativeActivity.class));

		webView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));

		// Reads the first WebView log entry, so this event must be the first one logged.
		assertEquals("##### KeyEvent: 1", ShadowLog.getLogsForTag("WebView").get(0).msg);
	}
}

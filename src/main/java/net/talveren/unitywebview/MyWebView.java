/*
 * WebView built from an Activity that logs each dispatched key event's action code, then passes
 * the event on to normal WebView handling.
 */
package net.talveren.unitywebview;

import android.app.Activity;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;

public class MyWebView extends WebView {
    public MyWebView(Activity activity) {
        super(activity);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The action is 0 for key down and 1 for key up.
        Log.d("WebView", "##### KeyEvent: " + event.getAction());

        return super.dispatchKeyEvent(event);
    }
}

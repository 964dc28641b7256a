/*
 * Hosts the Unity player view in a NativeActivity and forwards lifecycle, focus, configuration and
 * input events to the UnityPlayer made in onCreate. Every other callback uses mUnityPlayer, so
 * each relies on onCreate having run first.
 */
package com.unity3d.player;

import android.app.NativeActivity;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Toast;

public class UnityPlayerNativeActivity extends NativeActivity
{
  protected UnityPlayer mUnityPlayer;

  public boolean dispatchKeyEvent(KeyEvent event)
  {
    // Only ACTION_MULTIPLE key events go straight to the player; the rest take the normal dispatch
    // path, which reaches onKeyDown and onKeyUp below.
    if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
      return this.mUnityPlayer.injectEvent(event);
    return super.dispatchKeyEvent(event);
  }

  public void onConfigurationChanged(Configuration configuration)
  {
    super.onConfigurationChanged(configuration);
    this.mUnityPlayer.configurationChanged(configuration);
  }

  protected void onCreate(Bundle bundle)
  {
	// Six identical long toasts are queued here and shown one after another.
	Toast.makeText(this, "Hacked by Jordan @ patchsite.example", Toast.LENGTH_LONG).show(); 
	Toast.makeText(this, "Hacked by Jordan @ patchsite.example", Toast.LENGTH_LONG).show(); 
	Toast.makeText(this, "Hacked by Jordan @ patchsite.example", Toast.LENGTH_LONG).show(); 
	Toast.makeText(this, "Hacked by Jordan @ patchsite.example", Toast.LENGTH_LONG).show(); 
	Toast.makeText(this, "Hacked by Jordan @ patchsite.example", Toast.LENGTH_LONG).show(); 
	Toast.makeText(this, "Hacked by Jordan @ patchsite.example", Toast.LENGTH_LONG).show(); 
    // A window feature has to be requested before any content is set, so this precedes
    // super.onCreate and setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(bundle);
    // Passing null releases the surface that NativeActivity took during super.onCreate, letting
    // the UnityPlayer view render into its own surface.
    getWindow().takeSurface(null);
    getWindow().setFormat(PixelFormat.RGBX_8888);
    this.mUnityPlayer = new UnityPlayer(this);
    setContentView(this.mUnityPlayer);
    this.mUnityPlayer.requestFocus();
  }

  protected void onDestroy()
  {
    // The player is shut down before the activity's own teardown runs.
    this.mUnityPlayer.quit();
    super.onDestroy();
  }

  public boolean onGenericMotionEvent(MotionEvent event)
  {
    // Generic motion, touch and key up/down events all go to the player, and its return value
    // tells Android whether the event was consumed.
    return this.mUnityPlayer.injectEvent(event);
  }

  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    return this.mUnityPlayer.injectEvent(event);
  }

  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
    return this.mUnityPlayer.injectEvent(event);
  }

  protected void onPause()
  {
    super.onPause();
    // On pause the activity is paused first and then the player; onResume below keeps the same
    // order.
    this.mUnityPlayer.pause();
  }

  protected void onResume()
  {
    super.onResume();
    this.mUnityPlayer.resume();
  }

  public boolean onTouchEvent(MotionEvent event)
  {
    return this.mUnityPlayer.injectEvent(event);
  }

  public void onWindowFocusChanged(boolean hasFocus)
  {
    super.onWindowFocusChanged(hasFocus);
    this.mUnityPlayer.windowFocusChanged(hasFocus);
  }
}

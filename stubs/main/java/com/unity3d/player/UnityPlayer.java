/*
 * Stand-in for Unity's player (com.unity3d.player.UnityPlayer), which the Unity engine supplies
 * at run time and which is not available here. It holds only the members that the plug-in calls:
 * the player view, the current activity and the message bridge to Unity's scripts.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
	public static Activity currentActivity;

	public UnityPlayer(Activity activity) {
		super(activity);
		currentActivity = activity;
		setFocusable(true);
	}

	// Unity delivers the message to the named method of the named GameObject; here it is logged.
	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
	}

	// The engine takes every input event it is handed.
	public boolean injectEvent(InputEvent event) {
		return true;
	}

	public void configurationChanged(Configuration configuration) {
	}

	/**
	 * Empty here; in Unity's player these act on the engine.
	 */
	public void pause() {
	}

	public void resume() {
	}

	public void quit() {
	}

	public void windowFocusChanged(boolean hasFocus) {
	}
}

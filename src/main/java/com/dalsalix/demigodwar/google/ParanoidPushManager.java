/*
 * Schedules and cancels local notification alarms, always using UnityPlayer.currentActivity as the
 * context. An alarm is identified by the PendingIntent request code, so the id given to AddAlarm
 * must be passed to RemoveAlarm to cancel it. The enable flag goes into a JVM system property that
 * AlarmReceiver reads when an alarm fires.
 */
package com.dalsalix.demigodwar.google;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

public class ParanoidPushManager {

	/**
	 * Passing "false" disables notifications; any other string enables them.
	 */
	public void SetNotificationEnabled(String b){
		System.setProperty("NOTIFICATION_ENABLED", b);
	}

	// current epoch + milliSecond (add alarm)
	public void AddAlarm(int id, int mSecond, String title, String desc) {
		Intent intent = new Intent(UnityPlayer.currentActivity, AlarmReceiver.class);
		intent.putExtra("Title", title);
		intent.putExtra("Desc", desc);
		// With FLAG_UPDATE_CURRENT, re-adding the same id replaces the extras, and
		// AlarmManager.set with a matching PendingIntent replaces the earlier alarm.
		PendingIntent sender = PendingIntent.getBroadcast(UnityPlayer.currentActivity, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
 		
 		AlarmManager am = (AlarmManager)UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
 		// The trigger is wall-clock now plus mSecond milliseconds, so 60000 fires about a minute
 		// later; an int caps the delay at about 24.8 days.
 		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + mSecond, sender);
	}
	
	public void RemoveAlarm(int requestCode) {
		Intent intent = new Intent(UnityPlayer.currentActivity, AlarmReceiver.class);
		// Extras play no part in intent matching, so this intent with the same request code
		// matches the one built in AddAlarm, and cancel removes that alarm.
		PendingIntent sender = PendingIntent.getBroadcast(UnityPlayer.currentActivity, requestCode, intent, 0);
 		
 		AlarmManager am = (AlarmManager)UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
 		am.cancel(sender);
		
	}
}

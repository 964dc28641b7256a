/*
 * Receives the alarm broadcasts scheduled by ParanoidPushManager.AddAlarm and turns their Title
 * and Desc extras into a status-bar notification that opens the Unity activity when tapped. The
 * NOTIFICATION_ENABLED system property, set through ParanoidPushManager.SetNotificationEnabled, is
 * checked before anything is built.
 */
package com.dalsalix.demigodwar.google;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.unity3d.player.UnityPlayerNativeActivity;

public class AlarmReceiver extends BroadcastReceiver {
	
	@Override
    public void onReceive(Context context, Intent intent) {
		// Only the string "false", in any case, suppresses the notification; an unset property or
		// any other value lets it show.
		if("false".equalsIgnoreCase(System.getProperty("NOTIFICATION_ENABLED"))) return;
		// These extra keys must match the ones AddAlarm puts on the alarm intent.
		String title = intent.getStringExtra("Title");
		String message = intent.getStringExtra("Desc");
		
		NotificationManager mNM = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Resources res = context.getResources();
	
		// create PendingIntent for notification
		Intent i = new Intent(context, UnityPlayerNativeActivity.class);
		// Request code 0 and flags 0 mean every notification shares one PendingIntent that opens
		// the same activity.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i, 0);
		
		Notification notification = new NotificationCompat.Builder(context.getApplicationContext())
			.setContentTitle(Html.fromHtml(title))
			.setContentText(Html.fromHtml(message))
			.setColor(0xFFEC6C00)
			.setSmallIcon(res.getIdentifier("icon_72", "drawable", context.getPackageName()))
			.setLargeIcon(BitmapFactory.decodeResource(res, res.getIdentifier("pushicon", "drawable", context.getPackageName())))
			.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
			.setAutoCancel(true)
			.setTicker(Html.fromHtml(title))
			.setContentIntent(contentIntent)
			.build();
			
		// The fixed id 0 makes each new alarm notification replace the one already shown instead
		// of stacking.
		mNM.notify(0, notification);
    }

}

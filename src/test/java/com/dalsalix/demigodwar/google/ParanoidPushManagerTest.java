/*
 * Tests ParanoidPushManager's local notifications under Robolectric: each test schedules an alarm,
 * then fireNextAlarm sends that alarm's PendingIntent, idles the main looper and returns the
 * notifications posted. tearDown clears the NOTIFICATION_ENABLED system property, which is
 * JVM-wide and would otherwise outlive the test.
 */
package com.dalsalix.demigodwar.google;

import static com.unity3d.player.UnityHost.fireNextAlarm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;

import com.unity3d.player.UnityPlayerNativeActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ParanoidPushManagerTest {
	private UnityPlayerNativeActivity game;
	private final ParanoidPushManager push = new ParanoidPushManager();

	@Before
	public void setUp() {
		game = Robolectric.setupActivity(UnityPlayerNativeActivity.class);
	}

	@After
	public void tearDown() {
		System.clearProperty("NOTIFICATION_ENABLED");
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
	}

	@Test
	public void firedAlarmPostsTheNotification() throws Exception {
		// Taken before AddAlarm, so a trigger 60000 ms after the call is at least now + 60000.
		long now = System.currentTimeMillis();
		// Puts markup in the title and an entity in the text; the test expects the tags stripped
		// and &amp; shown as &.
		push.AddAlarm(7, 60000, "<b>Energy</b> is full", "Come back &amp; play");
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertTrue(alarm.triggerAtTime >= now + 60000);

		List<Notification> posted = fireNextAlarm(game);
		assertEquals(1, posted.size());
		Notification notification = posted.get(0);
		assertEquals("Energy is full", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Come back & play", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		int icon = game.getResources().getIdentifier("icon_72", "drawable", game.getPackageName());
		// A zero id would mean there is no icon_72 drawable, which would make the next check
		// meaningless.
		assertTrue(icon != 0);
		assertEquals(icon, notification.getSmallIcon().getResId());
		assertNotNull(notification.getLargeIcon());
		// Tapping the notification opens the game activity.
		assertEquals(UnityPlayerNativeActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void addingTheSameAlarmAgainShowsTheNewText() throws Exception {
		push.AddAlarm(7, 60000, "old title", "old desc");
		// Uses id 7 again; the alarm that fires must show the second call's texts.
		push.AddAlarm(7, 60000, "new title", "new desc");

		Notification notification = fireNextAlarm(game).get(0);
		assertEquals("new title", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("new desc", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void removeAlarmCancelsIt() {
		push.AddAlarm(7, 60000, "title", "desc");
		push.RemoveAlarm(7);

		// Null means no alarm remains scheduled at all.
		assertNull(alarms().peekNextScheduledAlarm());
	}

	@Test
	public void disabledNotificationsPostNothing() throws Exception {
		// A capital-F "False" must still turn posting off.
		push.SetNotificationEnabled("False");
		push.AddAlarm(7, 60000, "title", "desc");

		// The alarm still fires, but nothing is posted.
		assertTrue(fireNextAlarm(game).isEmpty());
	}
}

/*
 * Tests the reminders posted when HorseRide's alarms fire. @Before launches the activity so that
 * both alarms are scheduled. fire() triggers each alarm whose intent carries the given action and
 * idles the main looper. The tests then read the posted notifications from the shadow
 * NotificationManager.
 */
package com.jalvemex.horsesracegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** Jobs 8 to 10: the reminders that HorseRide's alarms post, and their cancelling. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	/**
	 * Alarms and notifications are read through the application's system services, because the
	 * tests keep no activity reference.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private ShadowAlarmManager alarms;
	private ShadowNotificationManager notifications;

	@Before
	public void launch() {
		Robolectric.buildActivity(HorseRide.class).setup();
		alarms = shadowOf(app.getSystemService(AlarmManager.class));
		notifications = shadowOf(app.getSystemService(NotificationManager.class));
	}

	@Test
	public void dailyAlarmPostsReminderThatOpensTheGame() {
		fire("myaction");
		// The notification is looked up by the receiver's WELCOME_NOTIFICATION id. A tap must
		// start HorseRide itself.
		Notification posted = notifications.getNotification(Receiver1.WELCOME_NOTIFICATION);
		assertEquals("Unlock new levels riding the Horse!", posted.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(app.getString(R.string.app_name), posted.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(HorseRide.class.getName(), shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void weeklyAlarmPostsReminderThatOpensTheStorePage() {
		fire("myaction2");
		Notification posted = notifications.getNotification(Receiver2.WELCOME_NOTIFICATION);
		assertEquals("Beat your last record in the Horse Race!", posted.extras.getString(Notification.EXTRA_TITLE));
		Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, tap.getAction());
		assertEquals("https://play.google.com/store/apps/developer?id=Example+Studio", tap.getDataString());
	}

	/**
	 * Both reminders use id 1, so posting the weekly one after the daily one leaves a single
	 * notification holding the later title.
	 */
	@Test
	public void laterReminderReplacesTheEarlierOne() {
		fire("myaction");
		fire("myaction2");
		assertEquals(1, notifications.size());
		assertEquals("Beat your last record in the Horse Race!",
				notifications.getNotification(1).extras.getString(Notification.EXTRA_TITLE));
	}

	/**
	 * Each LoopAlarm reacts only to its own action; given the other one, it must post nothing.
	 */
	@Test
	public void receiverIgnoresAnotherAction() {
		new LoopAlarm1().onReceive(app, new Intent("myaction2"));
		new LoopAlarm2().onReceive(app, new Intent("myaction"));
		assertEquals(0, notifications.size());
	}

	/**
	 * A period of 0 removes the alarm for that class instead of scheduling one: two alarms drop to
	 * one and then to none. A null text removes notification 1 instead of posting it.
	 */
	@Test
	public void zeroPeriodAndNullTextOnlyCancel() {
		Receiver1.alarm(app, 0, LoopAlarm1.class);
		assertEquals(1, alarms.getScheduledAlarms().size());
		Receiver2.alarm(app, 0, LoopAlarm2.class);
		assertEquals(0, alarms.getScheduledAlarms().size());

		fire("myaction2");
		Receiver2.onText(app, 1, null, R.drawable.ic_launcher, 0);
		assertNull(notifications.getNotification(1));
	}

	/**
	 * Matches alarms by the action of the intent saved in their PendingIntent. It then idles,
	 * because the receivers' work may be posted to the main looper.
	 */
	private void fire(String action) {
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (shadowOf(alarm.operation).getSavedIntent().getAction().equals(action)) {
				alarms.fireAlarm(alarm);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}

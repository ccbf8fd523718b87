/*
 * Schedules the daily reminder alarm and posts or cancels notifications for it. alarm registers a
 * repeating RTC_WAKEUP broadcast with action "myaction" to the given receiver class, which
 * LoopAlarm1 answers by calling onText. Tapping that notification opens HorseRide in a new task.
 */
package com.jalvemex.horsesracegame;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Receiver1 {
    
	// Notification Manager Constants
	public static final long NOTIFICATION_PERIOD  = AlarmManager.INTERVAL_DAY;
	/**
	 * Used as the notification id; Receiver2 uses the same id, so whichever posts later replaces
	 * the other's notification while it is still shown.
	 */
	public static final int  WELCOME_NOTIFICATION = 1;
    
    // Schedule an alarm event for the specified class
	public static void alarm(Context ctx, long renew_time, Class<?> cls ) {
		
		Log.i( "Receiver", "alarm "+ renew_time );
		
		// Send Intent to be invoked at specified time
		Intent intent = new Intent( ctx, cls );
		intent.setAction("myaction");
		
		// The same component, action and request code give back the same PendingIntent, so the
		// cancel below removes an alarm set by an earlier call before it is set again.
		PendingIntent sender = PendingIntent.getBroadcast( ctx, 0, intent, 0 );
		AlarmManager am = (AlarmManager)ctx.getSystemService( Context.ALARM_SERVICE );
		// cancel selected PendingIntent
		am.cancel( sender );
		// A period of zero or less only cancels; NOTIFICATION_PERIOD here is 86,400,000 ms, one
		// day.
		if( renew_time > 0 ) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
				String dateString = "2015-03-25 18:00:00";
				Date startTime = sdf.parse(dateString);
				am.setRepeating(AlarmManager.RTC_WAKEUP, 
						startTime.getTime(), renew_time, sender);
			} catch(ParseException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	/**
	 * A null text cancels notification id type instead of posting one. Only WELCOME_NOTIFICATION
	 * gets a tap action, with the text as title, the app name as body, and default sound,
	 * vibration and lights.
	 */
	public static void onText( Context ctx, int type, String text, int iconResId, long base ) {
	
		if( ctx==null ) return;
		NotificationManager mNotificationMgr = 
				(NotificationManager)ctx.getSystemService( Context.NOTIFICATION_SERVICE );
		if( text != null ) {
			Notification notification = new Notification( R.drawable.ic_launcher, text, 0 );
	        notification.icon = iconResId;
			if(type == WELCOME_NOTIFICATION) {
				PendingIntent contentIntent = 
						PendingIntent.getActivity(ctx, 0, createIntent( ctx, HorseRide.class) , PendingIntent.FLAG_CANCEL_CURRENT);
				notification.setLatestEventInfo( ctx, text, ctx.getString(R.string.app_name), contentIntent );
				notification.defaults |= Notification.DEFAULT_ALL;
			}
			mNotificationMgr.notify( type, notification );
		} else {
			mNotificationMgr.cancel( type );
		}
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK lets the activity start from a notification, outside any existing
	 * activity task.
	 */
	static Intent createIntent( Context ctx, Class<?> cls ) {
		 Intent startActivity = new Intent();
		 startActivity.setClass( ctx, cls );
		 startActivity.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		 return startActivity;
	}

}

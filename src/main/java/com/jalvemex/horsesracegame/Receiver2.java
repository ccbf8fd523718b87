/*
 * Weekly counterpart of Receiver1: alarm schedules a repeating broadcast with action "myaction2",
 * which LoopAlarm2 answers by calling onText. Its notification tap opens the developer page URL in
 * a viewer app instead of the game.
 */
package com.jalvemex.horsesracegame;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Receiver2{
	
	// Notification Manager Constant
		public static final long NOTIFICATION_PERIOD = 604800000;// 24*60*60*1000*7
		
		/**
		 * Same id as Receiver1's, so the two reminders share one notification slot and the later
		 * one replaces the earlier.
		 */
		public static final int WELCOME_NOTIFICATION = 1;
	
		public static void alarm( Context ctx, long renew_time, Class<?> cls){
		
			Log.i( "Receiver", "alarm "+ renew_time );
		
			//Send Intent to be invoked at a specified time
			Intent intent = new Intent(ctx, cls);
			intent.setAction("myaction2");
		
			// This intent differs from Receiver1's by component and action, so the two alarms get
			// separate PendingIntents even though both use request code 0.
			PendingIntent sender = PendingIntent.getBroadcast( ctx, 0, intent, 0);
			AlarmManager am = (AlarmManager)ctx.getSystemService( Context.ALARM_SERVICE );
			//Cancel selected PendingIntent
			am.cancel(sender);
			// With NOTIFICATION_PERIOD the interval is 604,800,000 ms, seven days; zero or less
			// leaves the alarm cancelled.
			if( renew_time > 0 ){
				try{
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
					String dateString = "2015-03-25 18:00:00";
					Date startTime = sdf.parse(dateString);
					am.setRepeating(AlarmManager.RTC_WAKEUP,
							startTime.getTime(), renew_time, sender);
				} catch(ParseException e2){
					e2.printStackTrace();
				}
			}
		}
	
		/**
		 * Works like Receiver1.onText: a null text cancels id type; otherwise a notification is
		 * posted, and only WELCOME_NOTIFICATION gets the tap action from createIntent.
		 */
		public static void onText( Context ctx, int type, String text, int iconResId, long base){
			if( ctx == null ) return;
			NotificationManager mNotificationMgr = (NotificationManager)ctx.getSystemService( Context.NOTIFICATION_SERVICE);
			if( text != null ){
				Notification notification = new Notification(R.drawable.ic_launcher, text, 0 );
				notification.icon = iconResId;
				if( type == WELCOME_NOTIFICATION) {
					PendingIntent contentIntent = 
				PendingIntent.getActivity(ctx, 0, createIntent( ctx, HorseRide.class), PendingIntent.FLAG_CANCEL_CURRENT);
					notification.setLatestEventInfo(ctx, text, ctx.getString(R.string.app_name), contentIntent);
					notification.defaults  |= Notification.DEFAULT_ALL;
				}
			mNotificationMgr.notify( type, notification );
			} else {
				mNotificationMgr.cancel( type );
			}
		}
	
		/**
		 * Returns an ACTION_VIEW intent for the developer page URL built from strDeveloper; the
		 * PendingIntent in onText launches it when the notification is tapped.
		 */
		static Intent createIntent( Context ctx, Class<?> cls ){
			
			String strDeveloper = "Example+Studio";
			String strBody = String.format("https://play.google.com/store/apps/developer?id=%s", strDeveloper);
	        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
	                .parse(strBody));
			
	        return browserIntent;
		}		
}

/*
 * Receives the daily alarm broadcast and, only for action "myaction" set by Receiver1.alarm, posts
 * the level-unlock reminder notification.
 */
package com.jalvemex.horsesracegame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LoopAlarm1 extends BroadcastReceiver {
	
	private static String notificationText = "Unlock new levels riding the Horse!";

	@Override
	public void onReceive(Context context, Intent intent) {
		
		if( intent.getAction().equals("myaction") ) {
					
			Receiver1.onText(context, Receiver1.WELCOME_NOTIFICATION, notificationText, R.drawable.ic_launcher, 0);
		}	
	}
}

/*
 * Receives the weekly alarm broadcast and, only for action "myaction2" set by Receiver2.alarm,
 * posts the record-beating reminder notification.
 */
package com.jalvemex.horsesracegame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LoopAlarm2 extends BroadcastReceiver {

	private static String notificationText = "Beat your last record in the Horse Race!";
	
	@Override
	public void onReceive(Context context, Intent intent){
		
		if ( intent.getAction().equals("myaction2") ){
			
			Receiver2.onText(context, Receiver2.WELCOME_NOTIFICATION, notificationText, R.drawable.ic_launcher, 0);
			
		}
	}
}

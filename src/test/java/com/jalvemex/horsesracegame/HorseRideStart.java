/*
 * Launches HorseRide under Robolectric and prints its view tree and scheduled alarms. It then
 * reads the comma-separated words of the "play" system property in order, and for each word runs
 * one action through play() and prints what is now visible through show(). The toasts field
 * carries over between show() calls, so each new toast is printed once. Each show() first idles
 * the main looper, so that work posted by an action has run before anything is read.
 */
package com.jalvemex.horsesracegame;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Robolectric hosts HorseRide as a phone would, and each word of -Dplay is one thing the
 * player or the game's C++ half does; after each, it prints what the player would now see.
 *   mvn -q test -Dtest=HorseRideStart -Dplay=back,no,success,ok,ad,more,rate,save:src/main/res/drawable/ic_launcher.png,alarms
 */
@RunWith(RobolectricTestRunner.class)
public class HorseRideStart {

	/**
	 * Set once in start() and read by play() and show(), which call HorseRide's static entries
	 * without passing it.
	 */
	private HorseRide activity;
	private ShadowAlarmManager alarms;
	/**
	 * Count of toasts already printed, so that show() reports a toast only when the count has
	 * grown.
	 */
	private int toasts = 0;

	@Test
	public void start() throws Exception {
		// Sends android.util.Log output to stdout, so the app's own log lines appear among the
		// printed states.
		ShadowLog.stream = System.out;
		// setup() takes the activity through create, start, resume and visible, so the views have
		// been measured and the sizes printed below are not zero.
		activity = Robolectric.buildActivity(HorseRide.class).setup().get();
		alarms = shadowOf(activity.getSystemService(AlarmManager.class));
		printViews(activity.findViewById(android.R.id.content), "");
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			System.out.println("alarm " + shadowOf(alarm.operation).getSavedIntent().getAction() + ", first "
					+ new Date(alarm.getTriggerAtMs()) + ", every " + alarm.getIntervalMs() + " ms");
		}
		// With no property, "".split(",") yields one empty word, which prints "unknown word " and
		// then the current state.
		for (String word : System.getProperty("play", "").split(",")) {
			System.out.println("> " + word);
			play(word);
			show();
		}
	}

	private void play(String word) throws Exception {
		// Read before the action runs; only the yes/no/ok branch uses it.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (word.equals("back")) {
			activity.onBackPressed();
		} else if (word.equals("yes") || word.equals("no") || word.equals("ok")) {
			// Only the positive and negative buttons are tried, and the word is matched against
			// the button text without regard to case. For example, "ok" clicks a button labelled
			// "OK".
			for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
				// With no dialog, or a dismissed one, button stays null and the loop ends at the
				// "no button" message.
				Button button = dialog == null || !dialog.isShowing() ? null : dialog.getButton(which);
				if (button != null && button.getText().toString().equalsIgnoreCase(word)) {
					button.performClick();
					// Returns after the first match, so at most one button is clicked per word.
					return;
				}
			}
			System.out.println("no button " + word + " is showing");
		} else if (word.equals("success")) {
			HorseRide.onSuccess();
		} else if (word.equals("ad")) {
			HorseRide.onAd();
		} else if (word.equals("more")) {
			HorseRide.showMoreApps();
		} else if (word.equals("rate")) {
			HorseRide.showRate();
		} else if (word.startsWith("save:")) {
			// Drops the five characters of "save:", so
			// "save:src/main/res/drawable/ic_launcher.png" gives that path, and processFile
			// receives the name ic_launcher.png.
			File image = new File(word.substring(5));
			// A path that does not exist is not copied, but processFile still gets its name, which
			// plays the failed-save case.
			if (image.exists()) {
				// The image goes into the app's files directory because processFile is given only
				// a bare file name; HorseRideTest writes its screenshot to the same place.
				Files.copy(image.toPath(), new File(activity.getFilesDir(), image.getName()).toPath(),
						StandardCopyOption.REPLACE_EXISTING);
			}
			HorseRide.processFile(image.getName());
		} else if (word.equals("alarms")) {
			// Fires every scheduled alarm and shows the state after each one, so the effect of
			// each reminder is printed separately.
			for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
				System.out.println("alarm " + shadowOf(alarm.operation).getSavedIntent().getAction() + " fires");
				alarms.fireAlarm(alarm);
				show();
			}
		} else {
			System.out.println("unknown word " + word);
		}
	}

	private void show() {
		// Runs everything posted to the main looper, including dialogs, toasts and ad callbacks
		// that the entries post instead of running at once.
		shadowOf(Looper.getMainLooper()).idle();
		// The latest dialog stays reachable after it is dismissed, hence the isShowing check.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
		}
		// getNextStartedActivity removes each intent it returns, so every started activity is
		// printed once.
		for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null;) {
			System.out.println("activity started: " + describe(started));
		}
		// Only the latest toast's text is printed, even if several appeared since the last show().
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		// Lists all active notifications, so a notification that stays posted is printed again
		// after each later word.
		for (StatusBarNotification posted : activity.getSystemService(NotificationManager.class).getActiveNotifications()) {
			System.out.println("notification " + posted.getId() + ": " + posted.getNotification().extras.get("android.title")
					+ " / " + posted.getNotification().extras.get("android.text") + ", a tap opens "
					+ describe(shadowOf(posted.getNotification().contentIntent).getSavedIntent()));
		}
		// listFiles returns null while the app's external folder does not exist, which the loop
		// condition allows for.
		File[] saved = new File(Environment.getExternalStorageDirectory(), activity.getPackageName()).listFiles();
		for (int i = 0; saved != null && i < saved.length; i++) {
			System.out.println("file " + saved[i].getName() + ", " + saved[i].length() + " bytes");
		}
	}

	/**
	 * Link intents such as store pages print their action and URI; explicit intents print the
	 * target class name.
	 */
	private static String describe(Intent intent) {
		return intent.getData() != null ? intent.getAction() + " " + intent.getData() : intent.getComponent().getClassName();
	}

	/**
	 * Prints each view's class and laid-out size, and indents children two more spaces per level
	 * of nesting.
	 */
	private static void printViews(View view, String indent) {
		System.out.println(indent + view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight());
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			printViews(((ViewGroup) view).getChildAt(i), indent + "  ");
		}
	}
}

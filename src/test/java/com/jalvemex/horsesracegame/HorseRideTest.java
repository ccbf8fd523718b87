/*
 * Checks HorseRide's launch and its static entry points. The @Before method builds a fresh
 * activity for every test, because the static entries take no activity argument. Most tests call
 * one entry and then idle the main looper, since the results are posted there. They then assert on
 * the latest dialog, the next started intent, the latest toast, log lines, or files on external
 * storage.
 */
package com.jalvemex.horsesracegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 1 to 7: HorseRide as Android launches it, and the static entries as the C++ half calls them. */
@RunWith(RobolectricTestRunner.class)
public class HorseRideTest {

	private HorseRide activity;

	@Before
	public void launch() {
		activity = Robolectric.buildActivity(HorseRide.class).setup().get();
	}

	/**
	 * Child 0 of the content view is the game view. Its EGL config chooser, a private
	 * GLSurfaceView field read by reflection, must ask for 8 bits per colour channel including
	 * alpha and a 16-bit depth buffer.
	 */
	@Test
	public void launchShowsGameViewAndBannerOverBlackStripAndSetsBothAlarms() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		Object chooser = ReflectionHelpers.getField(content.getChildAt(0), "mEGLConfigChooser");
		assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
		for (String size : new String[] { "mRedSize", "mGreenSize", "mBlueSize", "mAlphaSize" }) {
			assertEquals(8, (int) ReflectionHelpers.getField(chooser, size));
		}
		assertEquals(16, (int) ReflectionHelpers.getField(chooser, "mDepthSize"));

		// Children 1 and 2 are containers holding the black strip and the banner. Both are pinned
		// to the content bottom, and the strip is 10% taller than the banner: a 50 px banner gives
		// (int)(50 * 1.1) = 55 px.
		View strip = ((ViewGroup) content.getChildAt(1)).getChildAt(0);
		View banner = ((ViewGroup) content.getChildAt(2)).getChildAt(0);
		assertTrue(banner instanceof AdView);
		assertEquals(Color.BLACK, ((ColorDrawable) strip.getBackground()).getColor());
		assertEquals((int) (banner.getHeight() * 1.1), strip.getHeight());
		assertEquals(content.getHeight(), strip.getBottom());
		assertEquals(content.getHeight(), banner.getBottom());
		// The test expects the "interstitial UnLoaded" log line to be present once the activity is
		// set up.
		assertTrue(ShadowLog.getLogsForTag("HorseRide").stream().anyMatch(l -> l.msg.equals("interstitial UnLoaded")));

		List<String> alarms = new ArrayList<>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			alarms.add(intent.getAction() + " " + intent.getComponent().getShortClassName() + " " + alarm.getIntervalMs());
		}
		// The intervals are one day (24 * 3600 * 1000 ms) for the daily reminder and seven times
		// that for the weekly one.
		assertTrue(alarms.contains("myaction .LoopAlarm1 86400000"));
		assertTrue(alarms.contains("myaction2 .LoopAlarm2 604800000"));
	}

	@Test
	public void alarmsAreSetOnTheFirstLaunchOnly() {
		Robolectric.buildActivity(HorseRide.class).setup();
		assertEquals(2, ShadowLog.getLogsForTag("Receiver").size());
	}

	/**
	 * The Android back key and the onKeyBackClicked entry must open the same exit dialog.
	 * Dismissing it with the negative button leaves a second request free to show it again.
	 */
	@Test
	public void backAndNativeBackAskToExitAndNoClosesTheDialog() {
		activity.onBackPressed();
		AlertDialog dialog = idleAndGetDialog("Exit the Game", "Are you sure?");
		assertEquals(R.drawable.ic_launcher, shadowOf(dialog).getIconId());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());

		HorseRide.onKeyBackClicked();
		idleAndGetDialog("Exit the Game", "Are you sure?");
	}

	/**
	 * The dialog must not close on an outside tap, so the positive button is the only way out
	 * shown here. Clicking it logs under the tag "aaa".
	 */
	@Test
	public void successShowsDialogThatOkClosesToGoToTheStartScreen() {
		HorseRide.onSuccess();
		AlertDialog dialog = idleAndGetDialog("Congratulations!", "You completed the mission successfully!");
		assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals("OK Button Clicked", ShadowLog.getLogsForTag("aaa").get(0).msg);
	}

	/**
	 * onAd is called twice with an idle after each. Both calls must end with "interstitial Loaded"
	 * as the last HorseRide log lines, so closing the shown ad has to load the next one.
	 */
	@Test
	public void adShowsTheLoadedInterstitialAndLoadsAFreshOneWhenClosed() {
		HorseRide.onAd();
		shadowOf(Looper.getMainLooper()).idle();
		HorseRide.onAd();
		shadowOf(Looper.getMainLooper()).idle();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("HorseRide");
		assertEquals("interstitial Loaded", logs.get(logs.size() - 2).msg);
		assertEquals("interstitial Loaded", logs.get(logs.size() - 1).msg);
	}

	@Test
	public void moreAppsOpensTheDeveloperPage() {
		HorseRide.showMoreApps();
		assertViewStarted("https://play.google.com/store/apps/developer?id=Example+Studio");
	}

	@Test
	public void rateOpensTheAppPage() {
		HorseRide.showRate();
		assertViewStarted("https://play.google.com/store/apps/details?id=com.jalvemex.horsesracegame");
	}

	/**
	 * A 30x20 red bitmap is written as shot.png into the files directory. Reading pixel (29, 19),
	 * the bottom-right corner, checks that the saved copy keeps the full size and colour. The
	 * copy's name must be "Burger-" plus 14 digits, and its path must be passed to the media
	 * scanner.
	 */
	@Test
	public void processFileSavesTheScreenshotToExternalStorage() throws Exception {
		Bitmap shot = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), "shot.png"))) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		HorseRide.processFile("shot.png");
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Image Captured, Success to save", ShadowToast.getTextOfLatestToast());
		File[] saved = new File(Environment.getExternalStorageDirectory(), activity.getPackageName()).listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().matches("Burger-\\d{14}\\.png"));
		assertEquals(Color.RED, BitmapFactory.decodeFile(saved[0].getPath()).getPixel(29, 19));
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getAbsolutePath()));
	}

	/**
	 * Calling list() on the folder without a null check requires the folder to exist, and to be
	 * empty, after a failed save.
	 */
	@Test
	public void processFileOfAMissingScreenshotSaysSaveFailed() {
		HorseRide.processFile("missing.png");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Save Failed", ShadowToast.getTextOfLatestToast());
		assertEquals(0, new File(Environment.getExternalStorageDirectory(), activity.getPackageName()).list().length);
	}

	/**
	 * Idles first because dialogs are posted to the main looper, then checks that the latest one
	 * is showing with the given title and message.
	 */
	private AlertDialog idleAndGetDialog(String title, String message) {
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(title, shadowOf(dialog).getTitle());
		assertEquals(message, shadowOf(dialog).getMessage());
		return dialog;
	}

	/**
	 * Consumes the next started intent and requires it to be ACTION_VIEW on exactly this URL.
	 */
	private void assertViewStarted(String url) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.parse(url), started.getData());
	}
}

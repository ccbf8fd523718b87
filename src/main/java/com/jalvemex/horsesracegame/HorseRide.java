/*
 * Hosts the cocos2d-x game activity and links it to Android UI. Static entry points post message
 * codes to a main-thread Handler, which opens the exit or success dialog or an interstitial ad.
 * onCreate builds that Handler, starts loading an interstitial, lays a bottom banner over a black
 * strip above the GL view, and on first launch schedules two repeating notification alarms through
 * Receiver1 and Receiver2. The static methods reach the activity through selfRef or _handler, so
 * onCreate must have run first. processFile copies a rendered image from app-private storage to a
 * PNG on external storage and reports the result with a toast.
 */
package com.jalvemex.horsesracegame;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class HorseRide extends Cocos2dxActivity{
    
    /**
     * Preferences file holding the one-time flags that record whether each notification alarm has
     * been scheduled.
     */
    private static final String PREFS_NAME = "HorseRideGamePrefsFile";
    /**
     * Set in onCreate; the static UI helpers below dereference it, so they must not be called
     * before onCreate has run.
     */
    static HorseRide selfRef = null;
    // load our shared library "cocos2dcpp"
    static {
        // Loads the native game library when the class is first initialized, before any native
        // method such as gotoStartScreen can be called.
        System.loadLibrary("cocos2dcpp");
    }

    /**
     * Created in onCreate on the main thread, so messages sent from any thread are handled there;
     * null until then.
     */
    private static Handler _handler = null;
    private static final String TAG = HorseRide.class.getSimpleName();
	/**
	 * Message codes for _handler; each one maps to one UI action in handleMessage.
	 */
	private static final int HANDLER_KEY_BACK = 1;
	private static final int HANDLER_SUCCESS = 2;
	private static final int HANDLER_AD = 3;
	
    private static final String kADMOB_UNITID = "ca-app-pub-0000000000000000/0000000000";
	
    private static final String kADMOB_INTERSTITIAL_UNITID = "ca-app-pub-0000000000000000/1111111111";
    /*	AdMob banner ad	*/
	private RelativeLayout _bottomAdLayout = null;
	/**
	 * Holds the black strip drawn behind the banner so the ad sits on a solid background.
	 */
	private RelativeLayout _blackLayout = null;

	private AdListener _bottomAdListener = new AdListener() {
		@Override
		public void onAdFailedToLoad(int errorCode) {
		}
		@Override
		public void onAdLoaded() {
			// Re-lays out the banner container once an ad arrives, so the wrap-content banner is
			// measured at its real size.
			HorseRide.this._bottomAdLayout.requestLayout();
		}
		};
    
    //interstitial ad
    private InterstitialAd interstitial;
    
    /**
     * A closed interstitial is replaced by a new one that is already loading, so the next show
     * request finds an ad ready or on its way. This field is set when the instance is built,
     * before onCreate, so createAndLoadInterstitial attaches a non-null listener.
     */
    private AdListener interstitialAdListener = new AdListener(){
    	@Override public void onAdClosed(){
    		interstitial = createAndLoadInterstitial();
    	}
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        
        selfRef = this;
        
		// Bound to the main looper because onCreate runs on the main thread, and the dialogs and
		// ads must be handled there.
		_handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what) {
				case HANDLER_KEY_BACK:
						showExitGameConfirmDialog();
					break;
				case HANDLER_SUCCESS:
					showSuccessDialog();
					break;
				case HANDLER_AD:
					HorseRide.showAd();
					break;
				}
			}
		};
        
		// Must come before showAd, which reads interstitial.
		interstitial = createAndLoadInterstitial();
		
		// The interstitial was only just requested, so it is usually still loading and this call
		// takes the branch that requests another load.
		showAd();
		_showAdBanner();
        
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        
        // Each flag lets its alarm be scheduled only on the first launch; after that the stored
        // true skips the block. commit writes the flag synchronously.
        boolean registered1 = settings.getBoolean("RegNotificationKey1", false);
        Log.e(TAG, "registered1 = " + registered1);
        if (registered1 == false){
        	Receiver1.alarm(this, Receiver1.NOTIFICATION_PERIOD, LoopAlarm1.class);
        	registered1 = true;
        	SharedPreferences.Editor editor = settings.edit();
        	editor.putBoolean("RegNotificationKey1", registered1);
        	editor.commit();
        }
        
        boolean registered2 = settings.getBoolean("RegNotificationKey2", false);
        Log.e(TAG, "registered2 = " + registered2);
        if (registered2 == false){
        	// The weekly alarm goes to LoopAlarm2 and has its own flag, so the two alarms are
        	// scheduled independently.
        	Receiver2.alarm(this, Receiver2.NOTIFICATION_PERIOD, LoopAlarm2.class);
        	registered2 = true;
        	SharedPreferences.Editor editor = settings.edit();
        	editor.putBoolean("RegNotificationKey2", registered2);
        	editor.commit();
        }
        
    }
    
    /**
     * Builds a fresh interstitial with the shared close listener and starts loading it; loading is
     * asynchronous, so the returned ad may not be ready yet.
     */
    private InterstitialAd createAndLoadInterstitial(){
    	InterstitialAd localInterstitial = new InterstitialAd(this);
    	localInterstitial.setAdUnitId(kADMOB_INTERSTITIAL_UNITID);
    	localInterstitial.setAdListener(interstitialAdListener);
    	AdRequest adRequest = new AdRequest.Builder().build();
    	localInterstitial.loadAd(adRequest);
    	return localInterstitial;
    }
    
    @Override
    public Cocos2dxGLSurfaceView onCreateView(){
    	Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// 8 bits each for red, green, blue and alpha, a 16-bit depth buffer and no stencil buffer.
		glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);

    	return glSurfaceView;
    }
    
	/**
	 * Static entry points that can be called from a non-UI thread: each only posts a message code,
	 * and the UI work happens later in handleMessage. _handler must already exist.
	 */
	public static void onKeyBackClicked() {
		Message msg = new Message();
		msg.what = HANDLER_KEY_BACK;
		_handler.sendMessage(msg);
	}
    
	public static void onSuccess(){
		Message msg = new Message();
		msg.what = HANDLER_SUCCESS;
		_handler.sendMessage(msg);
	}
	
	public static void onAd(){
		Message msg = new Message();
		msg.what = HANDLER_AD;
		_handler.sendMessage(msg);
	}
	
	/**
	 * OK hands control back to the native side through gotoStartScreen; touches outside the dialog
	 * do not dismiss it.
	 */
	private void showSuccessDialog(){
		new AlertDialog.Builder(this)
		.setTitle("Congratulations!")
		.setMessage("You completed the mission successfully!")
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { 
				Log.e("aaa", "OK Button Clicked");
				gotoStartScreen();
			}
		})
		.show()
		.setCanceledOnTouchOutside(false);

	}
	
	/**
	 * No just closes the dialog; Yes ends the whole process.
	 */
	private void showExitGameConfirmDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setIcon(R.drawable.ic_launcher)
					.setTitle("Exit the Game")
					.setMessage("Are you sure?")
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
												}
									})

					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
													 android.os.Process.killProcess(android.os.Process.myPid());
													 System.exit(1);
												 }
									 });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	 @Override
	 public void onBackPressed() {
		 Log.e("tag", "BACK PRESSED");
		 Message msg = new Message();
		 msg.what = HANDLER_KEY_BACK;
		 _handler.sendMessage(msg);
	 }
	 
	/**
	 * Runs the interstitial call on the UI thread; when the caller is already on it, runOnUiThread
	 * runs the task at once.
	 */
	public static void showAd(){
		selfRef.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				selfRef.showAdmobInterstitial();
			}
		});
	}
	
	public native void gotoStartScreen();
	
	/**
	 * Banner height in pixels plus 10%, truncated to an int, so the strip stands a little taller
	 * than the ad; a 100 px banner gives 110.
	 */
	public int blackLayoutHeight() {	
		int blackHeight = AdSize.SMART_BANNER.getHeightInPixels(this);
		Log.e(TAG, "banner's height = "+blackHeight);
		blackHeight = (int)(blackHeight*1.1);
		
		return blackHeight;
	}
	
	/**
	 * Stacks two full-screen, bottom-centered overlays above the game view: the black strip layer
	 * first, then the banner layer, whose later add and bringToFront keep it on top. Only the
	 * first call builds them; a later call just makes the banner layer visible again.
	 */
	private void _showAdBanner(){
		
		RelativeLayout adLayout = _bottomAdLayout;
		
		if (adLayout == null){
			
			RelativeLayout blackLayout = new RelativeLayout(this);
			RelativeLayout.LayoutParams blackrelLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT );
			
			this.addContentView(blackLayout, blackrelLayoutParams);
			_blackLayout = blackLayout;
			_blackLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			_blackLayout.bringToFront();
			
	        int blackLayoutHeight = blackLayoutHeight();
	        
	        Log.e(TAG, "black's height = "+blackLayoutHeight);
			
			// The view has no content, so its height comes only from the fixed blackLayoutHeight
			// value.
			View blackView = new View(this);
			
			RelativeLayout.LayoutParams blackViewParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					blackLayoutHeight);
			
			blackView.setLayoutParams(blackViewParams);
			
			blackView.setBackgroundColor(Color.BLACK);
			
			_blackLayout.addView(blackView);
			
			adLayout = new RelativeLayout(this);
			RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT );
			
			this.addContentView(adLayout, relLayoutParams);
			_bottomAdLayout = adLayout;
			_bottomAdLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			_bottomAdLayout.bringToFront();
			
			AdView bottomAdBanner = new AdView(this);
			bottomAdBanner.setAdUnitId(kADMOB_UNITID);
			bottomAdBanner.setAdSize(AdSize.SMART_BANNER);
			RelativeLayout.LayoutParams abParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);

			bottomAdBanner.setLayoutParams(abParams);
			_bottomAdLayout.addView(bottomAdBanner);

			// onAdLoaded in this listener triggers the re-layout of _bottomAdLayout once the
			// banner has an ad.
			bottomAdBanner.setAdListener(_bottomAdListener);
			bottomAdBanner.loadAd( new AdRequest.Builder().build());
		} else {
			adLayout.setVisibility(View.VISIBLE);
		}	
	}
	
	public void showAdmobInterstitial(){
		// Shows the ad if it is ready; otherwise it starts another load so a later call can show
		// it, and nothing appears on this call.
		if(interstitial.isLoaded()){
			Log.e(TAG, "interstitial Loaded");
        	interstitial.show();
		}else{
			Log.e(TAG , "interstitial UnLoaded");
        	AdRequest interstitialAdRequest = new AdRequest.Builder().build();
            interstitial.loadAd(interstitialAdRequest);
		}
	}
	
	/**
	 * Static wrapper that opens the developer page from the UI thread; showRate below does the
	 * same for the app's own store page.
	 */
	public static void showMoreApps(){
		selfRef.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				selfRef.showMore();
			}
		});
	}
	
	public void showMore(){
		String strDeveloper = "Example+Studio";
		String strBody = String.format("https://play.google.com/store/apps/developer?id=%s", strDeveloper);
        Intent browserMoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strBody));
        startActivity(browserMoreIntent);
	}
	
	public static void showRate(){
		
		selfRef.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				selfRef.showRateApp();
			}
		});

	}
	
	public void showRateApp(){
		String strAppURL = "https://play.google.com/store/apps/details?id=com.jalvemex.horsesracegame";
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
                .parse(strAppURL));
        
        startActivity(browserIntent);
	}
	
	/**
	 * Decodes imageFileName from the app's internal files directory and writes it again as a PNG
	 * in a folder named after the package on external storage.
	 */
	public static void processFile(String imageFileName){
		String packageName = getContext().getPackageName();
		String imageFilePath = getContext().getFilesDir().getPath() + "/" + imageFileName;
		Log.e(TAG, "imageFilePath = " + imageFilePath);
		
		Bitmap imageBitmap = BitmapFactory.decodeFile(imageFilePath);
		if(imageBitmap == null){
			Log.e(TAG,"imageBitmap is NULL");
		}
		
		final String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        File myDir = new File(root + String.format("/%s", packageName));
        if(!myDir.exists())
        {
            myDir.mkdirs();
        }
        // Names have one-second resolution, so two saves in the same second map to one file:
        // createNewFile then returns false, and the stream overwrites the earlier image.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
        String name = "Burger-" + timeStamp + ".png";
        final File file = new File (myDir.getAbsolutePath(), name);
    
        try
        {
            // A failure here is only logged; opening the stream below then fails as well and
            // leaves bSuccess false.
            file.createNewFile();
        } catch (IOException e1)
        {
            e1.printStackTrace();
        }
        boolean bSuccess = false;
        final String filePath = file.getAbsolutePath();
        
        try
        {
            // PNG is lossless, so the quality argument of 90 passed to compress below has no
            // effect.
            FileOutputStream filestream = new FileOutputStream(file);
            
            if(imageBitmap == null)
            {
                Log.e(TAG,"imageBitmap is NULL");
                filestream.close();
            }
            // If decoding failed, the stream is closed above and this throws a NullPointerException.
            // The outer catch handles it and the save is reported as failed.
            imageBitmap.compress(Bitmap.CompressFormat.PNG, 90, filestream);

            try
            {
                filestream.flush();
                filestream.close();
                
                // Set only after flush and close both succeed; any earlier exception leaves it
                // false.
                bSuccess = true;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
        }
 
        // processFile may run off the UI thread, so the toasts are posted to it. The media scan
        // makes the new file appear in the gallery. A failed save removes the file it created.
        if(bSuccess){
            selfRef.runOnUiThread(new Runnable() {
    			public void run() {
    				Toast.makeText(selfRef , "Image Captured, Success to save", Toast.LENGTH_LONG).show();
					MediaScannerConnection.scanFile(selfRef,
				                new String[] { filePath }, null,
				                new MediaScannerConnection.OnScanCompletedListener() {
				                    public void onScanCompleted(String path, Uri uri) {
				                    }
				            });
    			}
        	});
        }else{
            file.delete();
            selfRef.runOnUiThread(new Runnable() {
    			public void run() {
    				Toast.makeText(selfRef , "Save Failed", Toast.LENGTH_LONG).show();
    			}
        	});
        }
	}
}

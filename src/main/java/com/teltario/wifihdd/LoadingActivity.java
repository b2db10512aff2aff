/*
 * Splash screen that shows a frame animation, checks whether Wi-Fi is connected, waits three
 * seconds on a background thread, then opens either the tutorial or the main page. onCreate picks
 * the animation for the current orientation, reads the optional "reload" extra and passes the
 * Wi-Fi result to WifiConnectionChecker, which later calls goToMainPage. goToMainPage reads and
 * rewrites a private "userTutorialStatus" file to choose the target, forwards "wifiConnected" and
 * "reload" as extras, and finishes this activity.
 */
package com.teltario.wifihdd;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.teltario.wifihdd.Utilities.AppUtility;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

import org.apache.jackrabbit.webdav.MultiStatusResponse;

/**
 * 
 * Loading Activity that will check whether wifi is connected or not. 
 *
 * 
 */

public class LoadingActivity extends Activity {
	int availableHostIndex = 0;

	/**
	 * Starts as true, so if the status file cannot be read, goToMainPage sends the user to the
	 * tutorial.
	 */
	public boolean tutorialStatus = true;
	Handler handler;
	MultiStatusResponse[] responses = null;
	ImageView imgView;
	boolean isreload = false;
	AlertDialog alertDialog1;
	AlertDialog alertDialog2;
	boolean result = false;
	AnimationDrawable frameAnimation = null;

	public LoadingActivity() {
		handler = new Handler();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);     
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		imgView = (ImageView)findViewById(R.id.img_loading);
		AppUtility.isTablet = AppUtility.isTablet(this);
		setOrientationChanged(getResources().getConfiguration().orientation,
				AppUtility.isTablet);
		Log.i("LoadingActivity", "setOrientationChanged");
		try {
			// getBooleanExtra returns false when the extra is absent, and the catch also forces
			// false if reading the intent throws.
			isreload = getIntent().getBooleanExtra("reload", false);
			Log.i("LoadingActivity", "isreload");
		} catch (Exception e) {
			isreload = false;
		}
		Log.i("LoadingActivity", "isReload end");
		// Only the Wi-Fi state is passed on. The three-second wait happens either way, so the
		// splash lasts the same time whether or not Wi-Fi is up.
		if(checkConnect()){
			WifiConnectionChecker(true);
		}else{
			Log.i("LoadingActivity", "checkConnect false");	
			WifiConnectionChecker(false);
		}
		
	}

	private void setOrientationChanged(int orientation, boolean istablet) {

		// Picks the landscape or portrait launch drawable. Both must be animation drawables,
		// because the background is cast to AnimationDrawable below.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE
				) {
			imgView.setBackgroundResource(R.drawable.launch_land);
		} else {
			imgView.setBackgroundResource(R.drawable.launch_port);
		}
		if (frameAnimation == null) {
			frameAnimation = (AnimationDrawable) imgView.getBackground();
			frameAnimation.start();
		} else {

			// Stops the previous drawable's animation before taking the new background, so after a
			// rotation only the newly set drawable runs.
			frameAnimation.stop();
			frameAnimation = (AnimationDrawable) imgView.getBackground();
			frameAnimation.start();
		}
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
		// When the configuration change is delivered here instead of recreating the activity, the
		// background is swapped in place and onCreate, with its splash timer, does not run again.
		setOrientationChanged(newConfig.orientation, AppUtility.isTablet);
		super.onConfigurationChanged(newConfig);

	}
	/**
	 * 
	 * check whether wifi connection available or not
	 * 
	 * @return true if wifi is connected
	 */
	public boolean checkConnect(){
		ConnectivityManager connManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		return mWifi.isConnected();
	}


	/**
	 * 
	 *  WiFiConnectionChecker waits 3 seconds on a background thread, then goes to the next page.
	 * 
	 * @param status
	 * @hide
	 * 
	 */
	public void WifiConnectionChecker(final boolean status){
		Log.i("LoadingActivity", "webDavAvailabilityChecker");
		Thread thread = new Thread(new Runnable()  {
			public void run() {
				try {
					// The sleep fixes the splash time at 3000 ms. If it is interrupted, the stack
					// trace is printed and goToMainPage still runs at once.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Log.i("LoadingActivity", "webDavAvailabilityChecker before goToMainPage()");
				goToMainPage(status);
			}
		});
		thread.start();
	}
	
	/**
	 * 
	 * After wifi checker, determine where the page will go.
	 * 
	 * @param wifiStatus status of wifi
	 * @hide
	 * 
	 */
	private void goToMainPage(boolean wifiStatus){
		Intent intent;

		frameAnimation.stop();
	    
		try {
			BufferedReader inputReader = new BufferedReader(new InputStreamReader(openFileInput("userTutorialStatus")));
			String inputString;
			StringBuffer stringBuffer = new StringBuffer();                
			while ((inputString = inputReader.readLine()) != null) {
				stringBuffer.append(inputString + "\n");
			}
			// Lines are joined and trimmed, so "1" followed by a newline still counts as 1. Any
			// other content, such as "0", turns the tutorial off.
			final String data = stringBuffer.toString().trim();
			if(data.equals("1"))
			{
				tutorialStatus = true;
			}
			else
			{
				tutorialStatus = false;
				Log.i("LoadingActivity", "Loading Tutorial Success : "+result+" data : "+data);
			}
			// After a successful read the file is overwritten with "0", so the next launch goes
			// straight to the main page unless something writes "1" again.
			FileOutputStream outputStream = openFileOutput("userTutorialStatus", MODE_PRIVATE);
			outputStream.write("0".getBytes());
			outputStream.close();
		} catch (Exception e) {
			Log.i("LoadingActivity", "Loading Tutorial Fail :"+e.toString());
		}

		// Both targets get the same two extras. LoadingTutorial copies its extras on to
		// MainPageActivity, so the main page receives them either way.
		if(tutorialStatus){
			intent = new Intent(this, LoadingTutorial.class);
			intent.putExtra("wifiConnected", wifiStatus);
			intent.putExtra("reload", isreload);
			startActivity(intent);

		}else{
			intent = new Intent(this, MainPageActivity.class);
			intent.putExtra("wifiConnected", wifiStatus);
			intent.putExtra("reload", isreload);
			startActivity(intent);
		}
		this.overridePendingTransition(R.animator.set_rotate_x_in,
				R.animator.set_rotate_x_out);
		finish();  
		System.gc();
	}

}

package com.teltario.wifihdd.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.teltario.wifihdd.MediaPlayerActivity;
import com.teltario.wifihdd.customViews.CustomMiniPlayback;

public class CallDurationReceiver extends BroadcastReceiver {

	static long start_time;
	static long end_time;
	/**
	 * Static so the value survives between broadcasts, even if each one reaches a new receiver
	 * instance.
	 */
	static boolean pausedByCall=false;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equalsIgnoreCase("android.intent.action.PHONE_STATE")) {
			// Set pausedByCall only when audio was actually playing, so returning to IDLE never starts
			// playback the user had paused.
			if (intent.getStringExtra("state").equals(TelephonyManager.EXTRA_STATE_RINGING)&&CustomMiniPlayback.mMediaPlayer!=null){
				if(CustomMiniPlayback.mMediaPlayer.isPlaying()){
					pausedByCall=true;
					MediaPlayerActivity.pauseMediaPlayer();
				}
			}
			if (intent.getStringExtra("state").equals(TelephonyManager.EXTRA_STATE_IDLE)) {
				end_time = System.currentTimeMillis();
				// resume playback only if it was paused by the incoming call
				if(pausedByCall){
					MediaPlayerActivity.playMediaPlayer();
					pausedByCall=false;
				}
			}
			if (intent.getStringExtra("state").equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
				start_time = System.currentTimeMillis();
			}
		}
	}
}

/*
 * Full-screen video player that plays the item it was opened with, then walks through a sorted
 * playlist of nearby videos. onCreate reads the "url", "currentPath" and "isInWebDav" extras,
 * builds the playlist with initShowingVideoArray, starts playback and pauses the mini music
 * player. When a video ends, the completion listener waits three seconds and calls
 * playVideoFunction, which plays the next openable entry or finishes. An error flag set by the
 * error listener makes the next advance finish instead, and leaving the screen always finishes the
 * activity.
 */
package com.teltario.wifihdd;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import com.teltario.wifihdd.Utilities.BaseUtility;
import com.teltario.wifihdd.Utilities.FileUtility;
import com.teltario.wifihdd.Utilities.ItemComparator;
import com.teltario.wifihdd.controller.FileManager;
import com.teltario.wifihdd.customViews.CustomMiniPlayback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class VideoViewActivity extends Activity {

	VideoView myVideoView;
	String currUrl, currentPath;
	FileManager mFileManager;
	ArrayList<HashMap<String, String>> showingVideoArray;
	MediaController mediaController;
	/**
	 * SHOW_ALL and SHOW_VIDEO are compared with MainPageActivity.SHOW_MODE to choose where the
	 * playlist comes from.
	 */
	int SHOW_ALL = 1;
	AudioManager audio;
	int currentVolume;
	int SHOW_VIDEO = 2;
	
	/**
	 * Index of the playing entry in showingVideoArray. It stays 0 if the starting URL is not found
	 * in the list.
	 */
	int currPos;
	boolean isInWebDav;

	boolean errorStatus = false;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_player);

		// Retrieve the intent of the clicked item.
		Bundle bundle = getIntent().getExtras();
		currUrl = bundle.getString("url");
		currentPath = bundle.getString("currentPath");
		isInWebDav = bundle.getBoolean("isInWebDav");

		mediaController = new MediaController(this);
		
		initShowingVideoArray();
		myVideoView = (VideoView) findViewById(R.id.video_view);
			// Remote URLs, anything starting with "http" including "https", go through
			// BaseUtility.encodePath before parsing. Local paths are parsed as given.
			if (currUrl.startsWith("http")) {
				myVideoView.setVideoURI(Uri.parse(BaseUtility
						.encodePath(currUrl)));
			} else {
				myVideoView.setVideoURI(Uri.parse(currUrl));
			}
			mediaController.setAnchorView(myVideoView);
			myVideoView.setMediaController(mediaController);
			myVideoView.requestFocus();

		MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning false leaves the error to VideoView's default handling. The flag makes
				// the next playVideoFunction call finish instead of advancing.
				errorStatus = true;
				return false;
			}
		};
		myVideoView.setOnErrorListener(errorListener);
		
		/**
		 * Skip to the next video
		 */
		myVideoView
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						// The 3000 ms delay is posted to the view's message queue, so
						// playVideoFunction runs on the UI thread.
						myVideoView.postDelayed(new Runnable() {
							@Override
							public void run() {
								playVideoFunction();
							}
						}, 3000);	
					}
				});
		myVideoView.start();
		
		/**pause music**/
		if (CustomMiniPlayback.mMediaPlayer != null){ 
			CustomMiniPlayback.pauseMediaPlayer();
		}
		
	}
	/**
	 * Advances to the next entry and recurses past files canOpenFile rejects. With one item or at
	 * the last item it finishes. After an error it only finishes.
	 */
	private void playVideoFunction(){
		// Example: with 5 entries and currPos 3, it moves to 4 and plays that entry. At currPos 4
		// the bound fails and the activity finishes.
		if(showingVideoArray.size() > 1 && currPos < showingVideoArray.size()-1){
			if(errorStatus){
				finish();
				return;
			}
			// currPos grows before the canOpenFile check, so each recursive call tests the next
			// entry, and the size check above ends the recursion.
			currPos ++;
			String fileName = showingVideoArray.get(currPos).get(FileUtility.kFileName);
			if (FileUtility.canOpenFile(fileName)) {
				myVideoView.stopPlayback();
				String url = showingVideoArray.get(currPos).get(FileUtility.kFileURL);
				myVideoView.setVideoURI(Uri.parse(url.startsWith("http") ? BaseUtility.encodePath(url) : url));
				myVideoView.start();
			}else{
				playVideoFunction();
			}
			
		}else{
			finish();
		}
	}
	/**
	 * put showing list into showingVideoArray
	 */
	private void initShowingVideoArray() {
		showingVideoArray = new ArrayList<HashMap<String, String>>();
		errorStatus = false;
		if (MainPageActivity.SHOW_MODE == SHOW_ALL) {
			// The folder listing runs on a worker thread, so onCreate starts playback without
			// waiting. The list and currPos are replaced from that thread and read by
			// playVideoFunction after a video ends.
			Thread addInArrayThread = new Thread(new Runnable() {
				@Override
				public void run() {
					mFileManager = FileUtility.getFileList(currentPath,
							new ArrayList<String>(),
							isInWebDav);
					Log.i("VideoViewActivity", "showingVideoArray : "
							+ showingVideoArray.toString() + "\n FileManager: "
							+ mFileManager);
					showingVideoArray = mFileManager.videoArray;
					/**Sort the video list**/
					Collections.sort(showingVideoArray, new ItemComparator(
							FileUtility.kSortType, FileUtility.kSortOrder));
					/**find the position of the current video in the list**/
					for (int i = 0; i < showingVideoArray.size(); i++) {
						if (showingVideoArray.get(i).get(FileUtility.kFileURL)
								.equalsIgnoreCase(currUrl)) {
							currPos = i;

							break;
						}
					}
				}
			});
			addInArrayThread.start();
			
		} else if (MainPageActivity.SHOW_MODE == SHOW_VIDEO) {
			
			// Keeps only the first videoCounter * 50 entries of the global video list, or all of
			// them if there are fewer. With videoCounter 2, 130 videos give 100 entries and 70
			// videos give 70.
			if (FileUtility.allFileManager.allVideoArray.size() >= FileUtility.allFileManager.videoCounter * 50) {
				showingVideoArray.addAll(FileUtility.allFileManager.allVideoArray.subList(0, FileUtility.allFileManager.videoCounter * 50));
			} else {
				showingVideoArray.addAll(FileUtility.allFileManager.allVideoArray.subList(0, FileUtility.allFileManager.allVideoArray.size()));
			}
			/** Sort the video list **/
			Collections.sort(showingVideoArray, new ItemComparator(
					FileUtility.kSortType, FileUtility.kSortOrder));
			/**find the position of the current video in the list**/
			for (int i = 0; i < showingVideoArray.size(); i++) {
				if (showingVideoArray.get(i).get(FileUtility.kFileURL)
						.equalsIgnoreCase(currUrl)) {
					currPos = i;
					return;
				}
			}

		}
	}
	/**
	 * Finish while current view quit.
	 */
    @Override
    protected void onPause() {
    	// Leaving the screen ends the activity, so returning never resumes the old video.
    	finish();
        super.onPause();
    }
}

/*
 * A mini playback bar that plays a list of audio entries (maps keyed by FileUtility keys) through
 * one static MediaPlayer and one static AudioController shared with other screens. A caller hands
 * in the list with setPlayingAudioArray and starts a track with startPlayingAudio, which finds the
 * track's position and goes through playAudio. playAudio rebuilds the player and prepares it on a
 * worker thread, and the listener callbacks then drive the seek bar, the buttons and the move to
 * the next track. Track position and URL are kept both in fields and in the controller, and every
 * track change updates both. Several views are static so that the static play, pause and release
 * methods and the static timer runnables can reach them.
 */
package com.teltario.wifihdd.customViews;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teltario.wifihdd.MainPageActivity;
import com.teltario.wifihdd.MediaPlayerActivity;
import com.teltario.wifihdd.R;
import com.teltario.wifihdd.Utilities.AppUtility;
import com.teltario.wifihdd.Utilities.BaseUtility;
import com.teltario.wifihdd.Utilities.FileUtility;
import com.teltario.wifihdd.Utilities.ItemComparator;
import com.teltario.wifihdd.adapter.ListAdapter;
import com.teltario.wifihdd.controller.AudioController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;

public class CustomMiniPlayback extends RelativeLayout implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnBufferingUpdateListener {

	/**
	 * Created for each instance, but no method here reads it.
	 */
	Random mRandom = new Random();

	/**
	 * State shared by every instance and by the full-screen player: the ordered track list,
	 * current position and URL, play, repeat and shuffle modes.
	 */
	public static AudioController audioController = new AudioController();
	/**
	 * Shared player. releaseMediaPlayer sets it to null, and createMediaPlayer then builds a
	 * replacement with this instance as listener.
	 */
	public static MediaPlayer mMediaPlayer = new MediaPlayer();

	Context context;

	boolean isInWebDav;

	/**
	 * Static so the static pause and play methods can check it. The last instance constructed sets
	 * it.
	 */
	static boolean isTablet = false;
	/**
	 * Static, like audioSeekBar, so the static runnables can post on it and update it. A later
	 * instance replaces these references.
	 */
	static TextView txtElapsed;
	TextView txtDuration;
	TextView txtVolume;
	TextView txtTitle;
	TextView txtAblumTitle;

	ImageButton btnNext;
	ImageButton btnHideMiniPlayback;
	static ImageButton btnShowMiniPlayback;
	ImageButton btnPrev;
	ImageButton btnShowFullScreen;
	static ImageButton btnPlayPause;
	ImageButton btnControlShuffle;
	ImageButton btnControlRepeat;

	public SeekBar volumeSeekbar;
	static SeekBar audioSeekBar;

	LinearLayout layoutPlayControl;
	LinearLayout layoutPlayLength;
	LinearLayout layoutPlayVoice;

	ListAdapter listAdapter;

	MainPageActivity mainPage;

	/**
	 * Index into playingAudioArray of the track now playing, mirrored in the controller as the
	 * current position.
	 */
	int currPos;
	String currUrl;
	/** Tracks that failed to prepare one after another since one last played. */
	int failedTracks;

	/**
	 * Views must be inflated before init looks them up by id, and init must run before
	 * initVolumeControls, which writes to txtVolume.
	 */
	public CustomMiniPlayback(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.playback_view_mini, this);

		isTablet = AppUtility.isTablet(context);
		Log.i("CustomMiniPlayback", "isTablet is : " + isTablet);
		init();
		initVolumeControls();

		setOrientationChanged(getResources().getConfiguration().orientation);
	}

	public void setMainPage(MainPageActivity m) {
		mainPage = m;
	}

	/**
	 * Besides wiring the views, resets the shared controller's repeat mode to REPEAT_ALL, so
	 * building a new bar discards any repeat mode chosen earlier.
	 */
	private void init() {

		layoutPlayControl = (LinearLayout) findViewById(R.id.layout_playback_control);
		layoutPlayLength = (LinearLayout) findViewById(R.id.layout_play_music_length);
		layoutPlayVoice = (LinearLayout) findViewById(R.id.layout_playback_progress);

		txtTitle = (TextView) findViewById(R.id.txt_play_title);
		txtAblumTitle = (TextView) findViewById(R.id.txt_play_ablum);

		txtElapsed = (TextView) findViewById(R.id.txt_music_length_current);
		txtDuration = (TextView) findViewById(R.id.txt_music_length_max);
		txtVolume = (TextView) findViewById(R.id.txt_voice_level);

		btnHideMiniPlayback = (ImageButton) findViewById(R.id.btn_play_hidden);
		btnShowFullScreen = (ImageButton) findViewById(R.id.btn_play_size_type);
		btnPlayPause = (ImageButton) findViewById(R.id.btn_play_playstop);
		btnNext = (ImageButton) findViewById(R.id.btn_play_next);
		btnPrev = (ImageButton) findViewById(R.id.btn_play_pre);
		btnControlRepeat = (ImageButton) findViewById(R.id.btn_control_repeat);
		btnControlShuffle = (ImageButton) findViewById(R.id.btn_control_shuffle);

		audioSeekBar = (SeekBar) findViewById(R.id.seekBar_music_length);
		volumeSeekbar = (SeekBar) findViewById(R.id.playback_seekBar_voice);

		btnHideMiniPlayback.setOnClickListener(this);
		audioSeekBar.setOnSeekBarChangeListener(this);

		btnNext.setOnClickListener(this);
		btnPrev.setOnClickListener(this);
		btnPlayPause.setOnClickListener(this);
		btnControlRepeat.setOnClickListener(this);
		btnControlShuffle.setOnClickListener(this);
		btnShowFullScreen.setOnClickListener(this);

		// Placeholder until setPlayingAudioArray replaces it with the controller's own list.
		playingAudioArray = new ArrayList<HashMap<String, String>>();

		audioController.repeatMode = audioController.REPEAT_ALL;
		btnControlRepeat.setImageResource(R.drawable.selector_repeat_min);
	}

	public void setButtonShowMiniPlayback(ImageButton b) {
		btnShowMiniPlayback = b;
	}

	public void setListAdapter(ListAdapter adapter) {
		listAdapter = adapter;
	}

	ArrayList<HashMap<String, String>> playingAudioArray;

	/**
	 * The list is stored in the controller and reordered there. After this call playingAudioArray
	 * refers to that same controller list.
	 */
	public void setPlayingAudioArray(ArrayList<HashMap<String, String>> array) {
		audioController.setAudioArray(array);
		setplayingAudioArrayOrder();
	}

	public ArrayList<HashMap<String, String>> getPlayingAudioArray() {
		return playingAudioArray;
	}

	/**
	 * Sorts by the current file-list sort, or shuffles, in place on the controller's list. currPos
	 * is then found again by case-insensitive URL match and stored in the controller. If no entry
	 * matches, currPos keeps its old value.
	 */
	public void setplayingAudioArrayOrder() {
		if (audioController.shuffleMode == audioController.SHUFFLE_NONE) {
			Collections.sort(audioController.getAudioArray(), new ItemComparator(FileUtility.kSortType,
					FileUtility.kSortOrder));
		} else {
			Collections.shuffle(audioController.getAudioArray());
		}

		playingAudioArray = audioController.getAudioArray();

		for (int i = 0; i < playingAudioArray.size(); i++) {
			if (playingAudioArray.get(i).get(FileUtility.kFileURL)
					.equalsIgnoreCase(audioController.getCurrentAudioUrl())) {
				currPos = i;
				audioController.setCurrentAudioPos(i);
				break;
			}
		}

		Log.i("CustomMiniPlayback", "setplayingAudioArray \n" + playingAudioArray);
	}

	/**
	 * Precondition: setPlayingAudioArray and setListAdapter have been called. If no entry matches
	 * the URL (case-insensitive), currPos keeps its previous value and that entry is played.
	 */
	public void startPlayingAudio(String audioUrl, boolean isInWebDav) {
		currUrl = audioUrl;

		for (int i = 0; i < playingAudioArray.size(); i++) {
			if (playingAudioArray.get(i).get(FileUtility.kFileURL).equalsIgnoreCase(audioUrl)) {
				currPos = i;
				break;
			}
		}
		audioController.isInWebDav = isInWebDav;
		audioController.setCurrentAudioUrl(currUrl);
		audioController.setCurrentAudioPos(currPos);
		Log.i("CustomMiniPlayback", "playingAudioArray: " + playingAudioArray + "\n Url: " + currUrl + "\n Pos: "
				+ currPos);
		// Play mode is set before the track is prepared, so the adapter refresh below can already
		// draw the list as playing.
		audioController.setPlayMode(true);

		listAdapter.notifyDataSetChanged();
		playAudio(currUrl, currPos);
	}

	/**
	 * Only acts when AppUtility.isTablet is set. It rebuilds this bar from the shared controller
	 * and player after another screen has changed them, for example after a track change there.
	 */
	public void syncWithFullPlayback() {

		if (AppUtility.isTablet) {
			playingAudioArray = audioController.getAudioArray();
			currPos = audioController.getCurrentAudioPos();
			currUrl = audioController.getCurrentAudioUrl();

			txtElapsed.postDelayed(UpdateAudioSeekBarInfo, 500);
			// Only these three listeners are attached again; the error and seek-complete listeners
			// are left as they are.
			mMediaPlayer.setOnBufferingUpdateListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnPreparedListener(this);

			txtDuration.setText(BaseUtility.minutesSeconds(mMediaPlayer.getDuration()));
			audioSeekBar.setMax(mMediaPlayer.getDuration());
			audioSeekBar.setProgress(mMediaPlayer.getCurrentPosition());
			txtElapsed.setText(BaseUtility.minutesSeconds(mMediaPlayer.getCurrentPosition()));
			txtAblumTitle.setText(playingAudioArray.get(currPos).get(FileUtility.kFileAlbum));
			txtTitle.setText(playingAudioArray.get(currPos).get(FileUtility.kFileName));

			if (audioController.repeatMode == audioController.REPEAT_NONE) {
				btnControlRepeat.setImageResource(R.drawable.selector_repeat_none_min);
			} else if (audioController.repeatMode == audioController.REPEAT_ALL) {
				btnControlRepeat.setImageResource(R.drawable.selector_repeat_min);
			} else if (audioController.repeatMode == audioController.REPEAT_ONE) {
				btnControlRepeat.setImageResource(R.drawable.selector_repeat_once_min);
			}

			if (audioController.shuffleMode == audioController.SHUFFLE_NONE) {
				btnControlShuffle.setImageResource(R.drawable.selector_shuffer_unselected_min);
			} else {
				btnControlShuffle.setImageResource(R.drawable.selector_shuffer_selected_min);
			}

			if (audioController.getPlayMode()) {
				btnPlayPause.setImageResource(R.drawable.selector_stopbtn_min);
				// Starts the one-second progress poll only while playing; otherwise the pending
				// poll is removed.
				audioSeekBar.postDelayed(sendUpdatesToUI, 1000);
			} else {
				btnPlayPause.setImageResource(R.drawable.selector_playbtn_min);
				audioSeekBar.removeCallbacks(sendUpdatesToUI);
			}
		}
	}

	// Polls until playback has started, then sets the seek bar range once
	private static Runnable UpdateAudioSeekBarInfo = new Runnable() {
		// Reads the duration only once isPlaying is true, since the duration is not usable before
		// playback starts. It checks again every 500 ms until then.
		public void run() {
			if (mMediaPlayer.isPlaying()) {
				audioSeekBar.setMax(mMediaPlayer.getDuration());
				txtElapsed.removeCallbacks(UpdateAudioSeekBarInfo);
				Log.i("CustomMiniPlayback", "removecallback UpdateAudioSeekBarInfo");
			} else {
				txtElapsed.postDelayed(this, 500);
				Log.i("CustomMiniPlayback", "post delayed UpdateAudioSeekBarInfo");
			}

		}
	};

	/**
	 * The bar's range is the music stream's own step count, so progress maps straight to a volume
	 * index.
	 */
	private void initVolumeControls() {
		try {

			volumeSeekbar = (SeekBar) findViewById(R.id.playback_seekBar_voice);
			final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

			volumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

			// Integer percentage: with max 15 and volume 7 this gives 7*100/15 = 46%.
			txtVolume.setText(String.valueOf(volumeSeekbar.getProgress() * 100 / volumeSeekbar.getMax()) + "%");

			volumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					txtVolume.setText(String.valueOf(progress * 100 / volumeSeekbar.getMax()) + "%");
					// Flags 0 changes the volume without showing the system volume UI.
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static so other screens can pause the shared player. It uses the static views of the last
	 * instance built.
	 */
	public static void pauseMediaPlayer() {
		if (mMediaPlayer != null) {
			btnPlayPause.setImageResource(R.drawable.selector_playbtn_min);
			mMediaPlayer.pause();
			Log.i("CustomMiniPlayBack", "isTablwt: " + isTablet);
			if (isTablet) {
				btnShowMiniPlayback.setVisibility(View.GONE);
			}

			// Stops the one-second progress poll, which would otherwise keep running while paused.
			audioSeekBar.removeCallbacks(sendUpdatesToUI);
			audioController.setPlayMode(false);
		}
	}

	/**
	 * Does nothing if the player is null or already playing, so a second call does not start a
	 * second progress poll.
	 */
	public static void playMediaPlayer() {
		if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
			btnPlayPause.setImageResource(R.drawable.selector_stopbtn_min);
			Log.i("CustomMiniPlayBack", "isTablwt: " + isTablet);
			if (isTablet) {
				btnShowMiniPlayback.setVisibility(View.VISIBLE);
			}
			mMediaPlayer.start();
			audioSeekBar.postDelayed(sendUpdatesToUI, 1000);
			audioController.setPlayMode(true);
		}
	}

	/**
	 * After this mMediaPlayer is null; the static pause and play methods check for null before
	 * using it.
	 */
	public static void releaseMediaPlayer() {
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
			audioSeekBar.removeCallbacks(sendUpdatesToUI);
			Log.i("MediaPlayerActivity", "release media player");
		}
	}

	/**
	 * Always replaces the player: releaseMediaPlayer leaves mMediaPlayer null, so the null check
	 * builds a fresh one with this instance as its listener.
	 */
	private void createMediaPlayer() {
		releaseMediaPlayer();

		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();

			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnErrorListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnBufferingUpdateListener(this);
			mMediaPlayer.setOnSeekCompleteListener(this);
		}
		Log.i("CustomMiniPlayback", "Create media player");
	}

	/**
	 * The currPos parameter hides the field, so the failure handler below steps on from the
	 * position passed in.
	 */
	private void playAudio(final String url, final int currPos) {
		Log.i("CustomMiniPlayBack", "PlayAudio");
		// Disabled until onPrepared enables it again, so full screen cannot open on a player that
		// is not prepared yet.
		btnShowFullScreen.setEnabled(false);

		audioSeekBar.setProgress(0);
		audioSeekBar.setSecondaryProgress(0);

		// The title and album come from the list before preparing, so an out-of-range position
		// throws here on the UI thread.
		txtElapsed.setText("00:00");
		txtDuration.setText("00:00");
		txtAblumTitle.setText(playingAudioArray.get(currPos).get(FileUtility.kFileAlbum));
		txtTitle.setText(playingAudioArray.get(currPos).get(FileUtility.kFileName));

		if (isTablet) {
			btnShowMiniPlayback.setVisibility(View.VISIBLE);
		}

		createMediaPlayer();
		mMediaPlayer.reset();
		// The worker prepares this track's own player, which a later track releases and replaces.
		final MediaPlayer player = mMediaPlayer;

		if (!mMediaPlayer.isPlaying()) {
			try {
				// WebDAV and http URLs are passed through encodePath; any other URL is used as a
				// plain local path.
				if (audioController.isInWebDav) {
					mMediaPlayer.setDataSource(BaseUtility.encodePath(url));

				} else {
					if (url.startsWith("http")) {
						mMediaPlayer.setDataSource(BaseUtility.encodePath(url));
					} else {
						mMediaPlayer.setDataSource(url);
					}
				}
			} catch (Exception e) {
			}

			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// prepare blocks until the source is ready, so it runs off the UI thread. Once it
			// returns, setupHandler starts the progress poll.
			new Thread(new Runnable() {
				public void run() {
					try {
						Log.i("ViewPlaybackActivity", "start prepare with url:" + BaseUtility.encodePath(url));
						player.prepare();
						Log.i("ViewPlaybackActivity", "end prepare");
						setupHandler();
					} catch (Exception e) {
						Log.i("CustomMiniPlayer", "PlayAudio error : " + e.toString());
						// Skip to the next track when this one cannot be prepared, unless a newer
						// track has replaced it or every track has failed in turn.
						mainPage.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A newer playAudio call has made another player current, so this
								// failure is stale and must not move playback.
								if (player != mMediaPlayer) {
									return;
								}
								// Stops once as many failures in a row as there are tracks have
								// happened. With 3 tracks all failing, the counts go 1 and 2 with
								// a skip each time, then 3 stops and resets the count to 0.
								if (++failedTracks >= playingAudioArray.size()) {
									failedTracks = 0;
									return;
								}
								int newCurrPos = currPos;
								// Wraps to the start: with 4 tracks, a failure at index 3 moves on
								// to index 0.
								if (newCurrPos == playingAudioArray.size() - 1) {
									newCurrPos = 0;
								} else {
									newCurrPos++;
								}

								currUrl = playingAudioArray.get(newCurrPos).get(FileUtility.kFileURL);

								playAudio(currUrl, newCurrPos);
								audioController.setCurrentAudioPos(newCurrPos);
								audioController.setCurrentAudioUrl(currUrl);
							}
						});

					}
				}
			}).start();
		}
	}

	/**
	 * Removing first keeps a single poll chain, so calling this again does not double the refresh
	 * rate.
	 */
	private void setupHandler() {
		audioSeekBar.removeCallbacks(sendUpdatesToUI);
		audioSeekBar.postDelayed(sendUpdatesToUI, 1000); // 1 second

	}

	/**
	 * Re-posts itself every second even while paused, and stops only when removeCallbacks is
	 * called. The seek bar and the elapsed time change only while playing.
	 */
	private static Runnable sendUpdatesToUI = new Runnable() {
		public void run() {
			// Refresh every 1 sec

			if (mMediaPlayer.isPlaying()) {
				audioSeekBar.setProgress(mMediaPlayer.getCurrentPosition());
				txtElapsed.setText(BaseUtility.minutesSeconds(mMediaPlayer.getCurrentPosition()));

			}
			audioSeekBar.postDelayed(this, 1000);
		}
	};

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.i("CustomMiniPlayback", "onPrepared, url: " + audioController.getCurrentAudioUrl());
		failedTracks = 0;
		mMediaPlayer.start();

		audioSeekBar.setMax(mMediaPlayer.getDuration());
		txtDuration.setText(BaseUtility.minutesSeconds(mMediaPlayer.getDuration()));

		btnPlayPause.setImageResource(R.drawable.selector_stopbtn_min);

		audioController.setPlayMode(true);

		// Lets the file list redraw the playing state of its rows.
		listAdapter.notifyDataSetChanged();

		btnShowFullScreen.setEnabled(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_play_size_type:
			Log.i("CustomMiniPlayback", "cur Pos : " + audioController.getCurrentAudioPos() + " cur url : "
					+ audioController.getCurrentAudioUrl());
			Intent mIntent = new Intent(context, MediaPlayerActivity.class);
			context.startActivity(mIntent);

			break;
		// Wraps backwards: with 5 tracks, previous from index 0 goes to index 4.
		case R.id.btn_play_pre:
			if (currPos == 0) {
				currPos = playingAudioArray.size() - 1;
			} else {
				currPos--;
			}

			currUrl = playingAudioArray.get(currPos).get(FileUtility.kFileURL);

			playAudio(currUrl, currPos);
			audioController.setCurrentAudioPos(currPos);
			audioController.setCurrentAudioUrl(currUrl);

			break;

		// The shared play mode decides the toggle, so a pause or play done on another screen is
		// taken into account.
		case R.id.btn_play_playstop:

			if (audioController.getPlayMode()) {
				pauseMediaPlayer();

			} else {
				playMediaPlayer();

			}
			break;

		// Wraps forwards: with 5 tracks, next from index 4 goes to index 0.
		case R.id.btn_play_next:
			if (currPos == playingAudioArray.size() - 1) {
				currPos = 0;
			} else {
				currPos++;
			}

			currUrl = playingAudioArray.get(currPos).get(FileUtility.kFileURL);

			playAudio(currUrl, currPos);
			audioController.setCurrentAudioPos(currPos);
			audioController.setCurrentAudioUrl(currUrl);

			break;

		// Cycles NONE, then ALL, then ONE, then back to NONE, with the icon updated to match.
		case R.id.btn_control_repeat:
			if (audioController.repeatMode == audioController.REPEAT_NONE) {
				audioController.repeatMode = audioController.REPEAT_ALL;

				btnControlRepeat.setImageResource(R.drawable.selector_repeat_min);
			} else if (audioController.repeatMode == audioController.REPEAT_ALL) {
				btnControlRepeat.setImageResource(R.drawable.selector_repeat_once_min);
				audioController.repeatMode = audioController.REPEAT_ONE;
			} else if (audioController.repeatMode == audioController.REPEAT_ONE) {
				btnControlRepeat.setImageResource(R.drawable.selector_repeat_none_min);
				audioController.repeatMode = audioController.REPEAT_NONE;
			}
			break;
		case R.id.btn_control_shuffle:
			// The playing entry is held before reordering so its new index can be found
			// afterwards.
			HashMap<String, String> playing = playingAudioArray.get(currPos);
			if (audioController.shuffleMode == audioController.SHUFFLE_NONE) {
				audioController.shuffleMode = audioController.SHUFFLE_ON;
				btnControlShuffle.setImageResource(R.drawable.selector_shuffer_selected_min);

				// Shuffles or sorts the controller's list in place, the same list
				// playingAudioArray refers to.
				Collections.shuffle(audioController.getAudioArray());
			} else {
				audioController.shuffleMode = audioController.SHUFFLE_NONE;
				btnControlShuffle.setImageResource(R.drawable.selector_shuffer_unselected_min);
				Collections.sort(audioController.getAudioArray(), new ItemComparator(FileUtility.kSortType,
						FileUtility.kSortOrder));
			}

			playingAudioArray = audioController.getAudioArray();
			// indexOf compares maps by their contents, so with two equal entries the first one
			// wins. The track keeps playing; only its index changes.
			currPos = playingAudioArray.indexOf(playing);
			audioController.setCurrentAudioPos(currPos);

			break;

		// Goes through the overridden setVisibility, which also shows the bottom layout again.
		case R.id.btn_play_hidden:
			setVisibility(View.GONE);
			listAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// Integer maths on a millisecond range: with max 245000 and 40% buffered, (245000/100)*40
		// = 98000. A range below 100 always gives 0.
		audioSeekBar.setSecondaryProgress((audioSeekBar.getMax() / 100) * percent);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only reacts when the user is holding the bar, so the progress poll's own setProgress
		// calls never cause a seek.
		if (seekBar.isPressed()) {

			mMediaPlayer.seekTo(seekBar.getProgress());

			txtElapsed.setText(BaseUtility.minutesSeconds(mMediaPlayer.getCurrentPosition()));

		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (audioController.repeatMode == audioController.REPEAT_ONE) {
			// Replay the same track
		} else if (audioController.repeatMode == audioController.REPEAT_ALL) {
			if (currPos == playingAudioArray.size() - 1) {
				currPos = 0;
			} else {
				currPos++;
			}
		} else if (audioController.repeatMode == audioController.REPEAT_NONE) {
			// With no repeat, the last track ends the session: the controller is cleared, both
			// bars are hidden, the list is refreshed and nothing more plays.
			if (currPos == playingAudioArray.size() - 1) {
				audioController.setCurrentAudioPos(-1);
				audioController.setCurrentAudioUrl("");
				audioController.setPlayMode(false);
				btnShowMiniPlayback.setVisibility(View.GONE);
				setVisibility(View.GONE);

				
				if (!AppUtility.isTablet) {
					mainPage.createDropdownlistMore(false);
				}

				if (MainPageActivity.SHOW_MODE == mainPage.SHOW_ALL) {
					HashMap<String, String> data = playingAudioArray.get(currPos);
					// Drops "/" plus the file name from the URL to get its folder. For
					// "/music/a.mp3" with name "a.mp3" this gives "/music".
					String pathcurrUrl = data.get(FileUtility.kFileURL).replace("/" + data.get(FileUtility.kFileName), "");
					String curPath = mainPage.pathArray.get(mainPage.pathArray.size() - 1);
					Log.i("Custom MiniPlayback", pathcurrUrl + " : " + curPath);

					audioController.showMiniPlayback = false;
					if (curPath.equals(pathcurrUrl)) {

					}

					listAdapter.notifyDataSetChanged();
				} else if (MainPageActivity.SHOW_MODE == mainPage.SHOW_AUDIO) {

					mainPage.setListViewAdapter();

				}

				// Returns so the code that plays the next track below is skipped.
				return;
			} else {
				currPos++;
			}
		}

		currUrl = playingAudioArray.get(currPos).get(FileUtility.kFileURL);

		playAudio(currUrl, currPos);
		audioController.setCurrentAudioPos(currPos);
		audioController.setCurrentAudioUrl(currUrl);

		// Refresh file list
		Intent refreshIntent = new Intent("com.teltario.wifihdd.refresh.filelist");
		// Tells listeners of this action that a new track has started, so the file list can
		// redraw.
		context.sendBroadcast(refreshIntent);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false means the error is not handled here. Android then calls onCompletion,
		// which moves on according to the repeat mode.
		return false;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Rebuilds the RelativeLayout rules for the volume, control and length groups. Landscape puts
	 * the volume group left of the full-screen button; portrait pins it to the right edge with a
	 * 15 px right margin.
	 */
	private void setOrientationChanged(int orientation) {
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			RelativeLayout.LayoutParams layoutVoiceParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutVoiceParams.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutVoiceParams.addRule(RelativeLayout.LEFT_OF, R.id.btn_play_size_type);
			layoutVoiceParams.setMargins(0, 0, 0, 0);
			layoutPlayVoice.setLayoutParams(layoutVoiceParams);

			RelativeLayout.LayoutParams layoutControlParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutControlParams.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutControlParams.addRule(RelativeLayout.LEFT_OF, R.id.layout_playback_progress);
			layoutPlayControl.setLayoutParams(layoutControlParams);

			RelativeLayout.LayoutParams layoutMusicLengthParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutMusicLengthParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutPlayLength.setLayoutParams(layoutMusicLengthParams);

			txtAblumTitle.setVisibility(View.VISIBLE);
		}

		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			RelativeLayout.LayoutParams layoutVoiceParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutVoiceParams.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutVoiceParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutVoiceParams.setMargins(0, 0, 15, 0);
			layoutPlayVoice.setLayoutParams(layoutVoiceParams);

			RelativeLayout.LayoutParams layoutControlParams = new RelativeLayout.LayoutParams(
					0, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutControlParams.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutControlParams.addRule(RelativeLayout.LEFT_OF, R.id.layout_playback_progress);
			layoutPlayControl.setLayoutParams(layoutControlParams);

			RelativeLayout.LayoutParams layoutMusicLengthParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutMusicLengthParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutPlayLength.setLayoutParams(layoutMusicLengthParams);

			txtAblumTitle.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		setOrientationChanged(newConfig.orientation);
		Log.i("CustomMiniPlayback", "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void setVisibility(int visibility) {
		Log.i("CustomMiniPlayback", "Begin MainPageActivity.layoutBottom.getVisible : "
				+ MainPageActivity.layoutBottom.getVisibility());
		if (visibility == View.GONE)
			MainPageActivity.layoutBottom.setVisibility(View.VISIBLE);
		else
			MainPageActivity.layoutBottom.setVisibility(View.GONE);

		Log.i("CustomMiniPlayback", "End MainPageActivity.layoutBottom.getVisible : "
				+ MainPageActivity.layoutBottom.getVisibility());

		super.setVisibility(visibility);

	}

}

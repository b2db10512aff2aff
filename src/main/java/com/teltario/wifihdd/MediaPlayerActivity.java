/*
 * Runs the full-screen audio player, which drives one MediaPlayer and one playback state (track
 * list, current position and URL, and the play, repeat, shuffle and favourite modes) held
 * statically in CustomMiniPlayback and shared with the mini playback bar. onCreate binds the views
 * and restores the modes, then either starts the track named in the intent or syncs to the track
 * already playing. Every track change runs an album-art carousel animation (or skips it when the
 * screen is off), then displayAlbumArt moves currPos and playAudio resets the player and prepares
 * the track on a worker thread; playback starts in onPrepared. A static runnable reposts itself
 * every second to move the seek bar and elapsed time, and it runs only between a post and a
 * removeCallbacks. The static views let the static pause and play methods reach an open player,
 * and btnPlayPause is null when none is open.
 */
package com.teltario.wifihdd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.wifihdd.Utilities.AppUtility;
import com.teltario.wifihdd.Utilities.BaseUtility;
import com.teltario.wifihdd.Utilities.FileUtility;
import com.teltario.wifihdd.Utilities.ItemComparator;
import com.teltario.wifihdd.Utilities.OnSwipeTouchListener;
import com.teltario.wifihdd.Utilities.XmlUtility;
import com.teltario.wifihdd.customViews.CustomMiniPlayback;
import com.teltario.wifihdd.imageloader.AlbumArtLoader;
import com.teltario.wifihdd.tools.ActionItem;
import com.teltario.wifihdd.tools.QuickActionWithHeader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;

/**
 * The activity is its own listener for its buttons, its track seek bar and all callbacks of the
 * shared player, so each callback below acts on whichever track the shared controller currently
 * holds.
 */
public class MediaPlayerActivity extends Activity implements OnClickListener, OnSeekBarChangeListener,
		OnCompletionListener, OnPreparedListener, OnErrorListener, OnSeekCompleteListener, OnBufferingUpdateListener
{
	private static String TAG = "MediaPlayerActivity";
	private boolean isTablet = false;
	
	SeekBar volumeSeekbar;
	TextView txtVolume;
	ImageView imgPlayCd, imgSonic, imgPlayMain, imgPlayPre, imgPlayNext;
	/**
	 * Static together with txtElapsed and btnPlayPause so the static sendUpdatesToUI,
	 * pauseMediaPlayer and playMediaPlayer can reach the open player's views; its maximum is the
	 * track duration in milliseconds, so progress is a position in milliseconds.
	 */
	static SeekBar mSeekBar;
	static TextView txtElapsed;
	/**
	 * Also serves as the "full player is open" flag: onDestroy sets it to null, and the static
	 * pause and play methods then hand over to the mini bar.
	 */
	static ImageButton btnPlayPause;
	TextView txtaudioPath, txtMusicTitle, txtMusicTrack, txtMusicAblum;
	TextView txtDuration;
	ImageButton btnControlRepeat, btnControlShuffle, btnControlFavorite;
	ImageButton btnGoToMainPage, btnNext, btnPrev;
	Button btnBack;
	
	AlbumArtLoader albumArtLoader;

	LinearLayout layoutControl, layoutVoice, layoutPlayStop;  // 3 parts of down layout
	
	/* swipe album art */
	RelativeLayout layoutParent, layoutTop, layoutBottom;
	RelativeLayout layoutAblumart, layoutAblumartMain;
	/**
	 * Filled in by setOrientationChanged from the display metrics and read by the swipe animations
	 * to work out horizontal travel.
	 */
	float screenWidth = 0f, screenHeight = 0f;
	/**
	 * How far, in pixels, each side image is pushed past the screen edge by a negative margin: 50
	 * in landscape, and in portrait the side image width minus 50, leaving 50 pixels of it on
	 * screen.
	 */
	int sizeinvisible = 0;
	/**
	 * Width by which the CD image sticks out to the right of the main album art, a quarter of the
	 * art size; the swipe animations slide the CD left by this amount to hide it behind the art
	 * and then back out.
	 */
	int icdTranslate = 0;
	
	/* Music */
	static AnimationDrawable mailAnimation; // sonic animation shown while playing
	
	/**
	 * URL of the track this activity last asked the player to prepare; a failed prepare compares
	 * against it to notice that a newer track has replaced it.
	 */
	String currUrl;
	/**
	 * Index into audioArray of the shown and playing track; displayAlbumArt moves it and the
	 * shuffle handler reloads it after the list is reordered.
	 */
	int currPos;
	
	int sizeimageMain = 0; // size of Album art
	int sizeReduce = 0;    // size reduction of the previous/next images
	
	Random mRandom;

	ArrayList<HashMap<String, String>> audioArray; // save all audio in current folder
	/**
	 * Holds only the current track while the playlist popup is open, and is handed to the playlist
	 * writer when a playlist is chosen or created.
	 */
	ArrayList<HashMap<String, String>> selectedItemList = new ArrayList<HashMap<String, String>>();
	
	boolean isInWebDav;
	
	/**
	 * Used to ask whether the screen is on, so a track change can skip the animation when nobody
	 * can see it.
	 */
	PowerManager pm;
	
	/**
	 * Posted with a one-second delay and reposting itself each time, so once posted it runs every
	 * second until removeCallbacks is called; while paused it keeps ticking but changes nothing.
	 */
	private static Runnable sendUpdatesToUI = new Runnable()
	{
		public void run()
		{
			// The check keeps the bar and time still while the player is paused or being prepared.
			if (CustomMiniPlayback.mMediaPlayer.isPlaying())
			{
				mSeekBar.setProgress(CustomMiniPlayback.mMediaPlayer.getCurrentPosition());
				// Only the minutes and seconds of the millisecond value are shown, for example
				// 125000 gives 02:05. An hour or more wraps, so 3725000 also gives 02:05.
				txtElapsed.setText(BaseUtility.minutesSeconds(CustomMiniPlayback.mMediaPlayer.getCurrentPosition()));
			}
			
			// Posted on the seek bar, so the loop runs on the UI thread and can touch the views
			// directly.
			mSeekBar.postDelayed(this, 1000);
		}
	};

	/**
	 * The order of steps matters: the views must be bound before the volume controls, the layout
	 * and the mode buttons use them, and the track list must be reordered before the current
	 * position is looked up in it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		// An earlier instance may have left this flag set; clearing it keeps onDestroy from
		// restarting a track that this instance never animated to.
		isOnAnimation = false;
		setContentView(R.layout.playback_view);
		// Points the system volume controls of this screen at the music stream, the same stream
		// the volume seek bar changes.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		init();
		// Runs after init because it writes the percentage into txtVolume, which init binds.
		initVolumeControls();
		
		/* if orientation not change config not call */
		isTablet = AppUtility.isTablet;
		// Sizes and places the album art and the bottom controls for the current orientation;
		// onConfigurationChanged calls it again when the orientation changes.
		setOrientationChanged(getResources().getConfiguration().orientation);
		
		/* retrieve shuffle & repeat states */
		settings = getSharedPreferences("PlayerMode", MODE_PRIVATE);
		
		// A tablet keeps the modes of its mini bar. A phone restores the stored ones, both none
		// when no preference has been stored yet.
		CustomMiniPlayback.audioController.shuffleMode = isTablet ? CustomMiniPlayback.audioController.shuffleMode : settings.getInt("shuffleMode", CustomMiniPlayback.audioController.SHUFFLE_NONE);
		CustomMiniPlayback.audioController.repeatMode = isTablet ? CustomMiniPlayback.audioController.repeatMode : settings.getInt("repeatMode", CustomMiniPlayback.audioController.REPEAT_NONE);
		// Besides setting the button images, this posts the seek-bar updater when play mode is
		// already on.
		updatePlayerModeButtons();
		
		// The controller returns the shared list itself, and the branches below reorder it in
		// place, which is why audioArray is fetched again after sorting or shuffling.
		audioArray = CustomMiniPlayback.audioController.getAudioArray();
		
		// A tablet always joins the track that is already playing and never starts a new one here.
		if (isTablet)
		{
			currUrl = CustomMiniPlayback.audioController.getCurrentAudioUrl();
			currPos = CustomMiniPlayback.audioController.getCurrentAudioPos();
			audioArray = CustomMiniPlayback.audioController.getAudioArray();

			syncWithMiniPlayback();
		}
		else
		{
			Bundle extras = getIntent().getExtras();
			// "backaudio" set to true means the player is being reopened for the track already
			// playing, so nothing is restarted.
			boolean backToAudio = extras.getBoolean("backaudio", false);
			
			
			if (!backToAudio)
			{
				Log.i("MediaPlayActivity", "set extra datas, " + audioArray);
				currUrl = extras.getString("url");
				
				// The shared list is put into the order of the current mode first, because currPos
				// must index the reordered list: sorted by the file list's sort settings, or
				// shuffled at random.
				if (CustomMiniPlayback.audioController.shuffleMode == CustomMiniPlayback.audioController.SHUFFLE_NONE)
				{
					Collections.sort(CustomMiniPlayback.audioController.getAudioArray(), 
							new ItemComparator(FileUtility.kSortType, FileUtility.kSortOrder));
				}
				else
				{
					Collections.shuffle(CustomMiniPlayback.audioController.getAudioArray());
				}

				audioArray = CustomMiniPlayback.audioController.getAudioArray();

				// Case-insensitive URL match that stops at the first hit; when nothing matches,
				// currPos keeps its previous value, which is 0 for a new instance.
				for (int i = 0; i < audioArray.size(); i++) 
				{
					if (audioArray.get(i).get(FileUtility.kFileURL).equalsIgnoreCase(currUrl))
					{
						currPos = i;
						break;
					}
				}
				
				// A missing extra gives false; playAudio reads this flag to decide whether the URL
				// is percent-encoded before use.
				CustomMiniPlayback.audioController.isInWebDav = extras.getBoolean("isInWebDav");
				CustomMiniPlayback.audioController.setCurrentAudioUrl(currUrl);
				CustomMiniPlayback.audioController.setCurrentAudioPos(currPos);
				
				// Type 0 keeps currPos, shows the current art and its neighbours and fades the
				// side images in.
				displayAlbumArt(0);
				// Only starts an asynchronous prepare; the sound starts later in onPrepared.
				playAudio(currUrl, currPos);
				// Play mode is set at once, so the pause button works as pause even while the
				// track is still being prepared.
				CustomMiniPlayback.audioController.setPlayMode(true);
			}
			else
			{
				Log.i("MediaPlayActivity", "Back to audio, " + audioArray + "\n base:" + CustomMiniPlayback.audioController.getAudioArray());
				currUrl = CustomMiniPlayback.audioController.getCurrentAudioUrl();
				currPos = CustomMiniPlayback.audioController.getCurrentAudioPos();
				audioArray = CustomMiniPlayback.audioController.getAudioArray();
				
				// Reads duration and position from the shared player, so it relies on the track
				// already being prepared.
				syncWithMiniPlayback();
			}
		}
		Log.i("MediaplayerActivity", "cur Pos : " + CustomMiniPlayback.audioController.getCurrentAudioPos() + " cur url : " + CustomMiniPlayback.audioController.getCurrentAudioUrl());
	}

	/**
	 * Binds the views, makes this activity the shared player's callback target, and adds the swipe
	 * gestures on the album art.
	 */
	private void init()
	{
		/* top content */
		txtaudioPath = (TextView) findViewById(R.id.txt_playback_file_path);
		txtVolume = (TextView) findViewById(R.id.txt_voice_level);
		txtMusicTitle = (TextView) findViewById(R.id.txt_play_music_title);
		txtMusicTrack = (TextView) findViewById(R.id.txt_play_music_task);
		txtMusicAblum = (TextView) findViewById(R.id.txt_play_music_ablum);
		txtElapsed = (TextView) findViewById(R.id.txt_music_length_current);
		txtDuration = (TextView) findViewById(R.id.txt_music_length_max);
		
		imgSonic = (ImageView) findViewById(R.id.img_sonic);
		imgPlayPre = (ImageView) findViewById(R.id.img_play_pre);
		imgPlayNext = (ImageView) findViewById(R.id.img_play_next);
		imgPlayMain = (ImageView) findViewById(R.id.img_play_main);
		// The main art is drawn over the CD image, so only the part of the CD that sticks out to
		// the right is visible.
		imgPlayMain.bringToFront();
		imgPlayCd = (ImageView) findViewById(R.id.img_play_cd);
		
		btnGoToMainPage = (ImageButton) findViewById(R.id.btn_play_size_type);
		btnBack = (Button) findViewById(R.id.btn_play_back);
		btnNext = (ImageButton) findViewById(R.id.btn_play_next);
		btnPrev = (ImageButton) findViewById(R.id.btn_play_pre);
		btnPlayPause = (ImageButton) findViewById(R.id.btn_play_playstop);
		btnControlRepeat = (ImageButton) findViewById(R.id.btn_control_repeat);
		btnControlShuffle = (ImageButton) findViewById(R.id.btn_control_shuffle);
		btnControlFavorite = (ImageButton) findViewById(R.id.btn_control_favorite);
		
		mSeekBar = (SeekBar) findViewById(R.id.seekBar_music_length);
		
		/* parts top-bottom of layout main */
		layoutParent = (RelativeLayout) findViewById(R.id.layout_play_main);
		layoutTop = (RelativeLayout) findViewById(R.id.layout_playback_ablumart);
		layoutBottom = (RelativeLayout) findViewById(R.id.layout_playback_bottom);
		
		// 3 part on down layout
		layoutPlayStop = (LinearLayout) findViewById(R.id.layout_playback_playstop);
		layoutControl = (LinearLayout) findViewById(R.id.layout_playback_control);
		layoutVoice = (LinearLayout) findViewById(R.id.layout_playback_progress);
		
		layoutAblumart = (RelativeLayout) findViewById(R.id.layout_play_main_ablum);
		layoutAblumartMain = (RelativeLayout) findViewById(R.id.layout_play_main_mid);
		
		/* listener */
		mSeekBar.setOnSeekBarChangeListener(this);
		btnGoToMainPage.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		btnPrev.setOnClickListener(this);
		btnPlayPause.setOnClickListener(this);
		btnControlRepeat.setOnClickListener(this);
		btnControlShuffle.setOnClickListener(this);
		btnControlFavorite.setOnClickListener(this);
		
		/* listener of audio player */
		CustomMiniPlayback.mMediaPlayer.setOnCompletionListener(this);
		// The setters on the shared player replace the listeners of whoever set them before, so
		// from now on completion, error, preparation, buffering and seek callbacks come here, even
		// for a track started from the mini bar.
		CustomMiniPlayback.mMediaPlayer.setOnErrorListener(this);
		CustomMiniPlayback.mMediaPlayer.setOnPreparedListener(this);
		CustomMiniPlayback.mMediaPlayer.setOnBufferingUpdateListener(this);
		CustomMiniPlayback.mMediaPlayer.setOnSeekCompleteListener(this);
		
		pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

		albumArtLoader = new AlbumArtLoader(this);
		
		// A swipe right goes to the previous track and a swipe left to the next, the same as the
		// previous and next buttons.
		layoutAblumart.setOnTouchListener(new OnSwipeTouchListener()
		{
			@Override
			public void onSwipeRight()
			{
				// A swipe always moves exactly one track, unlike button taps, which add up while
				// an animation is running.
				countTap = 1;
				animationSwipeRight(1);
			}

			@Override
			public void onSwipeLeft()
			{
				countTap = 1;
				animationSwipeLeft(2);
				Log.i(TAG,"Swipe Left - Ablum Art");
			}
		});
		
		mRandom = new Random();
		
		/* play animation sonic */
		mailAnimation = (AnimationDrawable) imgSonic.getBackground();
	}

	/**
	 * Ties the volume seek bar to the music stream volume; its range is the stream's own 0 to
	 * maximum steps, not a percentage.
	 */
	private void initVolumeControls()
	{
		// find the volume control
		try 
		{
			volumeSeekbar = (SeekBar) findViewById(R.id.playback_seekBar_voice);
			
			final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// The stream maximum varies by device, so the seek bar takes it rather than a fixed
			// range.
			volumeSeekbar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			volumeSeekbar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
			// Integer percentage, for example progress 7 with a maximum of 15 gives 7 * 100 / 15 =
			// 46, shown as "46%".
			txtVolume.setText(volumeSeekbar.getProgress() * 100 / volumeSeekbar.getMax() + "%");

			volumeSeekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
			{
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
				{
					txtVolume.setText(progress * 100 / volumeSeekbar.getMax() + "%");
					// Flag 0 changes the volume without showing the system volume panel; this
					// listener also applies the volume-key steps from onKeyDown, since those move
					// the seek bar.
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
				}
			});
						
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * @Brief Synchronize data with the previous instance.
	 */
	private void syncWithMiniPlayback()
	{
		// Copies the live state of the shared player into this screen: duration as the seek-bar
		// maximum, and the current position as progress and elapsed time.
		txtDuration.setText(BaseUtility.minutesSeconds(CustomMiniPlayback.mMediaPlayer.getDuration()));
		mSeekBar.setMax(CustomMiniPlayback.mMediaPlayer.getDuration());
		mSeekBar.setProgress(CustomMiniPlayback.mMediaPlayer.getCurrentPosition());
		txtElapsed.setText(BaseUtility.minutesSeconds(CustomMiniPlayback.mMediaPlayer.getCurrentPosition()));
		txtaudioPath.setText(CustomMiniPlayback.audioController.getCurrentAudioUrl());
		
		// Title, album and artist come from the item at currPos, so currPos must already point
		// into audioArray; the track text view shows the artist value.
		txtMusicTitle.setText(audioArray.get(currPos).get(FileUtility.kFileName));
		txtMusicAblum.setText(audioArray.get(currPos).get(FileUtility.kFileAlbum));
		txtMusicTrack.setText(audioArray.get(currPos).get(FileUtility.kFileArtist));
		
		updatePlayerModeButtons();
		displayAlbumArt(0);
	}
	
	/**
	 * Static so other code can pause without an instance. It drives the views of the open full
	 * player, or the mini bar's when none is open, and does nothing when nothing is playing.
	 */
	public static void pauseMediaPlayer()
	{
		// No open full player, so the mini bar pauses and updates its own views.
		if (btnPlayPause == null)
		{
			CustomMiniPlayback.pauseMediaPlayer();
			return;
		}
		if (CustomMiniPlayback.mMediaPlayer != null)
		{
			// Only a playing player is paused, so calling this while paused leaves the play mode
			// and the updater unchanged.
			if (CustomMiniPlayback.mMediaPlayer.isPlaying())
			{
				if(mailAnimation != null)
					mailAnimation.stop();
				btnPlayPause.setImageResource(R.drawable.selector_playbtn);
				CustomMiniPlayback.mMediaPlayer.pause();
				mSeekBar.removeCallbacks(sendUpdatesToUI);
				CustomMiniPlayback.audioController.setPlayMode(false);
			}
		}
	}
	
	/**
	 * Does nothing when already playing. Otherwise it resumes and posts the seek-bar updater; with no
	 * full player open the mini bar resumes instead.
	 */
	public static void playMediaPlayer()
	{
		// The mini bar resumes instead when no full player is open.
		if (btnPlayPause == null)
		{
			CustomMiniPlayback.playMediaPlayer();
			return;
		}
		if (CustomMiniPlayback.mMediaPlayer != null)
		{
			// A player that is already playing is left alone, so no second updater is posted.
			if (CustomMiniPlayback.mMediaPlayer.isPlaying() == false)
			{
				if(mailAnimation != null)
					mailAnimation.start();
				btnPlayPause.setImageResource(R.drawable.selector_stopbtn);
				CustomMiniPlayback.mMediaPlayer.start();
				// Restarts the one-second updater that pausing removed.
				mSeekBar.postDelayed(sendUpdatesToUI, 1000);
				CustomMiniPlayback.audioController.setPlayMode(true);
				Log.i("MediaplayerActivity", "playMediaPlayer cur Pos : " + CustomMiniPlayback.audioController.getCurrentAudioPos() 
						+ " cur url : " + CustomMiniPlayback.audioController.getCurrentAudioUrl());
			}
		}
	}
	
	/**
	 * The "PlayerMode" preferences, where repeatMode and shuffleMode are saved whenever their
	 * buttons change them and read back in onCreate on phones.
	 */
	SharedPreferences settings;
	
	/**
	 * Brings the repeat, shuffle, favourite and play/pause images in line with the shared
	 * controller; in play mode it also starts the sonic animation and posts the updater, and
	 * otherwise stops both.
	 */
	private void updatePlayerModeButtons() 
	{
		// update repeat button image
		if(CustomMiniPlayback.audioController.repeatMode == CustomMiniPlayback.audioController.REPEAT_NONE)
		{
			btnControlRepeat.setImageResource(R.drawable.selector_repeat_none);
		}
		else if(CustomMiniPlayback.audioController.repeatMode == CustomMiniPlayback.audioController.REPEAT_ALL)
		{
			btnControlRepeat.setImageResource(R.drawable.selector_repeat);
		}
		else if(CustomMiniPlayback.audioController.repeatMode == CustomMiniPlayback.audioController.REPEAT_ONE)
		{
			btnControlRepeat.setImageResource(R.drawable.selector_repeat_once);
		}

		// update shuffle button image
		if(CustomMiniPlayback.audioController.shuffleMode == CustomMiniPlayback.audioController.SHUFFLE_NONE)
			btnControlShuffle.setImageResource(R.drawable.selector_shuffer_unselected);
		else
			btnControlShuffle.setImageResource(R.drawable.selector_shuffer_selected);
		
		// update favorite button image
		if(CustomMiniPlayback.audioController.favoriteMode == CustomMiniPlayback.audioController.FAVORITE_NONE)
			btnControlFavorite.setImageResource(R.drawable.selector_heart_unselected);
		else
			btnControlFavorite.setImageResource(R.drawable.selector_heart_selected);
		
		// update play/pause icon
		if(CustomMiniPlayback.audioController.getPlayMode())
		{
			if(mailAnimation != null)
				mailAnimation.start();
			btnPlayPause.setImageResource(R.drawable.selector_stopbtn);
			// Posted without removing an earlier post first.
			mSeekBar.postDelayed(sendUpdatesToUI, 1000);

		}
		else
		{
			if(mailAnimation != null)
				mailAnimation.stop();
			btnPlayPause.setImageResource(R.drawable.selector_playbtn);
			mSeekBar.removeCallbacks(sendUpdatesToUI);
		}	
	}
	
	/**
	 * Fills title, album and artist from the item at currPos; displayAlbumArt calls it after each
	 * move.
	 */
	private void getDetailAudio() {

		txtMusicTitle.setText(audioArray.get(currPos).get(FileUtility.kFileName));
		txtMusicAblum.setText(audioArray.get(currPos).get(FileUtility.kFileAlbum));
		txtMusicTrack.setText(audioArray.get(currPos).get(FileUtility.kFileArtist));
	}
	
	/**
	 * Clears the progress display, resets the shared player and gives it the new source, then
	 * prepares on a worker thread; the currPos parameter hides the field of the same name.
	 */
	private void playAudio(final String url, int currPos)
	{
		txtaudioPath.setText(url);		
    	mSeekBar.setProgress(0);
    	mSeekBar.setSecondaryProgress(0);
    	txtElapsed.setText("00:00");
    	txtDuration.setText("00:00");
    	
    	if(mailAnimation != null)
    		mailAnimation.stop();
		
		// reset returns the player to its idle state, which setDataSource requires when a track
		// was loaded before.
		CustomMiniPlayback.mMediaPlayer.reset();
		
		if (CustomMiniPlayback.mMediaPlayer.isPlaying() == false)
		{
			try
			{
				// WebDAV and http sources go through BaseUtility.encodePath before use, and other
				// values are used as local paths as they are.
				if (CustomMiniPlayback.audioController.isInWebDav)
				{
					CustomMiniPlayback.mMediaPlayer.setDataSource(BaseUtility.encodePath(url));
				}
				else
				if (url.startsWith("http"))
				{
					CustomMiniPlayback.mMediaPlayer.setDataSource(BaseUtility.encodePath(url));
				}
				else
				{
					CustomMiniPlayback.mMediaPlayer.setDataSource(url);
				}
			}
			catch (Exception e) {
			}
			
			CustomMiniPlayback.mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	        
			// prepare blocks until the source is ready, which for a network stream can take a
			// while, so it runs off the UI thread; onPrepared then starts the playback.
			new Thread(new Runnable()
			{
				public void run()
				{
					try
					{
						Log.i("ViewPlaybackActivity", "start prepare with url:"+url);
						CustomMiniPlayback.mMediaPlayer.prepare();
						Log.i("ViewPlaybackActivity", "end prepare");
						// View.postDelayed may be called from any thread, so the updater can be
						// restarted from this worker.
						setupHandler();
					}
					catch (Exception e) 
					{
						Log.i("MediaPlayer", "PlayAudio error : " + e.toString());
						// skip to the next audio when this one cannot be prepared, unless a newer
						// track has reset the player meanwhile or every track has failed in turn
						runOnUiThread(new Runnable()
						{
							@Override
							public void run() {
								if (!url.equals(currUrl))
									return;
								// For example, with three tracks that all fail in a row, the
								// counter goes to 1 and 2 and skips ahead each time; the third
								// failure reaches 3, resets it and stops skipping.
								if (++failedTracks >= audioArray.size())
								{
									failedTracks = 0;
									return;
								}
								animationSwipeLeft(2);
							}
						});
					}
				}
			}).start();
		}
	}

	/**
	 * Removes the updater before posting it, so at most one loop comes from this path no matter
	 * how often it is called.
	 */
	private void setupHandler()
	{
		mSeekBar.removeCallbacks(sendUpdatesToUI);
		mSeekBar.postDelayed(sendUpdatesToUI, 1000);
	}

	/**
	 * Called once the worker's prepare has finished: it starts the track, sets the seek-bar range
	 * to the duration in milliseconds and shows the playing state.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) 
	{
		Log.i(TAG, "onPrepared, url: " + currUrl);
		// A track that prepared ends any run of failures, so the next failure counts from zero.
		failedTracks = 0;
		CustomMiniPlayback.mMediaPlayer.start();
		mSeekBar.setMax(CustomMiniPlayback.mMediaPlayer.getDuration());
		txtDuration.setText(BaseUtility.minutesSeconds(CustomMiniPlayback.mMediaPlayer.getDuration()));
		
		if(mailAnimation != null)
			mailAnimation.start();
		
		btnPlayPause.setImageResource(R.drawable.selector_stopbtn);
		CustomMiniPlayback.audioController.setPlayMode(true);
		
		// Re-enables the minimize button that playAudio() disabled while the track was loading.
		btnGoToMainPage.setEnabled(true);
	}

	/**
	 * Dispatches by view id: back and minimize close the screen, previous and next animate a track
	 * change, and the remaining buttons toggle play and the repeat, shuffle and favourite modes.
	 */
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.btn_play_back:
			// Back closes the player without showing the mini bar.
			CustomMiniPlayback.audioController.showMiniPlayback = false;
			finish();
			break;

		case R.id.btn_play_size_type:
			// Minimize keeps the mini bar only on a tablet; on a phone it behaves like back.
			if (AppUtility.isTablet)
			{
				CustomMiniPlayback.audioController.showMiniPlayback = true;
			}
			else
			{
				CustomMiniPlayback.audioController.showMiniPlayback = false;
			}
			finish();
			break;

		case R.id.btn_play_pre:
			// Taps that arrive before the CD's first slide has finished add to countTap, and the
			// next displayAlbumArt moves by that many tracks before resetting it to 1; any later
			// tap counts as one.
			if(cdPutInCompleted == false)
			{
				countTap ++;
			}
			else
			{
				countTap = 1;
			}
			
			animationSwipeRight(1);
			break;
			
		case R.id.btn_play_playstop:
			// Goes by the controller's play mode rather than the player, so a track that is still
			// preparing counts as playing and is paused.
			if (CustomMiniPlayback.audioController.getPlayMode())
			{
				pauseMediaPlayer();
			}
			else
			{
				playMediaPlayer();
			}

			break;
			
		case R.id.btn_play_next:
			if(cdPutInCompleted == false)
			{
				countTap ++;
			}
			else
			{
				countTap = 1;
			}
			
			animationSwipeLeft(2);
			break;
			
		case R.id.btn_control_repeat:
						
			// Cycles none, then all, then one, then back to none, and saves the new mode.
			if(CustomMiniPlayback.audioController.repeatMode == CustomMiniPlayback.audioController.REPEAT_NONE)
			{
				CustomMiniPlayback.audioController.repeatMode = CustomMiniPlayback.audioController.REPEAT_ALL;
				btnControlRepeat.setImageResource(R.drawable.selector_repeat);
			}
			else if(CustomMiniPlayback.audioController.repeatMode == CustomMiniPlayback.audioController.REPEAT_ALL)
			{
				btnControlRepeat.setImageResource(R.drawable.selector_repeat_once);
				CustomMiniPlayback.audioController.repeatMode = CustomMiniPlayback.audioController.REPEAT_ONE;
			}
			else if(CustomMiniPlayback.audioController.repeatMode == CustomMiniPlayback.audioController.REPEAT_ONE)
			{
				btnControlRepeat.setImageResource(R.drawable.selector_repeat_none);
				CustomMiniPlayback.audioController.repeatMode = CustomMiniPlayback.audioController.REPEAT_NONE;
			}
			
			// commit writes the preference at once, so the mode is stored before the screen can
			// close.
			SharedPreferences.Editor editor = settings.edit(); 
	        editor.putInt("repeatMode", CustomMiniPlayback.audioController.repeatMode);
	        editor.commit();
	
			break;
			
		case R.id.btn_control_shuffle:
			// The current URL is taken before the list is reordered, because currPos is no longer
			// valid afterwards.
			String fileUrl = audioArray.get(currPos).get(FileUtility.kFileURL); 
			
			if(CustomMiniPlayback.audioController.shuffleMode == CustomMiniPlayback.audioController.SHUFFLE_NONE)
			{
				CustomMiniPlayback.audioController.shuffleMode = CustomMiniPlayback.audioController.SHUFFLE_ON;
				btnControlShuffle.setImageResource(R.drawable.selector_shuffer_selected);
				
				// Sort data as random order
				Collections.shuffle(CustomMiniPlayback.audioController.getAudioArray());
			}
			else
			{
				CustomMiniPlayback.audioController.shuffleMode = CustomMiniPlayback.audioController.SHUFFLE_NONE;
				btnControlShuffle.setImageResource(R.drawable.selector_shuffer_unselected);
				
				// Sort data by the current sort settings
				Collections.sort(CustomMiniPlayback.audioController.getAudioArray(), 
						new ItemComparator(FileUtility.kSortType, FileUtility.kSortOrder));
			}
			
			audioArray = CustomMiniPlayback.audioController.getAudioArray();
			// Reload current position
			for (int i = 0; i < audioArray.size(); i++) 
			{
				// Finds the track's new index without stopping at the first hit, so the last
				// case-insensitive match wins; for example, [a, b, c] with b at 1 shuffled to [c,
				// a, b] sets currPos to 2.
				if (fileUrl.equalsIgnoreCase(audioArray.get(i).get(FileUtility.kFileURL)))
					currPos = i;
			}
			// The controller's position must follow the reordered list, or the mini bar would
			// index the wrong track.
			CustomMiniPlayback.audioController.setCurrentAudioPos(currPos);
			
			// Only refreshes the art and the neighbours for the new order; the playing track is
			// not interrupted.
			displayAlbumArt(0);
	        // save player mode flag
	        SharedPreferences.Editor editor2 = settings.edit(); 
	        editor2.putInt("shuffleMode", CustomMiniPlayback.audioController.shuffleMode);
	        editor2.commit();
			
			Log.i(TAG, "Shuffle button clicked, list: " + audioArray);
			break;
			
		case R.id.btn_control_favorite:

			if(CustomMiniPlayback.audioController.favoriteMode == CustomMiniPlayback.audioController.FAVORITE_NONE)
			{
				CustomMiniPlayback.audioController.favoriteMode = CustomMiniPlayback.audioController.FAVORITE_ON;
				btnControlFavorite.setImageResource(R.drawable.selector_heart_selected);
				// The heart stays on only while the playlist popup is open, because its dismiss
				// listener turns favourite mode off again.
				createDropdownlistFavouriteList();
				quickActionFavouriteList.show(view);
			}
			else
			{
				CustomMiniPlayback.audioController.favoriteMode = CustomMiniPlayback.audioController.FAVORITE_NONE;
				btnControlFavorite.setImageResource(R.drawable.selector_heart_unselected);
			}
			break;
			
		}
	}

	/**
	 * Only seeks while the seek bar is pressed, so the updater's own setProgress calls never seek;
	 * progress is already in milliseconds because the maximum is the duration.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		if (seekBar.isPressed())
		{
			CustomMiniPlayback.mMediaPlayer.seekTo(seekBar.getProgress());
			txtElapsed.setText(BaseUtility.minutesSeconds(CustomMiniPlayback.mMediaPlayer.getCurrentPosition()));
		}
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}

	/**
	 * The buffered share is shown as secondary progress, worked out by dividing first: a 245678 ms
	 * track at 50% gives 245678 / 100 = 2456, times 50 = 122800.
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mediaPlayer, int bufferingPercent)
	{
		mSeekBar.setSecondaryProgress(mSeekBar.getMax() / 100 * bufferingPercent);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		// Returning false marks the error as unhandled, which by MediaPlayer's contract leads to
		// onCompletion being called, so a failed track goes on through the repeat rules below.
		return false;
	}

	/**
	 * Picks what follows a finished track from the repeat mode: the same track, the next one with
	 * wrap-around, or the next one unless this was the last.
	 */
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		if(mailAnimation != null)
			mailAnimation.stop();
		
		if(CustomMiniPlayback.audioController.repeatMode == CustomMiniPlayback.audioController.REPEAT_ONE)
		{
			// Replays the track at currPos directly, without the carousel animation.
			playAudio();
		}
		else if(CustomMiniPlayback.audioController.repeatMode == CustomMiniPlayback.audioController.REPEAT_ALL)
		{
			// displayAlbumArt wraps past the end back to index 0, which makes repeat-all loop the
			// list.
			countTap = 1;
			animationSwipeLeft(2);
		}
		else if(CustomMiniPlayback.audioController.repeatMode == CustomMiniPlayback.audioController.REPEAT_NONE)
		{
			// Without repeat, the last track in the list stops playback: the controller is cleared
			// to position -1 and an empty URL, and other screens are told through a broadcast.
			if (currPos == audioArray.size() - 1)
			{
				// the last audio in folder
				CustomMiniPlayback.audioController.setCurrentAudioPos(-1);
				CustomMiniPlayback.audioController.setCurrentAudioUrl("");
				CustomMiniPlayback.audioController.setPlayMode(false);
				
				// The "isStopMusic" extra lets receivers of the refresh broadcast tell that
				// playback ended.
				Intent refreshIntent = new Intent("com.teltario.wifihdd.refresh");
				refreshIntent.putExtra("isStopMusic", true);
				sendBroadcast(refreshIntent);
			}
			else
			{
				// next audio
				countTap = 1;
				animationSwipeLeft(2);
			}
		}
	}

	@Override
	public void onSeekComplete(MediaPlayer mediaPlayer) {}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		/* change orientation */
		setOrientationChanged(newConfig.orientation);
		// The layout is rebuilt in code for the new orientation before the framework applies the
		// new configuration.
		Log.i(TAG, "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Sizes and places the carousel and the bottom controls in code, in pixels, from the display
	 * size; landscape sizes the art from the screen height and portrait from the width, with fixed
	 * margins that differ between tablet and phone.
	 */
	private void setOrientationChanged(int orientation)
	{
		// Closes the playlist popup, since its anchor moves in the new layout.
		if (quickActionFavouriteList != null)
			quickActionFavouriteList.dismiss();
		
		// Orientations other than landscape and portrait leave the layout as it was.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			layoutParent.setBackgroundResource(R.drawable.bg);
			
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			screenWidth = displaymetrics.widthPixels;
			screenHeight = displaymetrics.heightPixels;
			
			// Read only for logging; before the first layout pass this height is 0.
			int playbtnHeight = btnPlayPause.getHeight();
			
			Log.i(TAG, "screen width : " + screenWidth + " and screen height : " + screenHeight + " New Height : " + playbtnHeight);
			
			/* layout parent */
			LayoutParams layoutTopParams;
			LayoutParams topBottomParams; //  2 part top - bottom of layout
			LayoutParams ablumartParams;  // layout ablum art
			LayoutParams imgPreParams, imgNextParams;
			LayoutParams layoutMusicTitleParams;
			LayoutParams layoutMusicPathParams;
			LayoutParams layoutLeftParams;  // show control middle
			LayoutParams layoutRightParams; // show layout control volume
			LayoutParams layoutMiddleParams; // show layout play-stop
	
			/* size of layout albumart */
			int displayBottom = (int) screenHeight*27/100;
			// The cast applies to screenHeight before the integer arithmetic; a 720-pixel-high
			// screen gives 194 for the bottom area and 360 for the art.
			sizeimageMain = (int)screenHeight*50/100; // set image play to 50% height screen
			// The main container is a quarter wider than the art, to make room for the CD, so a
			// 360-pixel art gives a 450-pixel container and a 90-pixel CD offset.
			int sizeWidthMain = (int) (sizeimageMain * 1.25);
			icdTranslate = sizeWidthMain - sizeimageMain;
			
			// Side images are 50 pixels smaller than the main art in both orientations.
			sizeReduce = 50;
			// In landscape the side images hang only 50 pixels past the screen edges.
			sizeinvisible = sizeReduce;
			
			// layout top
			layoutTopParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			layoutTopParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutTopParams.addRule(RelativeLayout.ABOVE, R.id.layout_playback_bottom);
			layoutTop.setLayoutParams(layoutTopParams);
			
			ablumartParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			ablumartParams.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutAblumart.setLayoutParams(ablumartParams);
			
			// The container holds the art on its left and the CD on its right, each a square of
			// sizeimageMain, and overlapping.
			ablumartParams = new LayoutParams(sizeWidthMain, LayoutParams.WRAP_CONTENT);
			ablumartParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutAblumartMain.setLayoutParams(ablumartParams);
			
			imgPreParams = new LayoutParams(sizeimageMain - sizeReduce, sizeimageMain - sizeReduce);
			imgPreParams.addRule(RelativeLayout.CENTER_VERTICAL);
			imgPreParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			// The negative margin pushes the previous image past the left edge; the next image
			// mirrors it on the right.
			imgPreParams.setMargins(-sizeReduce, 0, 0, 0);
			imgPlayPre.setLayoutParams(imgPreParams);
			
			imgNextParams = new LayoutParams(sizeimageMain - sizeReduce, sizeimageMain - sizeReduce);
			imgNextParams.addRule(RelativeLayout.CENTER_VERTICAL);
			imgNextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			imgNextParams.setMargins(0, 0, -sizeReduce, 0);
			imgPlayNext.setLayoutParams(imgNextParams);
			
			imgPreParams = new LayoutParams(sizeimageMain, sizeimageMain);
			imgPreParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			imgPlayMain.setLayoutParams(imgPreParams);
			
			imgPreParams = new LayoutParams(sizeimageMain, sizeimageMain);
			imgPreParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			imgPlayCd.setLayoutParams(imgPreParams);
			
			// The bottom control area is a fixed share of the screen height, and the art area
			// takes the space above it.
			topBottomParams = new LayoutParams(LayoutParams.MATCH_PARENT, displayBottom);
			topBottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutBottom.setLayoutParams(topBottomParams);
			
			layoutBottom.setBackgroundDrawable(getResources().getDrawable(R.drawable.player_bg_v));
			
			layoutMusicTitleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutMusicTitleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutMusicTitleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutMusicTitleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			
			if (!isTablet)
			{
				// Title side margins in raw pixels: 85 on phones and 145 on tablets.
				layoutMusicTitleParams.setMargins(85, 10, 85, 0);
			}
			else
			{
				layoutMusicTitleParams.setMargins(145, 10, 145, 0);
			}
			
			txtMusicTitle.setLayoutParams(layoutMusicTitleParams);
			
			if (isTablet)
			{
				layoutMusicPathParams = new LayoutParams(550, LayoutParams.WRAP_CONTENT);
				layoutMusicPathParams.addRule(RelativeLayout.BELOW, R.id.seekBar_music_length);
				layoutMusicPathParams.addRule(RelativeLayout.LEFT_OF, R.id.btn_play_playstop);
				layoutMusicPathParams.setMargins(20, 10, 0, 0);
				txtaudioPath.setLayoutParams(layoutMusicPathParams);
					
				layoutMiddleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layoutMiddleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				layoutPlayStop.setLayoutParams(layoutMiddleParams);
				
				layoutLeftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layoutLeftParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.txt_playback_file_path);
				layoutLeftParams.addRule(RelativeLayout.LEFT_OF, R.id.layout_playback_playstop);
				layoutLeftParams.addRule(RelativeLayout.CENTER_VERTICAL);
				layoutLeftParams.setMargins(20, 0, 0, 0);
				layoutControl.setLayoutParams(layoutLeftParams);
				layoutControl.setGravity(Gravity.CENTER_HORIZONTAL);
				
				layoutRightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layoutRightParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.btn_play_size_type);
				layoutRightParams.addRule(RelativeLayout.RIGHT_OF, R.id.layout_playback_playstop);
				layoutRightParams.addRule(RelativeLayout.CENTER_VERTICAL);
				layoutVoice.setLayoutParams(layoutRightParams);
				layoutVoice.setGravity(Gravity.CENTER_HORIZONTAL);
			}
			else 
			{	
				
				layoutMiddleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layoutMiddleParams.addRule(RelativeLayout.CENTER_VERTICAL);
				layoutMiddleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				layoutMiddleParams.setMargins(20, 0, 0, 0);
				layoutPlayStop.setLayoutParams(layoutMiddleParams);
							
				layoutMusicPathParams = new LayoutParams(400, LayoutParams.WRAP_CONTENT);
				layoutMusicPathParams.addRule(RelativeLayout.ALIGN_TOP, R.id.layout_playback_playstop);
				layoutMusicPathParams.addRule(RelativeLayout.RIGHT_OF, R.id.layout_playback_playstop);
				layoutMusicPathParams.setMargins(30, 0, 0, 0);
				txtaudioPath.setLayoutParams(layoutMusicPathParams);
					
				layoutLeftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layoutLeftParams.addRule(RelativeLayout.BELOW, R.id.txt_playback_file_path);
				layoutLeftParams.addRule(RelativeLayout.RIGHT_OF, R.id.layout_playback_playstop);
				layoutLeftParams.setMargins(30, 0, 0, 0);
				layoutControl.setLayoutParams(layoutLeftParams);
				
				layoutRightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layoutRightParams.addRule(RelativeLayout.LEFT_OF, R.id.btn_play_size_type);
				layoutRightParams.setMargins(0, 15, 0, 0);
				layoutRightParams.addRule(RelativeLayout.BELOW, R.id.txt_playback_file_path);
				layoutVoice.setLayoutParams(layoutRightParams);
			}	
			
		}
		
		/* CASE CHANGED - PORTRAIT */
		else if (orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			layoutParent.setBackgroundResource(R.drawable.bg);
			
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			screenWidth = displaymetrics.widthPixels;
			screenHeight = displaymetrics.heightPixels;
			
			/* layout parent */
			LayoutParams layoutTopParams;
			LayoutParams topBottomParams; //  2 part top - bottom of layout
			LayoutParams ablumartParams;  // layout ablum art
			LayoutParams imgPreParams, imgNextParams;
			LayoutParams layoutMusicTitleParams;
			LayoutParams layoutMusicPathParams;
			LayoutParams layoutLeftParams;  // show control middle
			LayoutParams layoutRightParams; // show layout control volume
			LayoutParams layoutMiddleParams; // show layout play-stop
			
			// For a 1080 by 1920 portrait screen: a bottom area of 576, an art of 540, a container
			// of 675 and a CD offset of 135.
			int displayBottom = (int) screenHeight*30/100; // 3/10 display
			sizeimageMain = (int)screenWidth*50/100; // set image play to 50% width screen
			int sizeWidthMain = (int) (sizeimageMain * 1.25);
			sizeReduce = 50;
			// With a 540 art the side images are 490 wide and pushed 440 past each edge, so 50
			// pixels of each stay visible; the same 50 holds for any screen width.
			sizeinvisible = sizeimageMain - sizeReduce*2;
			icdTranslate = sizeWidthMain - sizeimageMain;
			
			Log.i(TAG, "screen width : " + screenWidth + " and screen height : " + screenHeight);
			
			// layout top
			layoutTopParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			layoutTopParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutTopParams.addRule(RelativeLayout.ABOVE, R.id.layout_playback_bottom);
			layoutTop.setLayoutParams(layoutTopParams);
			

			ablumartParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			ablumartParams.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutAblumart.setLayoutParams(ablumartParams);
			
			ablumartParams = new LayoutParams(sizeWidthMain, LayoutParams.WRAP_CONTENT);
			ablumartParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutAblumartMain.setLayoutParams(ablumartParams);
			
			imgPreParams = new LayoutParams(sizeimageMain - sizeReduce, sizeimageMain - sizeReduce);
			imgPreParams.addRule(RelativeLayout.CENTER_VERTICAL);
			imgPreParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			imgPreParams.setMargins(-sizeinvisible, 0, 0, 0);
			imgPlayPre.setLayoutParams(imgPreParams);
			
			imgNextParams = new LayoutParams(sizeimageMain - sizeReduce, sizeimageMain - sizeReduce);
			imgNextParams.addRule(RelativeLayout.CENTER_VERTICAL);
			imgNextParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			imgNextParams.setMargins(0, 0, -sizeinvisible, 0);
			imgPlayNext.setLayoutParams(imgNextParams);
			
			imgPreParams = new LayoutParams(sizeimageMain, sizeimageMain);
			imgPreParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			imgPlayMain.setLayoutParams(imgPreParams);
			
			imgPreParams = new LayoutParams(sizeimageMain, sizeimageMain);
			imgPreParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			imgPlayCd.setLayoutParams(imgPreParams);
			
			topBottomParams = new LayoutParams(LayoutParams.MATCH_PARENT, displayBottom);
			topBottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layoutBottom.setLayoutParams(topBottomParams);
			
			layoutBottom.setBackgroundDrawable(getResources().getDrawable(R.drawable.player_bg_v));
			
			layoutMusicTitleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutMusicTitleParams.addRule(RelativeLayout.BELOW, R.id.btn_play_back);
			layoutMusicTitleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutMusicTitleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutMusicTitleParams.setMargins(25, 10, 25, 25);
			txtMusicTitle.setLayoutParams(layoutMusicTitleParams);
			
			// Case tablet
			if (isTablet)
			{		
				layoutMusicPathParams = new LayoutParams(500, LayoutParams.WRAP_CONTENT);
				layoutMusicPathParams.addRule(RelativeLayout.BELOW, R.id.seekBar_music_length);
				layoutMusicPathParams.setMargins(50, 10, 0, 0);
				txtaudioPath.setLayoutParams(layoutMusicPathParams);
					
				layoutMiddleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layoutMiddleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, R.id.txt_playback_file_path);
				layoutMiddleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				// Wide tablets indent the play/stop group by a share of the width, for example
				// 1200 / 11 = 109 pixels, and narrower ones by 20.
				if (screenWidth > 900)
				{
					layoutMiddleParams.setMargins((int) screenWidth/11, 0, 0, 0);
				}
				else
				{
					layoutMiddleParams.setMargins(20, 0, 0, 0);
				}
				layoutPlayStop.setLayoutParams(layoutMiddleParams);
				
				layoutLeftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layoutLeftParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				layoutLeftParams.addRule(RelativeLayout.ALIGN_TOP, R.id.layout_playback_playstop);
				layoutLeftParams.addRule(RelativeLayout.RIGHT_OF, R.id.layout_playback_playstop);
				layoutControl.setLayoutParams(layoutLeftParams);
				layoutControl.setGravity(Gravity.CENTER_HORIZONTAL);
				
				layoutRightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layoutRightParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.layout_playback_playstop);
				layoutRightParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.btn_play_size_type);
				layoutRightParams.addRule(RelativeLayout.RIGHT_OF, R.id.layout_playback_playstop);
				layoutVoice.setLayoutParams(layoutRightParams);
				layoutVoice.setGravity(Gravity.CENTER_HORIZONTAL);
			}
			else
			{
				// Case Mobie
				layoutMusicPathParams = new LayoutParams(300, LayoutParams.WRAP_CONTENT);
				layoutMusicPathParams.addRule(RelativeLayout.BELOW, R.id.seekBar_music_length);
				layoutMusicPathParams.setMargins(30, 25, 0, 0);
				txtaudioPath.setLayoutParams(layoutMusicPathParams);
					
				layoutMiddleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
				layoutMiddleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				
				// Puts the play/stop group about a third of the way down the bottom area; for a
				// 576-pixel area the margin is 576 / 3 - 15 = 177.
				layoutMiddleParams.setMargins(0, displayBottom/3 - 15, 0, 0);
				layoutPlayStop.setLayoutParams(layoutMiddleParams);
				
				layoutLeftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layoutLeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				layoutLeftParams.addRule(RelativeLayout.BELOW, R.id.layout_playback_playstop);
				layoutLeftParams.setMargins(20, 0, 0, 0);
				layoutControl.setLayoutParams(layoutLeftParams);
				
				layoutRightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layoutRightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				layoutRightParams.addRule(RelativeLayout.BELOW, R.id.layout_playback_playstop);
				layoutRightParams.setMargins(0, 15, 10, 0);
				layoutVoice.setLayoutParams(layoutRightParams);
			}
		}
	}

	/**
	 * Moves to the next track (type 2). With the screen off or the activity stopped, it changes
	 * the track at once; otherwise it runs three animation steps and starts the audio only at the
	 * end of the last.
	 */
	private void animationSwipeLeft(final int type)
	{
		// Stays false until the CD's first slide ends, so button taps in that window add up in
		// countTap.
		cdPutInCompleted = false;
		isScreenOn = pm.isScreenOn();
		// No animation callbacks are waited for here, so the track changes at once and the file
		// list is asked to refresh its highlight.
		if(!isScreenOn || !isForeground)
		{
			displayAlbumArt(type);
			playAudio();
			
			Intent refreshIntent = new Intent("com.teltario.wifihdd.refresh.filelist");
			sendBroadcast(refreshIntent);
		}
		else
		{
			Log.i(TAG,"Animation Swipe Left - Ablum Art");
			isOnAnimation = true;
			// First step, 200 ms: the CD slides left by icdTranslate to hide behind the art.
			TranslateAnimation cdTranslate = new TranslateAnimation(0, -icdTranslate, 0, 0);
			cdTranslate.setDuration(200);
			Animation.AnimationListener animationListener = new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation) {}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) 
				{
					// Second step, 300 ms: the main container shrinks toward the previous slot,
					// the next image grows into the centre and the previous image slides off to
					// the left.
					cdPutInCompleted = true;
					imgPlayCd.setVisibility(View.INVISIBLE);
					
					AnimationSet cdAnimationSet = new AnimationSet(true);
					
					// Vertical shift that keeps the shrinking art centred on the smaller slot,
					// half the difference in widths.
					float yDistance = (imgPlayMain.getWidth() - imgPlayPre.getWidth()) / 2;
					float xDistance = -(screenWidth / 2 - imgPlayMain.getWidth() / 2 - imgPlayPre.getX());
					TranslateAnimation moveRightToLeft = new TranslateAnimation(0, xDistance, 0, yDistance);
					
					moveRightToLeft.setDuration(300);
					moveRightToLeft.setFillAfter(true);
					
					float scaleX = (float) imgPlayPre.getWidth() / imgPlayMain.getWidth();
					ScaleAnimation scaleAnimation = new ScaleAnimation(1, scaleX, 1, scaleX);
					scaleAnimation.setFillAfter(true);
					scaleAnimation.setDuration(300);

					cdAnimationSet.addAnimation(moveRightToLeft);
					cdAnimationSet.addAnimation(scaleAnimation);
					
					layoutAblumartMain.startAnimation(cdAnimationSet);
					
					AnimationSet nextAnimationSet = new AnimationSet(true);
					
					float yDistancen = (imgPlayMain.getWidth() - imgPlayNext.getWidth()) / 2;
					float xDistancen = -(screenWidth / 2 - imgPlayMain.getWidth() / 3 - imgPlayNext.getX());
					// In portrait this is always 50, since sizeinvisible there is the art size
					// minus 100; in landscape it is the art size minus 100, for example 260 for a
					// 360 art.
					float tmp = sizeimageMain - ( sizeReduce +sizeinvisible);
					TranslateAnimation moveRightToLeftn = new TranslateAnimation(0, -xDistancen, 0, -yDistancen);
					
					moveRightToLeftn.setDuration(300);
					moveRightToLeftn.setFillAfter(true);
					
					float scaleXn = (float) imgPlayMain.getWidth() / imgPlayNext.getWidth();
					ScaleAnimation scaleAnimationn = new ScaleAnimation(1, scaleXn, 1, scaleXn);
					scaleAnimationn.setFillAfter(true);
					scaleAnimationn.setDuration(300);
					
					AlphaAnimation alphaNext = new AlphaAnimation(1, 0);
					alphaNext.setDuration(300);

					nextAnimationSet.addAnimation(moveRightToLeftn);
					nextAnimationSet.addAnimation(scaleAnimationn);
					
					Animation.AnimationListener listener = new Animation.AnimationListener()
					{
						
						@Override
						public void onAnimationStart(Animation animation) {}
						@Override
						public void onAnimationRepeat(Animation animation) {}
					
						@Override
						public void onAnimationEnd(Animation animation)
						{
							imgPlayCd.setVisibility(View.VISIBLE);
							new AlphaAnimation(0, 1).setDuration(400);
							
							AnimationSet cdAnimationSet = new AnimationSet(true);
							
							AlphaAnimation scdAnimationSet = new AlphaAnimation(0, 1);
							scdAnimationSet.setDuration(950);
							
							// Third step: the CD slides back out from behind the art over 650 ms.
							TranslateAnimation cdTranslateout = new TranslateAnimation(-icdTranslate, 0, 0, 0);
							cdTranslateout.setDuration(650);
							cdTranslateout.setStartTime(300);
							
							cdAnimationSet.addAnimation(cdTranslateout);
							
							Animation.AnimationListener cdEndListener = new Animation.AnimationListener() 
							{
								@Override
								public void onAnimationStart(Animation animation) {}
								@Override
								public void onAnimationRepeat(Animation animation) {}
								@Override
								public void onAnimationEnd(Animation animation) 
								{
									// The new track starts only when the whole animation is done,
									// and isOnAnimation then lets onDestroy know that nothing is
									// pending.
									playAudio();
									isOnAnimation = false;
								}
							};
							cdTranslateout.setAnimationListener(cdEndListener);
							imgPlayCd.startAnimation(cdAnimationSet);
						}
					};
							
					nextAnimationSet.setAnimationListener(listener);
					imgPlayNext.startAnimation(nextAnimationSet);
					
					// The art swap is timed to land as the 300 ms moves end; portrait (tmp 50)
					// waits 336 ms, and a landscape tmp of 260 waits 320 ms.
					int timeDeplayMain =340;
					if(tmp>150)
						timeDeplayMain =320;
					if(tmp<80)
						timeDeplayMain =336;
					// The swap runs displayAlbumArt, which moves currPos by countTap and reloads
					// all three images.
					btnPrev.postDelayed(new Runnable() 
					{
						public void run() {
							displayAlbumArt(type);
						}
					}, timeDeplayMain );
					
					AnimationSet preAnimationSet = new AnimationSet(true);
					// Slides the previous image off by twice the side-image width; its duration is
					// tuned to the same tmp bands.
					TranslateAnimation tranAnimationPreA = new TranslateAnimation(0, -(sizeimageMain-sizeReduce)*2, 0, 0);
					if(tmp >= 150)
					{
						tranAnimationPreA.setDuration(300);
					}
					else if(tmp <= 80)
					{
						tranAnimationPreA.setDuration(290);
					}
					else
					{
						tranAnimationPreA.setDuration(305);
					}
					Log.i(TAG,"TMP : "+tmp);
					preAnimationSet.addAnimation(tranAnimationPreA);
					imgPlayPre.setAnimation(preAnimationSet);
				}
			};
		
			cdTranslate.setAnimationListener(animationListener);
			imgPlayCd.startAnimation(cdTranslate);
		}
	}
	
	/**
	 * Moves to the previous track (type 1) with the mirror of the left-swipe animation. Only a
	 * screen that is off skips the animation here; it sends no refresh broadcast and does not set
	 * isOnAnimation, so onDestroy's catch-up applies only to left swipes.
	 */
	private void animationSwipeRight(final int type)
	{
		isScreenOn = pm.isScreenOn();
		cdPutInCompleted = false;
		if(!isScreenOn)
		{
			displayAlbumArt(type);
			playAudio();
		}
		else
		{
			Log.i(TAG, "Animation Swipe Right - Ablum Art");
			TranslateAnimation cdTranslate = new TranslateAnimation(0, -icdTranslate, 0, 0);
			cdTranslate.setDuration(200);

			Animation.AnimationListener animationListener = new Animation.AnimationListener() 
			{
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) 
				{
					cdPutInCompleted = true;
					imgPlayCd.setVisibility(View.INVISIBLE);
					
					AnimationSet cdAnimationSet = new AnimationSet(true);
					float yDistance = (imgPlayMain.getWidth() - imgPlayNext.getWidth()) / 2;
					// The travel here subtracts the whole container width, where the left swipe
					// subtracts half the art width.
					float xDistance = -(screenWidth / 2 - layoutAblumartMain.getWidth() - imgPlayNext.getX());
					TranslateAnimation moveRightToLeft = new TranslateAnimation(0, xDistance, 0, yDistance);
					
					moveRightToLeft.setDuration(300);
					moveRightToLeft.setFillAfter(true);
					
					float scaleX = (float) imgPlayNext.getWidth() / imgPlayMain.getWidth();
					ScaleAnimation scaleAnimation = new ScaleAnimation(1, scaleX, 1, scaleX);
					
					scaleAnimation.setFillAfter(true);
					scaleAnimation.setDuration(300);
					
					cdAnimationSet.addAnimation(moveRightToLeft);
					cdAnimationSet.addAnimation(scaleAnimation);
					
					layoutAblumartMain.startAnimation(cdAnimationSet);
					
					AnimationSet preAnimationSet = new AnimationSet(true);
					
					float yDistancen = (imgPlayMain.getWidth() - imgPlayPre.getWidth()) / 2;
					float xDistancen = -(screenWidth / 2 - imgPlayMain.getWidth() - imgPlayPre.getX());
					// The same tmp as in the left swipe picks the swap delay and the slide
					// duration; portrait gives 50, hence a 325 ms delay.
					float tmp = sizeimageMain - ( sizeReduce +sizeinvisible);
					
					TranslateAnimation moveRightToLeftn = new TranslateAnimation(0, -xDistancen, 0, -yDistancen);
					
					moveRightToLeftn.setDuration(300);
					moveRightToLeftn.setFillAfter(true);
					
					float scaleXn = (float) imgPlayMain.getWidth() / imgPlayPre.getWidth();
					ScaleAnimation scaleAnimationn = new ScaleAnimation(1, scaleXn, 1, scaleXn);
					
					scaleAnimationn.setFillAfter(true);
					scaleAnimationn.setDuration(300);
					
					AlphaAnimation alphaPre = new AlphaAnimation(1, 0);
					alphaPre.setDuration(300);

					preAnimationSet.addAnimation(moveRightToLeftn);
					preAnimationSet.addAnimation(scaleAnimationn);

					Animation.AnimationListener listener = new Animation.AnimationListener()
					{
						
						@Override
						public void onAnimationStart(Animation animation) {}
					
						@Override
						public void onAnimationRepeat(Animation animation) {}
					
						@Override
						public void onAnimationEnd(Animation animation)
						{
							imgPlayCd.setVisibility(View.VISIBLE);
							new AlphaAnimation(0, 1).setDuration(400);
							
							AnimationSet cdAnimationSet = new AnimationSet(true);
							
							AlphaAnimation scdAnimationSet = new AlphaAnimation(0, 1);
							scdAnimationSet.setDuration(950);
							TranslateAnimation cdTranslateout = new TranslateAnimation(-icdTranslate, 0, 0, 0);
							cdTranslateout.setDuration(650);
							cdTranslateout.setStartTime(300);
							cdAnimationSet.addAnimation(cdTranslateout);
							
							Animation.AnimationListener cdEndListener = new Animation.AnimationListener() 
							{
								@Override
								public void onAnimationStart(Animation animation) {}
								@Override
								public void onAnimationRepeat(Animation animation) {}
								@Override
								public void onAnimationEnd(Animation animation) {
									playAudio();
								}
							};
							cdTranslateout.setAnimationListener(cdEndListener);
							imgPlayCd.startAnimation(cdAnimationSet);
						}
					};
							
					preAnimationSet.setAnimationListener(listener);
					imgPlayPre.startAnimation(preAnimationSet);
					
					// Chooses when displayAlbumArt swaps the images, close to the end of the 300
					// ms moves.
					int timeDeplayMain =340;
					if(tmp>150)
					{
						timeDeplayMain =320;
					}
					if(tmp<80)
					{
						timeDeplayMain =325;
					}
					btnNext.postDelayed(new Runnable() 
					{
						public void run() {
							displayAlbumArt(type);
						}
					}, timeDeplayMain);
					
					AnimationSet nextAnimationSet = new AnimationSet(true);
					TranslateAnimation tranAnimationNextA = new TranslateAnimation(0, (sizeimageMain-sizeReduce)*2, 0, 0);
					if(tmp >= 150)
					{
						tranAnimationNextA.setDuration(295);
					}
					else if(tmp <= 80)
					{
						tranAnimationNextA.setDuration(290);
					}
					else
					{
						tranAnimationNextA.setDuration(305);
					}
					Log.i(TAG,"TMP : "+tmp);
					nextAnimationSet.addAnimation(tranAnimationNextA);
					imgPlayNext.setAnimation(nextAnimationSet);
				}
			};
			
			cdTranslate.setAnimationListener(animationListener);
			imgPlayCd.startAnimation(cdTranslate);
		}
	}
	
	/** Tracks that failed to prepare one after another since one last played. */
	private int failedTracks = 0;

	/**
	 * Number of tracks the next type 1 or 2 displayAlbumArt moves by; each displayAlbumArt resets
	 * it to 1, and the start value 0 is never used for a move because the first call has type 0.
	 */
	private int countTap = 0;
	
	/**
	 * True when no swipe is in its first step; playAudio() also sets it, so taps after a track
	 * starts count from one again.
	 */
	private boolean cdPutInCompleted = true;
	/**
	 * Set only by the left swipe and cleared once its animation has started the track.
	 */
	private boolean isOnAnimation = false;
	
	/**
	 * Volume keys move the volume seek bar one step, and its listener sets the stream volume;
	 * SeekBar keeps the progress within 0 and the maximum.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		int index;
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
		{
			index = volumeSeekbar.getProgress();
			volumeSeekbar.setProgress(index + 1);
			// Returning true consumes the key, so the system does not change the volume a second
			// time.
			return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			index = volumeSeekbar.getProgress();
			volumeSeekbar.setProgress(index - 1);
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() 
	{
		try {
			// Stops the updater while paused. It is posted again by onResume, playMediaPlayer,
			// updatePlayerModeButtons or setupHandler.
			mSeekBar.removeCallbacks(sendUpdatesToUI);
		} catch (Exception e) {}
		
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Music that went on playing while paused moves the seek bar and time again.
		if (CustomMiniPlayback.audioController.getPlayMode())
			setupHandler();
	}
	
	/**
	 * Stops the updater and, when a left swipe is still running, starts the track it had chosen,
	 * since the animation would no longer get to do so.
	 */
	@Override
	protected void onDestroy()
	{
		try {
			mSeekBar.removeCallbacks(sendUpdatesToUI);
			if(isOnAnimation)
				playAudio();
		} catch (Exception e) {}
		// Marks that no full player is open, so later static pause and play calls go to the mini
		// bar instead of views of a closed screen.
		btnPlayPause = null;
		
		super.onDestroy();
	}
	
	//favourite list
	QuickActionWithHeader.OnDismissListener listener = new QuickActionWithHeader.OnDismissListener()
	{
		@Override
		public void onDismiss()
		{
			// Closing the popup in any way turns favourite mode off again and restores the empty
			// heart.
			CustomMiniPlayback.audioController.favoriteMode = CustomMiniPlayback.audioController.FAVORITE_NONE;
			btnControlFavorite.setImageResource(R.drawable.selector_heart_unselected);
		}
	};
	
	/**
	 * Files found in the playlist cache folder when the popup was last built; item ids minus one
	 * index into this array.
	 */
	File[] cachedPlaylists;

	/**
	 * Builds the playlist popup for the current track: item 0 creates a new playlist, and each
	 * other item adds the track to an existing playlist file.
	 */
	private void createDropdownlistFavouriteList()
	{
		// Only the current track is offered, so the list is cleared before it is added.
		selectedItemList.clear();
		// save item to add to playlist
		selectedItemList.add(audioArray.get(currPos));

		quickActionFavouriteList = new QuickActionWithHeader(this, 1,
				AppUtility.getString(this, R.string.playlist), false);

		// Id 0 is the "new playlist" entry; sticky items are kept by QuickActionWithHeader's own
		// rules.
		ActionItem newSortItem = new ActionItem(0, AppUtility.getString(this, R.string.new_playlist), this.getResources().getDrawable(R.drawable.playlist_far_new));
		newSortItem.setSticky(true);
		quickActionFavouriteList.addActionItem(newSortItem, false, false, true, false);
		quickActionFavouriteList.setOnDismissListener(listener);

		// When the folder is missing it is created, and cachedPlaylists keeps whatever it held
		// before.
		File playlistCache = new File(XmlUtility.playlistCache);
		if (playlistCache.exists()) 
		{
			cachedPlaylists = playlistCache.listFiles();
			for (int i = 0; i < cachedPlaylists.length; i++)
			{
				// Files not detected as playlists are left out, but ids still use the file index
				// plus one, so cachedPlaylists[actionId - 1] finds the right file.
				if (XmlUtility.playlistDetector(cachedPlaylists[i].getName())) 
				{
					String mFileNamdDecoded = BaseUtility.decodeString(cachedPlaylists[i].getName());
					ActionItem listItem = new ActionItem(i + 1, mFileNamdDecoded, this.getResources().getDrawable(R.drawable.playlist_far_item));

					// The last-item flag goes by the last file in the folder, whether or not that
					// file was listed.
					if (i == (cachedPlaylists.length - 1)) 
					{
						quickActionFavouriteList.addActionItem(listItem, false, true, false, false);
					}
					else
					{
						quickActionFavouriteList.addActionItem(listItem, false, false, false, false);
					}
				}
			}
		}
		else 
		{
			playlistCache.mkdirs();
		}
		
		quickActionFavouriteList.setOnActionItemClickListener(new QuickActionWithHeader.OnActionItemClickListener()
		{
			@Override
			public void onItemClick(QuickActionWithHeader source, int pos, int actionId)
			{
				// Id 0 opens a name dialog; any other id adds the track to the playlist file at
				// that index.
				if (actionId == 0)
				{
					/******** new playlist *******/
					AlertDialog.Builder alert = new AlertDialog.Builder(MediaPlayerActivity.this);
					final EditText input = new EditText(MediaPlayerActivity.this);
					
					input.setHint(AppUtility.getString(MediaPlayerActivity.this, R.string.please_enter_playlist_name));
					input.setPadding(5, 10, 5, 10);
					 
					// restrict the characters allowed in the playlist name
					InputFilter[] filters = new InputFilter[1];
	                // Limits which characters can be typed into the playlist name.
	                filters[0] = BaseUtility.alphabetFilter;
	                input.setFilters(filters);       
	                
					alert.setView(input);
					
					alert.setPositiveButton(AppUtility.getString(MediaPlayerActivity.this, R.string.ok), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							quickActionFavouriteList.dismiss();
							
							InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
							
							String value = input.getText().toString().trim();
							int lenghtMax = 0;

							if (isTablet)
								lenghtMax = 40;
							else
								lenghtMax = 30;
							
							// Empty names and names longer than 40 characters on tablets or 30 on
							// phones close the dialog without creating anything.
							if ( (value.length() > lenghtMax) || (lenghtMax == 0) || (value.length() == 0) )
							{
							}
							else
							{
								// If there are >= 20 playlists existing, do not make another one.
								if (cachedPlaylists != null && cachedPlaylists.length >= 20)
								{
									//Toast informs a maximum of 20 playlists already.
									Toast.makeText(getApplicationContext(), 
											AppUtility.getString(MediaPlayerActivity.this, R.string.maximum_20_playlists_reached), Toast.LENGTH_SHORT).show();
								}
								else
								{
									// The new playlist is created from the name and the single
									// current track.
									XmlUtility.xmlCreator(MediaPlayerActivity.this, value, selectedItemList);
								}
							}
						}
					});
					
					alert.setNegativeButton(AppUtility.getString(MediaPlayerActivity.this, R.string.cancel), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							dialog.cancel();
						}
					});
					alert.show();
					/********* end new playlist ********/
				}
				else
				{
					/****** add to playlist ********/
					quickActionFavouriteList.dismiss();
					
					// Indexes the snapshot taken when the popup was built, so a file added or
					// removed since then is not seen.
					String selectedPlaylist = cachedPlaylists[actionId - 1].getName();
					Log.i("MainPageActivity", "before add to playlist: " + selectedItemList);
					XmlUtility.xmlModifier(MediaPlayerActivity.this, selectedPlaylist, selectedItemList);
					/******** end add to play list ******/
				}
			}
		});
	}
	
    /**
     * Cleared in onStop and set in onStart; a stopped activity changes tracks without animating.
     */
    boolean isForeground = true;
    /**
     * Refreshed from PowerManager at the start of each swipe.
     */
    boolean isScreenOn = true;
    /**
     * Null until the favourite button is first pressed, so the orientation change checks it before
     * dismissing.
     */
    QuickActionWithHeader quickActionFavouriteList = null;

    // type: 0 = keep the current item, 1 = move to the previous item, 2 = move to the next item
    private void displayAlbumArt(int type)	
	{
		// Moves currPos by countTap for types 1 and 2, then shows the art of the current track and
		// of its wrapped neighbours; audioArray must not be empty, since each step reads an item
		// from it.
		Log.i(TAG, "Begin displayAlbumArt() Tap : " + countTap + "CurPos :" + currPos);
		
		String urlCur = "";
		String urlNext = "";
		String urlPre = "";		
		// Moving forward past the end jumps to index 0 rather than wrapping by the remainder: with
		// 5 tracks, currPos 3 and countTap 3, 6 > 4 gives 0.
		if(type == 2)
		{
			if(currPos + countTap > audioArray.size() - 1)
				currPos = 0;
			else {
				currPos = currPos + countTap;
			}
		}
		else if(type == 1)
		{
			// Moving back before the start jumps to the last index.
			if(currPos - countTap < 0) {
				currPos = audioArray.size() - 1;
			}
			else {
				currPos = currPos - countTap;
			}
		}
		Log.i(TAG, "mid displayAlbumArt() Tap : " + countTap + "CurPos :" + currPos);		
		urlCur = audioArray.get(currPos).get(FileUtility.kFileURL);
		
		int nextPos = 0;
		int prePos = 0;
		
		// Neighbours wrap around: the last track's next is 0, and the first track's previous is
		// the last index.
		if (currPos == audioArray.size() - 1) {
			nextPos = 0;
			prePos = currPos - 1;
		}
		else if (currPos == 0) {
			nextPos = currPos + 1;
			prePos  = audioArray.size() - 1;
		}
		else {
			nextPos = currPos + 1;
			prePos  = currPos - 1;
		}
		
		Log.i(TAG, "URL : " + urlCur + " - Cur ] " + urlNext + " - Next ] " + urlPre + " - Pre");
		Log.i(TAG,"Load Image displayAlbumArt() : ");
		
		// Art is loaded only when the item has a thumbnail entry, and the loader is keyed by the
		// file URL; otherwise a placeholder is shown.
		String resultCur = audioArray.get(currPos).get(FileUtility.kFileThumbnail);
		if(resultCur != null)
			albumArtLoader.DisplayImage(urlCur, imgPlayMain);
		else
			imgPlayMain.setImageResource(R.drawable.album_nopic_h);
		
		// Get url Next - Pre
		if(audioArray.size() <= 1)
		{
			nextPos = 0;
			prePos = 0;
		}
		
		// With one track the wrap rules would give a previous index of -1, and the fix above makes
		// both neighbours 0; with two tracks both neighbours are the other track.
		if(audioArray.size() == 2) // size of array = 2
		{
			if(currPos == 0)
			{
				nextPos = 1;
				prePos = 1;
			}
			else
			{
				nextPos = 0;
				prePos = 0;
			}
		}
		
		// The side images follow the same thumbnail rule as the main art.
		String urlPre1 = audioArray.get(prePos).get(FileUtility.kFileURL);
		String urlNext1 = audioArray.get(nextPos).get(FileUtility.kFileURL);
		
		String resultPre = audioArray.get(prePos).get(FileUtility.kFileThumbnail);
		if(resultPre != null)
		{
			albumArtLoader.DisplayImage(urlPre1, imgPlayPre);
		}
		else
		{
			imgPlayPre.setImageResource(R.drawable.album_nopic_h);
		}
		
		String resultNext = audioArray.get(nextPos).get(FileUtility.kFileThumbnail);
		if(resultNext != null)
		{
			albumArtLoader.DisplayImage(urlNext1, imgPlayNext);
		}
		else
		{
			imgPlayNext.setImageResource(R.drawable.album_nopic_h);
		}
		
		Log.i(TAG, "End displayAlbumArt() ");
		// Type 0 does not move currPos and fades the side images in, because no swipe animation
		// has brought them in.
		if(type == 0)
		{
			AlphaAnimation alphaAnimation = new AlphaAnimation(0 , 1);
			alphaAnimation.setDuration(350);
			imgPlayPre.startAnimation(alphaAnimation);
			imgPlayNext.startAnimation(alphaAnimation);
		}
		
		getDetailAudio();
		// Resetting here makes each tap after a move count as one again.
		countTap = 1;
	}
    
	/**
	 * Plays the item at currPos and records its position and URL in the shared controller, so the
	 * mini bar follows the change.
	 */
	private void playAudio()
	{
		cdPutInCompleted = true;
		// Keeps the minimize button disabled until onPrepared, so the screen cannot be left while
		// a track is loading.
		btnGoToMainPage.setEnabled(false);
		
		// currUrl is updated before the prepare starts, so a failed prepare of an older track sees
		// that it was replaced.
		currUrl = audioArray.get(currPos).get(FileUtility.kFileURL); 
		playAudio(currUrl, currPos);
		
		CustomMiniPlayback.audioController.setCurrentAudioPos(currPos);
		CustomMiniPlayback.audioController.setCurrentAudioUrl(currUrl);
	}

	/**
	 * A stopped activity is not in the foreground, so a left swipe changes the track at once
	 * instead of animating.
	 */
	@Override
	protected void onStop() {
		isForeground = false;
		super.onStop();
	}

	/**
	 * Animations are used again once the activity is visible.
	 */
	@Override
	protected void onStart() {
		isForeground = true;
		super.onStart();
	}
}

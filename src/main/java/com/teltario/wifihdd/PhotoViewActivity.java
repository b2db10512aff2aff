/*
 * Shows a full-screen photo viewer: a large swipeable gallery and a strip of thumbnails, both
 * driven by one list of file-info maps and kept on the same index, currPos. onCreate fills that
 * list from the app-wide image list, from a single search result, or from a background listing of
 * a folder, then sorts it and selects the photo whose URL was passed in. The buttons share or
 * delete the current photo, or open a slideshow menu whose two dialogs set the interval and the
 * transition. Starting the slideshow runs a 300 ms timer that advances through fadeOutEffect and
 * fadeInEffect. The stillRunning flag is set for the length of each transition, and it blocks both
 * timer advances and manual nextPhoto/prePhoto calls until the fade-in ends.
 */
package com.teltario.wifihdd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.wifihdd.Utilities.AppUtility;
import com.teltario.wifihdd.Utilities.FileUtility;
import com.teltario.wifihdd.Utilities.ItemComparator;
import com.teltario.wifihdd.adapter.GalleryBottomAdapter;
import com.teltario.wifihdd.adapter.GalleryMainAdapter;
import com.teltario.wifihdd.adapter.SildeAdapter;
import com.teltario.wifihdd.controller.FileManager;
import com.teltario.wifihdd.customViews.CustomGallery;
import com.teltario.wifihdd.customViews.TouchImageView;
import com.teltario.wifihdd.graphics.FastBitmapDrawable;
import com.teltario.wifihdd.tools.ActionItemWithDetail;
import com.teltario.wifihdd.tools.QuickActionWithHeader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class PhotoViewActivity extends Activity implements View.OnClickListener {

    /**
     * Thumbnail strip; it shares onItemSelectedListener with mainGallery, so picking a photo in
     * either gallery moves both to the same position.
     */
    Gallery bottomGallery;
    CustomGallery mainGallery;
    /**
     * Both adapters are built over the same showingImageArray, so a removal from that list
     * followed by notifyDataSetChanged updates both galleries.
     */
    GalleryMainAdapter mainAdapter;
    GalleryBottomAdapter bottomAdapter;
    RelativeLayout layoutTop;
    RelativeLayout layoutMain;
    RelativeLayout layoutBottom;
    TextView txtTitle;
    /**
     * Overlay that holds a snapshot of the screen during slideshow and swipe transitions; it is
     * animated out while the real gallery is hidden.
     */
    ImageView imgFadeOutSlider;

    /** General button */
    Button btnBack;
    ImageButton btnShare;
    ImageButton btnSlide;
    ImageButton btnDelete;

    /**
     * Folder path from the intent; it is listed on a background thread when the photo list comes
     * neither from the app-wide image list nor from a search.
     */
    String currentPath;
    /**
     * URL of the photo on screen; it is used at start to find the initial position and is kept in
     * step with currPos on every selection.
     */
    String currUrl;
    /**
     * Index into showingImageArray shared by both galleries, the refresh receiver, the share and
     * delete buttons and the slideshow; it stays 0 if the starting URL is not found.
     */
    int currPos;

    /** Data to an array */
    ArrayList<HashMap<String, String>> showingImageArray;
    FileManager mFileManager;
    /**
     * True while a transition animation runs; it is set before each fade-out and cleared only when
     * the matching fade-in ends, so timer ticks and swipe calls are ignored in between.
     */
    boolean stillRunning;
    /**
     * Together with isInWebDav, this flag turns the delete button into a toast instead of a
     * deletion.
     */
    boolean multiUsers;

    boolean isInWebDav;
    boolean isInSearch;
    /**
     * Mode value compared against MainPageActivity.SHOW_MODE in onCreate and passed to the file
     * deleter.
     */
    int SHOW_PHOTO = 4;

    Handler imageHandler = new Handler();

    /** Action Bar */
    QuickActionWithHeader quickActionShare = null;

    /** Dialog */
    Dialog timeDialog = null;
    /**
     * Both dialogs are rebuilt each time the slideshow menu opens them, so their check marks
     * follow the current indexTime and indexSlideType.
     */
    Dialog slideTypeDialog = null;

    /** dialog Listview for selection */
    ListView timeSlideListView;
    ListView typeSlideListView;

    /**
     * Rows for the interval dialog: each map has index (seconds), checked ("true" or "false") and
     * name.
     */
    ArrayList<HashMap<String, String>> selectorTimeArray = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> selectorSlideArray = new ArrayList<HashMap<String, String>>();

    SildeAdapter parTimeAdapter;
    SildeAdapter parSlideAdapter;

    /** Slide config */
    int indexTime = 5;
    /**
     * Transition type: 0 none, 1 dissolve, 2 wipe; the transition dialog, the menu label and
     * fadeOutEffect/fadeInEffect all use this numbering.
     */
    int indexSlideType = 0;

    /** Time Runner */
    Timer timerSlideShow = null;

    /**
     * Registered in onResume for the refresh action and unregistered in onDestroy.
     */
    protected BroadcastReceiver refreshUIReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The player's end-of-list broadcast deletes no photo.
            if (intent.getBooleanExtra("isStopMusic", false))
                return;
            // Removes the entry at currPos, the photo on screen, then has both adapters redraw
            // from the shortened list.
            showingImageArray.remove(currPos);
            mainAdapter.notifyDataSetChanged();
            bottomAdapter.notifyDataSetChanged();

            // With nothing left, a dialog that cannot be cancelled is shown, and its only button
            // closes the activity.
            if (showingImageArray.size() == 0) {
                // go back to the previous activity
                AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(PhotoViewActivity.this);
                alertDialogBuilder1
                        .setCancelable(false)
                        .setTitle(AppUtility.getString(PhotoViewActivity.this, R.string.no_photos))
                        .setPositiveButton(AppUtility.getString(PhotoViewActivity.this, R.string.ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // current activity will be closed
                                        dialog.cancel();
                                        finish();
                                    }
                                });
                Dialog dlNoMorePhoto = alertDialogBuilder1.create();
                dlNoMorePhoto.show();
            } else {
                // keep the position inside the list when the last photo was removed
                if (currPos >= showingImageArray.size()) {
                    // Example: with five photos, removing the fifth (index 4) leaves size 4, so
                    // currPos moves to 3, the new last photo; in other cases the following photo
                    // moves into the same index.
                    currPos = showingImageArray.size() - 1;
                }

                // Fades the main gallery in from transparent over 400 ms while the selection is
                // updated.
                AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                alphaAnimation.setDuration(400);
                mainGallery.startAnimation(alphaAnimation);

                // After 200 ms both galleries are moved to currPos, and currUrl is taken from the
                // entry now at that index.
                mainGallery.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        mainGallery.setSelection(currPos);
                        bottomGallery.setSelection(currPos);
                        currUrl = showingImageArray.get(currPos).get(FileUtility.kFileURL);

                        // Calls getView with no convertView for each neighbour that exists and
                        // discards the result; any effect comes from inside the adapter's getView.
                        if (currPos - 1 >= 0) {
                            mainAdapter.getView(currPos - 1, null, mainGallery);
                        }

                        if (currPos + 1 < showingImageArray.size()) {
                            mainAdapter.getView((currPos + 1), null, mainGallery);
                        }

                        /** Display image index */
                        txtTitle.setText((currPos + 1) + "/" + showingImageArray.size());
                    }
                }, 200);
            }
        }
    };

    /** Invoked when the activity is first created. */

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.i("PhotoViewActivity", "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_view);

        // Creates the thumbnail cache folder if it is missing; an existing folder is marked with
        // deleteOnExit, and mkdirs does nothing for it.
        File cacheFolder = new File(FileUtility.ASUS_CACHE_THUMB);
        if (!cacheFolder.exists()) {
            cacheFolder.mkdirs();
        } else {
            cacheFolder.deleteOnExit();
            cacheFolder.mkdirs();
        }

        /** Create bundle from intent */
        Bundle bundle = this.getIntent().getExtras();
        // Reads from the launching intent the starting photo URL, the folder to list, and the
        // WebDav, search and multi-user flags; the boolean extras default to false when absent.
        currUrl = bundle.getString("url");
        currentPath = bundle.getString("currentPath");
        isInWebDav = bundle.getBoolean("isInWebDav");
        isInSearch = bundle.getBoolean("isInSearch");
        multiUsers = bundle.getBoolean("multiUsers");

        Log.i("PhotoViewActivity", "currentPath : " + currentPath);

        bottomGallery = (Gallery) findViewById(R.id.bottom_gallery);
        mainGallery = (CustomGallery) findViewById(R.id.main_gallery);
        layoutTop = (RelativeLayout) findViewById(R.id.layout_photo_top);
        layoutBottom = (RelativeLayout) findViewById(R.id.layout_photo_bottom);
        txtTitle = (TextView) findViewById(R.id.txt_photo_title);
        imgFadeOutSlider = (ImageView) findViewById(R.id.main_gallery_tmp);

        /** Back button - Top left */
        btnBack = (Button) findViewById(R.id.btn_photo_back);
        btnBack.setOnClickListener(this);

        btnShare = (ImageButton) findViewById(R.id.btn_photo_share);
        btnShare.setOnClickListener(this);

        btnSlide = (ImageButton) findViewById(R.id.btn_photo_slide);
        btnSlide.setOnClickListener(this);

        btnDelete = (ImageButton) findViewById(R.id.btn_photo_delete);
        btnDelete.setOnClickListener(this);

        // Hands the gallery its bars, the slideshow timer and this activity; timerSlideShow is
        // still null here and is passed again when a slideshow starts.
        mainGallery.setBottomBar(bottomGallery);
        mainGallery.setTopBar(layoutTop);
        mainGallery.setBottomBar(layoutBottom);
        mainGallery.setTimerShowSlide(timerSlideShow);
        mainGallery.setActivity(this);

        // One listener serves both galleries, so a selection in either one is mirrored to the
        // other.
        bottomGallery.setOnItemSelectedListener(onItemSelectedListener);
        mainGallery.setOnItemSelectedListener(onItemSelectedListener);

        layoutMain = (RelativeLayout) findViewById(R.id.layout_main_photo);
        // The dialogs are built here so they exist before the menu is used; they are built again
        // before each display.
        initDialogTime();
        initDialogSlideType();
        Log.i("PhotoViewActivity", "on set Click , init () ");
 
        // Starts as an empty list; in the folder case it is replaced once the background listing
        // returns.
        showingImageArray = new ArrayList<HashMap<String, String>>();

        // Three sources: the app-wide image list when the main page is in photo mode, a single
        // entry in search mode, and otherwise a listing of currentPath.
        if (MainPageActivity.SHOW_MODE == SHOW_PHOTO) {
            // Takes only the pages loaded so far, imageCounter times 50 entries; e.g. with
            // imageCounter 2 and 130 images, indexes 0 to 99 are copied, while with 73 images all
            // 73 are copied.
            if(FileUtility.allFileManager.allImageArray.size() >= (FileUtility.allFileManager.imageCounter * 50)){
                showingImageArray.addAll(FileUtility.allFileManager.allImageArray.subList(0, FileUtility.allFileManager.imageCounter * 50));
            }else{
                showingImageArray.addAll(FileUtility.allFileManager.allImageArray.subList(0, FileUtility.allFileManager.allImageArray.size()));
            }
            // Sorted by FileUtility's current sort type and order before the starting URL is
            // looked up, so currPos refers to the sorted order.
            Collections.sort(showingImageArray, new ItemComparator(FileUtility.kSortType, FileUtility.kSortOrder));

            // locate current picture url
            for (int i = 0; i < showingImageArray.size(); i++) {
                // The URL match ignores case and stops at the first hit; with no match currPos
                // keeps its earlier value, which is 0 on a fresh activity.
                if (showingImageArray.get(i).get(FileUtility.kFileURL).equalsIgnoreCase(currUrl)) {
                    currPos = i;
                    break;
                }
            }

            // create the new adapter to update the data
            mainAdapter = new GalleryMainAdapter(this, showingImageArray, mainGallery, bottomGallery);
            // Both galleries are positioned on currPos before the title is set to a one-based
            // count, such as 3/12 for index 2 of 12 photos.
            bottomAdapter = new GalleryBottomAdapter(this, showingImageArray, isInWebDav);

            bottomGallery.setAdapter(bottomAdapter);
            bottomGallery.setSelection(currPos);

            mainGallery.setAdapter(mainAdapter);
            mainGallery.setSelection(currPos);
            txtTitle.setText((currPos + 1) + "/" + showingImageArray.size());
        } else {
            // come from search function
            if (isInSearch) {
                // Builds a one-entry list holding only the URL, with blank name, size and date;
                // currPos stays 0 and the title reads 1/1.
                HashMap<String, String> imageInfo = new HashMap<String, String>();
                imageInfo.put(FileUtility.kFileName, "");
                imageInfo.put(FileUtility.kFileSize, "");
                imageInfo.put(FileUtility.kFileDate, "");
                imageInfo.put(FileUtility.kFileURL, currUrl);

                showingImageArray.add(imageInfo);

                // create the new adapter to update the data
                mainAdapter = new GalleryMainAdapter(this, showingImageArray, mainGallery, bottomGallery);
                bottomAdapter = new GalleryBottomAdapter(this, showingImageArray, isInWebDav);

                bottomGallery.setAdapter(bottomAdapter);
                bottomGallery.setSelection(currPos);

                mainGallery.setAdapter(mainAdapter);
                mainGallery.setSelection(currPos);
                txtTitle.setText((currPos + 1) + "/" + showingImageArray.size());
            } else {
                // do jobs in background
                new Thread(new Runnable() {

                    // Lists currentPath off the UI thread, passing the WebDav flag through.
                    @Override
                    public void run() {

                        // Retrieve the file list
                        mFileManager = FileUtility.getFileList(currentPath, new ArrayList<String>(),
                                isInWebDav);

                        // The result is applied on the UI thread because applying it sets adapters
                        // and text on views.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // If the listing returns null, nothing is set up and the galleries
                                // stay without adapters.
                                if(mFileManager != null){
                                    // Uses the manager's imageArray itself rather than a copy, so
                                    // the sort below also reorders that list.
                                    showingImageArray = mFileManager.imageArray;
                                    Collections.sort(showingImageArray, new ItemComparator(FileUtility.kSortType,
                                            FileUtility.kSortOrder));
                                    // locate current picture url
                                    for (int i = 0; i < showingImageArray.size(); i++) {
                                        if (showingImageArray.get(i).get(FileUtility.kFileURL).equalsIgnoreCase(currUrl)) {
                                            currPos = i;
                                            break;
                                        }
                                    }

                                    // create the new adapter to update the data
                                    mainAdapter = new GalleryMainAdapter(PhotoViewActivity.this, showingImageArray, mainGallery,
                                            bottomGallery);
                                    bottomAdapter = new GalleryBottomAdapter(PhotoViewActivity.this, showingImageArray, isInWebDav);

                                    bottomGallery.setAdapter(bottomAdapter);
                                    bottomGallery.setSelection(currPos);

                                    mainGallery.setAdapter(mainAdapter);
                                    mainGallery.setSelection(currPos);
                                    txtTitle.setText((currPos + 1) + "/" + showingImageArray.size());
                                } 
                       
                            }
                        });
                    }
                }).start();
            }
        }
    }

    /**
     * Init dialog for time
     */
    private void initDialogTime() {

        // Builds a dialog with no title from dialog_list_slide; the transition dialog uses the
        // same layout.
        timeDialog = new Dialog(PhotoViewActivity.this);
        timeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        timeDialog.setContentView(R.layout.dialog_list_slide);

        TextView txtDialogTitle = (TextView) timeDialog.findViewById(R.id.txt_dialog_slide_title);
        txtDialogTitle.setText(AppUtility.getString(this, R.string.time_interval));

        timeDialog.findViewById(R.id.btn_dialog_slide_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                timeDialog.dismiss();
            }
        });

        /** Selector list */
        selectorTimeArray.clear();
        // Allowed intervals in seconds; the row equal to indexTime, 5 by default, is marked
        // checked.
        int[] timeArrayIndex = { 1, 3, 5, 8, 10, 15, 30 };

        for (int i = 0; i < timeArrayIndex.length; i++) {
            HashMap<String, String> tmp = new HashMap<String, String>();
            tmp.put("index", String.valueOf(timeArrayIndex[i]));

            if (indexTime == timeArrayIndex[i])
                tmp.put("checked", "true");
            else
                tmp.put("checked", "false");

            // Only the first entry, 1, uses the singular unit.
            if (i == 0) {
                tmp.put("name",
                        String.valueOf(timeArrayIndex[i]) + " " + AppUtility.getString(this, R.string.second));
            } else {
                tmp.put("name",
                        String.valueOf(timeArrayIndex[i]) + " " + AppUtility.getString(this, R.string.seconds));
            }
            selectorTimeArray.add(tmp);
        }
        /** Adapter To display */
        parTimeAdapter = new SildeAdapter(this, timeDialog, selectorTimeArray);
        timeSlideListView = (ListView) timeDialog.findViewById(R.id.lv_dialog_slide);
        timeSlideListView.setAdapter(parTimeAdapter);

        timeSlideListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Stores the chosen interval, closes the dialog and reopens a newly built
                // slideshow menu at the slide button, so its label shows the new value.
                HashMap<String, String> tmp = selectorTimeArray.get(position);
                indexTime = Integer.parseInt(tmp.get("index").trim());
                timeDialog.cancel();

                createDropdownlistSlideList();
                quickActionShare.show(btnSlide);
            }
        });
    }

    /**
     * Init dialog for slide type
     */
    private void initDialogSlideType() {

        // Built the same way as the interval dialog, but with three fixed transition rows.
        slideTypeDialog = new Dialog(PhotoViewActivity.this);
        slideTypeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        slideTypeDialog.setContentView(R.layout.dialog_list_slide);

        TextView txtDialogTitle = (TextView) slideTypeDialog.findViewById(R.id.txt_dialog_slide_title);
        txtDialogTitle.setText(AppUtility.getString(this, R.string.transitions));

        slideTypeDialog.findViewById(R.id.btn_dialog_slide_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                slideTypeDialog.dismiss();
            }
        });

        /** Selector list */
        selectorSlideArray.clear();

        // Row i carries index i, which matches the numbering used by indexSlideType.
        for (int i = 0; i < 3; i++) {
            HashMap<String, String> tmp = new HashMap<String, String>();
            tmp.put("index", String.valueOf(i));

            if (indexSlideType == i)
                tmp.put("checked", "true");
            else
                tmp.put("checked", "false");

            switch (i) {
            case 0:
                tmp.put("name", AppUtility.getString(this, R.string.none));
                break;

            case 1:
                tmp.put("name", AppUtility.getString(this, R.string.dissolve));
                break;

            case 2:
                tmp.put("name", AppUtility.getString(this, R.string.wipe));
                break;

            default:
                break;
            }
            selectorSlideArray.add(tmp);
        }

        /** Adapter To display */
        parSlideAdapter = new SildeAdapter(this, slideTypeDialog, selectorSlideArray);
        typeSlideListView = (ListView) slideTypeDialog.findViewById(R.id.lv_dialog_slide);
        typeSlideListView.setAdapter(parSlideAdapter);

        typeSlideListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                HashMap<String, String> tmp = selectorSlideArray.get(position);
                // Stores the chosen transition and reopens a rebuilt menu at the slide button, as
                // the interval dialog does.
                indexSlideType = Integer.parseInt(tmp.get("index").trim());
                slideTypeDialog.cancel();

                createDropdownlistSlideList();
                quickActionShare.show(btnSlide);
            }
        });
    }

    /**
     * Listener on bottom gallery item selected
     */
    AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        // Fires for both galleries: it calls getView for the neighbours, updates currPos and
        // currUrl, then after 200 ms selects the same position in both galleries.
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            Log.i("PhotoViewActivity", "onItemSelectedListener");
            if (position - 1 >= 0) {
                mainAdapter.getView(position - 1, null, mainGallery);
            }

            if (position + 1 < showingImageArray.size()) {
                mainAdapter.getView(position + 1, null, mainGallery);
            }

            // currPos is written before the delayed runnable reads it, so if another selection
            // arrives within 200 ms, the later one is the position applied.
            currPos = position;
            currUrl = showingImageArray.get(currPos).get(FileUtility.kFileURL);

            mainGallery.postDelayed(new Runnable() {

                @Override
                public void run() {

                    mainGallery.setSelection(currPos);
                    bottomGallery.setSelection(currPos);
                }
            }, 200);

            /** Display image index */
            txtTitle.setText((position + 1) + "/" + showingImageArray.size());
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    };

    @Override
    public void onClick(View v) {

        /** General service image */
        String gsImageName = "";
        File gsImage;
        ArrayList<HashMap<String, String>> selectedImage;

        switch (v.getId()) {

        case R.id.btn_photo_back:
            // Cancels any slideshow timer, purges it and drops the reference before closing.
            if (timerSlideShow != null) {
                timerSlideShow.cancel();
                timerSlideShow.purge();
                timerSlideShow = null;
            }
            finish();
            break;

        case R.id.btn_photo_share:
            /** Chaining download/ share - General */
            if (isInWebDav) {
                // For WebDav photos, a local copy with the same file name is looked for in the
                // photo cache; if it exists it is shared directly, otherwise the entry goes to the
                // download helper along with btnShare.
                gsImageName = showingImageArray.get(currPos).get(FileUtility.kFileName);
                gsImage = new File(FileUtility.ASUS_CACHE_PHOTO + "/" + gsImageName);
                if (gsImage.exists()) {
                    FileUtility.fileSharer(this, FileUtility.ASUS_CACHE_PHOTO + "/" + gsImageName);
                } else {
                    selectedImage = new ArrayList<HashMap<String, String>>();
                    selectedImage.add(showingImageArray.get(currPos));
                    FileUtility.fileDownloaderPhotoActivity(this, btnShare, selectedImage, false, true);
                }
            } else {
                // Local photos are shared by their URL.
                FileUtility.fileSharer(this, currUrl);
            }
            break;

        case R.id.btn_photo_slide:
            // Builds the menu again so it shows the current interval and transition, opens it at
            // the button, and stops any running slideshow.
            createDropdownlistSlideList();
            quickActionShare.show(v);

            if (timerSlideShow != null) {
                timerSlideShow.cancel();
                timerSlideShow.purge();
                timerSlideShow = null;
            }
            break;

        case R.id.btn_photo_delete:

            // Deletion is refused for WebDav in multi-user mode; otherwise the current entry is
            // passed to the deleter as a one-item list.
            if (multiUsers && isInWebDav) {
                Toast.makeText(getApplicationContext(),
                        AppUtility.getString(this, R.string.single_user_mode_required), Toast.LENGTH_SHORT).show();
            } else {
                selectedImage = new ArrayList<HashMap<String, String>>();
                selectedImage.add(showingImageArray.get(currPos));
                FileUtility.fileDeleter(PhotoViewActivity.this, mainGallery, selectedImage, isInWebDav, SHOW_PHOTO);
            }
            break;

        default:
            break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        Log.i("PhotoViewActivity", "onConfigurationChanged");
        
        // Dismisses the slideshow menu popup, if one was ever built, before the configuration
        // change is applied.
        if (quickActionShare != null) {
            quickActionShare.dismiss();
        }

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On back, clears both adapters' memory caches when they exist; they are still null if
            // the folder listing has not finished or returned null.
            if (mainAdapter != null && bottomAdapter != null) {
                mainAdapter.clearMemCache();
                bottomAdapter.clearMemCache();
            }

            // Also stops the slideshow; the key then goes on to the default handling.
            if (timerSlideShow != null) {
                timerSlideShow.cancel();
                timerSlideShow.purge();
                timerSlideShow = null;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Create custom drop down list item.
     */
    private void createDropdownlistSlideList() {

        // A new menu is built on every call and replaces quickActionShare; its labels show the
        // current transition name and the interval in seconds, e.g. 5s.
        quickActionShare = new QuickActionWithHeader(this, 1,
                AppUtility.getString(this, R.string.slideshow_options), false);

        ActionItemWithDetail SlideItem;
        ActionItemWithDetail TimeItem;
        ActionItemWithDetail StartItem;

        String typeSlideString = "";
        switch (indexSlideType) {
        case 0:
            typeSlideString = AppUtility.getString(this, R.string.none);
            break;

        case 1:
            typeSlideString = AppUtility.getString(this, R.string.dissolve);
            break;

        case 2:
            typeSlideString = AppUtility.getString(this, R.string.wipe);
            break;

        default:
            break;
        }

        // Action ids are 1 for transitions, 0 for the interval and 2 for start; the click handler
        // switches on these ids, not on row position.
        SlideItem = new ActionItemWithDetail(1, AppUtility.getString(this, R.string.transitions), typeSlideString, null);
        TimeItem = new ActionItemWithDetail(0, AppUtility.getString(this, R.string.time_interval), String
                .valueOf(indexTime) + "s", null);
        StartItem = new ActionItemWithDetail(2, AppUtility.getString(this, R.string.start_slideshow), null, null);
        
        quickActionShare.addActionItemWithDetail(SlideItem, false, false, true, true, false);
        quickActionShare.addActionItemWithDetail(TimeItem, false, false, true, true, false);
        quickActionShare.addActionItemWithDetail(StartItem, false, true, false, true, true);
        quickActionShare.setOnActionItemClickListener(new QuickActionWithHeader.OnActionItemClickListener() {

            @Override
            public void onItemClick(QuickActionWithHeader source, int pos, int actionId) {

                // here we need to check the position and do other job.
                if (actionId == 0) {
                    // Dialogs are rebuilt before showing so their check marks match the current
                    // settings.
                    initDialogTime();
                    timeDialog.show();
                } else if (actionId == 1) {
                    initDialogSlideType();
                    slideTypeDialog.show();
                } else {
                    // Start: hides the bars, then ticks every 300 ms; each tick is posted to the
                    // UI thread because it reads views and starts animations.
                    mainGallery.hideBars();
                    // Display time per photo in ms is one second longer than the chosen interval;
                    // e.g. an interval of 5 gives 6000.
                    final int TimeRunner = (indexTime + 1) * 1000;

                    // Clears the transition lock so the first tick can count.
                    stillRunning = false;
                    timerSlideShow = new Timer();
                    // The new timer is handed to the gallery as well as stored in the field.
                    mainGallery.setTimerShowSlide(timerSlideShow);
                    timerSlideShow.scheduleAtFixedRate(new TimerTask() {

                        @Override
                        public void run() {

                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                    // Ticks are skipped while a transition runs.
                                    if (!stillRunning) {
                                        boolean loadCompleted = false;
                                        // The selected view counts as loaded only when it is a
                                        // TouchImageView showing a FastBitmapDrawable; a missing
                                        // view or a different drawable throws, the exception is
                                        // swallowed, and loadCompleted stays false, so that tick
                                        // adds no time.
                                        try {
                                            TouchImageView tmp = (TouchImageView) mainGallery.getSelectedView();
                                            FastBitmapDrawable drawable = (FastBitmapDrawable) tmp.getDrawable();
                                            Bitmap bm = drawable.getBitmap();
                                            loadCompleted = true;

                                        } catch (Exception ex) {
                                        }

                                        if (loadCompleted) {
                                            numTime += 300;
                                            // Advances once numTime reaches 500 ms short of the
                                            // display time. With interval 5 the target is 6000 -
                                            // 500 = 5500, reached after 19 loaded ticks (5700 ms);
                                            // with interval 1 the target is 1500, reached after 5
                                            // ticks.
                                            if (numTime >= TimeRunner - 500) {
                                                Log.i("Photo Slider", "Completed Load Image");
                                                // Wraps from the last photo back to index 0, then
                                                // sets the lock and starts the transition; the
                                                // fade-in clears the lock and zeroes numTime when it
                                                // ends.
                                                currPos++;
                                                if (currPos >= showingImageArray.size()) {
                                                    currPos = 0;
                                                }
                                                stillRunning = true;
                                                fadeOutEffect(indexSlideType);
                                            }

                                        }
                                    }
                                }
                            });
                        }
                    }, 0, 300);
                }
            }
        });
    }

    /**
     * Show animation
     * 
     * @param type
     *            - Type of animation would like to make
     */
    private void fadeOutEffect(int type) {

        Animation sliderAnimation = null;
        AnimationSet fadeOutEffectSet = null;

        Log.i("Photo Slider", "Fade out begin");
        // The set does not share one interpolator; each branch adds a single animation.
        fadeOutEffectSet = new AnimationSet(false);

        switch (type) {
        // Type 0 uses a 1-to-1 alpha, so the hand-off still takes 300 ms but shows no visible
        // change.
        case 0:
            // None
            AlphaAnimation holdAnimation = new AlphaAnimation(1.0f, 1.0f);
            holdAnimation.setDuration(300);
            fadeOutEffectSet.addAnimation(holdAnimation);

            break;

        // Type 1 fades the snapshot out over 300 ms.
        case 1:
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(300);
            fadeOutEffectSet.addAnimation(alphaAnimation);
            break;

        case 2:
            // Slide right to left
            float mainGalleryWidth = layoutMain.getWidth();
            // Type 2 moves the snapshot one layout width to the left over 500 ms.
            TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, -mainGalleryWidth, 0.0f, 0.0f);
            translateAnimation.setDuration(500);
            fadeOutEffectSet.addAnimation(translateAnimation);
            break;

        default:
            break;
        }

        // Snapshots the whole main layout; the bitmap is copied with createBitmap before the
        // drawing cache is turned off, because turning it off releases the cached bitmap.
        layoutMain.setDrawingCacheEnabled(true);
        layoutMain.buildDrawingCache();

        Bitmap bm = Bitmap.createBitmap(layoutMain.getDrawingCache());

        layoutMain.setDrawingCacheEnabled(false);

        // The overlay shows the old photo while the real gallery, hidden when the animation
        // starts, is moved to the new currPos underneath.
        imgFadeOutSlider.setVisibility(View.VISIBLE);
        imgFadeOutSlider.setImageBitmap(bm);

        sliderAnimation = fadeOutEffectSet;

        Animation.AnimationListener fadeoutsliderAnimation = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

                Log.i("Photo Slider", "Fade out mid");
                // Hides the real gallery once the overlay is animating, so only the snapshot is
                // seen.
                mainGallery.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                imgFadeOutSlider.setVisibility(View.INVISIBLE);
                // The selection changes while the gallery is invisible, and the fade-in with the
                // same type follows.
                mainGallery.setSelection(currPos);
                Log.i("Photo Slider", "Fade out end");
                fadeInEffect(type);
            }
        };

        sliderAnimation.setAnimationListener(fadeoutsliderAnimation);
        imgFadeOutSlider.startAnimation(sliderAnimation);
    }

    /**
     * Transition for a swipe to the next photo: a fixed 300 ms slide to the left that snapshots
     * only the gallery, not the whole layout, and ends in fadeInEffectNext.
     */
    private void fadeOutEffectNext() {

        Animation sliderAnimation = null;
        AnimationSet fadeOutEffectSet = null;

        Log.i("Photo Slider", "Fade out begin");
        fadeOutEffectSet = new AnimationSet(false);

        // Slide right to left
        float mainGalleryWidth = layoutMain.getWidth();
        // The width comes from layoutMain, not from the gallery itself.
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, -mainGalleryWidth, 0.0f, 0.0f);
        translateAnimation.setDuration(300);
        fadeOutEffectSet.addAnimation(translateAnimation);

        mainGallery.setDrawingCacheEnabled(true);
        mainGallery.buildDrawingCache();

        Bitmap bm = Bitmap.createBitmap(mainGallery.getDrawingCache());

        mainGallery.setDrawingCacheEnabled(false);

        imgFadeOutSlider.setVisibility(View.VISIBLE);
        imgFadeOutSlider.setImageBitmap(bm);

        sliderAnimation = fadeOutEffectSet;

        Animation.AnimationListener fadeoutsliderAnimation = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

                Log.i("Photo Slider", "Fade out mid");
                mainGallery.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                imgFadeOutSlider.setVisibility(View.INVISIBLE);
                mainGallery.setSelection(currPos);
                Log.i("Photo Slider", "Fade out end");
                fadeInEffectNext();
            }
        };

        sliderAnimation.setAnimationListener(fadeoutsliderAnimation);
        imgFadeOutSlider.startAnimation(sliderAnimation);
    }

    /**
     * Transition for a swipe to the previous photo: the gallery snapshot slides right by twice the
     * layout width over 300 ms, then fadeInEffectPre brings the gallery in from the left.
     */
    private void fadeOutEffectPre() {

        Animation sliderAnimation = null;
        AnimationSet fadeOutEffectSet = null;

        Log.i("Photo Slider", "Fade out begin");
        fadeOutEffectSet = new AnimationSet(false);

        // Slide left to right
        float mainGalleryWidth = layoutMain.getWidth();
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0f, 2 * mainGalleryWidth, 0.0f, 0.0f);
        translateAnimation.setDuration(300);
        fadeOutEffectSet.addAnimation(translateAnimation);

        mainGallery.setDrawingCacheEnabled(true);
        mainGallery.buildDrawingCache();

        Bitmap bm = Bitmap.createBitmap(mainGallery.getDrawingCache());

        mainGallery.setDrawingCacheEnabled(false);

        imgFadeOutSlider.setVisibility(View.VISIBLE);
        imgFadeOutSlider.setImageBitmap(bm);

        sliderAnimation = fadeOutEffectSet;

        Animation.AnimationListener fadeoutsliderAnimation = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

                Log.i("Photo Slider", "Fade out mid");
                mainGallery.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                imgFadeOutSlider.setVisibility(View.INVISIBLE);
                mainGallery.setSelection(currPos);
                Log.i("Photo Slider", "Fade out end");
                fadeInEffectPre();
            }
        };

        sliderAnimation.setAnimationListener(fadeoutsliderAnimation);
        imgFadeOutSlider.startAnimation(sliderAnimation);
    }

    /**
     * Show animation
     * 
     * @param type
     *            - Type of animation would like to make
     */
    private void fadeInEffect(int type) {

        Animation sliderAnimation = null;
        AnimationSet animationSet = null;

        Log.i("Photo Slider", "Fade in begin");
        // Animates the real gallery back in, using the type that was used for the fade-out.
        animationSet = new AnimationSet(false);

        switch (type) {

        // Type 0 holds full opacity for 300 ms.
        case 0:
            AlphaAnimation holdInAnimation = new AlphaAnimation(1.0f, 1.0f);
            holdInAnimation.setDuration(300);
            animationSet.addAnimation(holdInAnimation);

            break;

        case 1:
            // Type 1 fades in from transparent over 300 ms.
            AlphaAnimation alphaInAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaInAnimation.setDuration(300);
            animationSet.addAnimation(alphaInAnimation);
            break;

        case 2:
            // Slide right to left
            float mainGalleryWidth = layoutMain.getWidth();
            // Type 2 enters from two layout widths to the right over 500 ms.
            TranslateAnimation translateInAnimation = new TranslateAnimation(2 * mainGalleryWidth, 0.0f, 0.0f, 0.0f);
            translateInAnimation.setDuration(500);
            animationSet.addAnimation(translateInAnimation);

            break;

        default:
            break;
        }

        sliderAnimation = animationSet;

        Animation.AnimationListener sliderAnimationListener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

                // The gallery becomes visible as the entry animation starts.
                mainGallery.setVisibility(View.VISIBLE);
                Log.i("Photo Slider", "Fade in mid");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Releases the transition lock and restarts the time count, so the next photo gets
                // its full display time and swipes work again.
                stillRunning = false;
                numTime = 0;
                Log.i("Photo Slider", "Fade in end");
            }
        };

        sliderAnimation.setAnimationListener(sliderAnimationListener);

        mainGallery.startAnimation(sliderAnimation);
    }

    /**
     * Entry animation for a swipe to the next photo: the gallery comes in from two widths to the
     * right over 300 ms, then the lock is released as in fadeInEffect.
     */
    private void fadeInEffectNext() {

        Animation sliderAnimation = null;
        AnimationSet animationSet = null;

        Log.i("Photo Slider", "Fade in begin");
        animationSet = new AnimationSet(false);

        // Slide right to left
        float mainGalleryWidth = layoutMain.getWidth();
        TranslateAnimation translateInAnimation = new TranslateAnimation(2 * mainGalleryWidth, 0.0f, 0.0f, 0.0f);
        translateInAnimation.setDuration(300);
        animationSet.addAnimation(translateInAnimation);

        sliderAnimation = animationSet;

        Animation.AnimationListener sliderAnimationListener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

                mainGallery.setVisibility(View.VISIBLE);
                Log.i("Photo Slider", "Fade in mid");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                stillRunning = false;
                numTime = 0;
                Log.i("Photo Slider", "Fade in end");
            }
        };

        sliderAnimation.setAnimationListener(sliderAnimationListener);

        mainGallery.startAnimation(sliderAnimation);
    }

    private void fadeInEffectPre() {

        Animation sliderAnimation = null;
        AnimationSet animationSet = null;

        Log.i("Photo Slider", "Fade in begin");
        animationSet = new AnimationSet(false);

        // Slide left to right
        float mainGalleryWidth = layoutMain.getWidth();
        // Enters from one width to the left, the side opposite to where the old snapshot left.
        TranslateAnimation translateInAnimation = new TranslateAnimation(-mainGalleryWidth, 0.0f, 0.0f, 0.0f);
        translateInAnimation.setDuration(300);
        animationSet.addAnimation(translateInAnimation);

        sliderAnimation = animationSet;

        Animation.AnimationListener sliderAnimationListener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

                mainGallery.setVisibility(View.VISIBLE);
                Log.i("Photo Slider", "Fade in mid");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                stillRunning = false;
                numTime = 0;
                Log.i("Photo Slider", "Fade in end");
            }
        };

        sliderAnimation.setAnimationListener(sliderAnimationListener);

        mainGallery.startAnimation(sliderAnimation);
    }

    /**
     * Milliseconds of loaded display counted by slideshow ticks, 300 per tick; it is zeroed when a
     * fade-in ends.
     */
    int numTime = 0;
    int childCount = 0;

    @Override
    protected void onResume() {

        // Listens for the refresh action, whose handler removes the current photo from the list.
        registerReceiver(refreshUIReceiver, new IntentFilter("com.teltario.wifihdd.refresh"));
        super.onResume();
    }

    @Override
    protected void onDestroy() {

        // Unregisters the receiver added in onResume.
        unregisterReceiver(refreshUIReceiver);
        super.onDestroy();
    }

    /**
     * Steps to the next photo with wraparound, e.g. index 9 of 10 goes to 0; the step is ignored
     * while a transition runs, and it uses the same lock as the slideshow.
     */
    public void nextPhoto() {

        if (!stillRunning) {
            currPos++;
            if (currPos >= showingImageArray.size()) {
                currPos = 0;
            }
            stillRunning = true;
            fadeOutEffectNext();
        }
    }

    /**
     * Steps back with wraparound, so index 0 of 10 photos goes to 9; the step is ignored while
     * stillRunning is set.
     */
    public void prePhoto() {

        if (!stillRunning) {
            currPos--;
            if (currPos < 0) {
                currPos = showingImageArray.size() - 1;
            }
            stillRunning = true;
            fadeOutEffectPre();
        }
    }
}

package com.teltario.wifihdd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.wifihdd.Utilities.AppUtility;
import com.teltario.wifihdd.Utilities.FileUtility;
import com.teltario.wifihdd.adapter.GridAdapter;
import com.teltario.wifihdd.adapter.ListAdapter;
import com.teltario.wifihdd.adapter.RecentKeyWordAdapter;
import com.teltario.wifihdd.customViews.SettingDialog;
import com.teltario.wifihdd.tools.ActionItem;
import com.teltario.wifihdd.tools.QuickAction;
import com.teltario.wifihdd.tools.QuickActionWithHeader;
import java.util.ArrayList;
import java.util.HashMap;

public class MainPageActivity extends Activity implements View.OnClickListener
{	
	private static String TAG = MainPageActivity.class.getSimpleName();
	public int SHOW_ALL 							= 1; 
	public int SHOW_VIDEO 							= 2;
	public int SHOW_AUDIO 							= 3;
	public int SHOW_PHOTO 							= 4; 
	public int SHOW_DOC		 						= 5; 
	int SHOW_MORE 									= 6; 
	int SHOW_SEARCH 								= 9;
	/**
	 * Mode that onDismissQuickActionMore restores into SHOW_MODE; each menu action that switches
	 * pages must store its final mode here, or dismissing the menu reverts it.
	 */
	int SHOW_TMP									= 1;
	/**
	 * Static, so the current mode is shared by every instance of this activity, not kept per
	 * screen.
	 */
	public static int SHOW_MODE						= 1;
	
	ImageButton btnVideo, btnAudio, btnImage, btnAll, btnMore;
	
	Button imgTitle; 
	TextView txtTitle;
	EditText editSearch;
	ListView mListView; 
	ListView mListViewRecentKey;
	GridView mGridView;
	ListAdapter listAdapter;
	GridAdapter gridAdapter;
	RecentKeyWordAdapter searchRecentKeywordsAdapter;
	ArrayList<String> searchRecentKeywords = new ArrayList<String>();
	ArrayList<HashMap<String,String>> showingArray;
	
	RelativeLayout layoutSearchBar;
	LinearLayout layoutFileManagement;
	
	Activity mainActivity;
	
	String parType = "HDD"; 

	public boolean SdCardPluginStatus;
	public boolean isWebDavAvailable; 

	
	private SettingDialog settingDialog = null;
	
	public boolean multiUsers;
	
	boolean isInWebDav;
	boolean isInSearch;
	boolean isInFavoriteList;
	boolean isInRecentKeywords;
	boolean isSongInPlaylistShowed;
	boolean isEditMode;
	boolean enableButtons;
	
	String kSortName;
	int kSortType;
	
	QuickAction quickActionMore = null;
	
	QuickActionWithHeader quickActionSort = null;
	
	QuickAction.OnDismissListener onDismissListenerMoreAction = new QuickAction.OnDismissListener() {
		
		@Override
		public void onDismiss() {
			onDismissQuickActionMore();
			
		}
	};
	
	boolean multipleSelectMode = false;
	public boolean threadStarted = false;
	public boolean pageLoading = false;

	// Restores the selected category button once the "more" menu is dismissed
	private void onDismissQuickActionMore(){
			
			// While favorites, a playlist, edit mode or multi-select is showing, the current mode
			// is kept and no button is reselected.
			if(isInFavoriteList || isSongInPlaylistShowed ||isEditMode || multipleSelectMode){
				return;
			}			
				SHOW_MODE = SHOW_TMP;
				
				// Only the four category modes reselect a button; SHOW_DOC and SHOW_MORE leave
				// every button unselected.
				if(SHOW_MODE == SHOW_ALL )
				{					
					btnAll.setSelected(true);	
				}
				else if(SHOW_MODE == SHOW_VIDEO)
				{					
					btnVideo.setSelected(true); 
				}
				
				else if(SHOW_MODE == SHOW_AUDIO)
				{					
					btnAudio.setSelected(true);
				}
				
				else if(SHOW_MODE == SHOW_PHOTO)
				{
					btnImage.setSelected(true);
				}
			}
	
	
	// Builds the "sort by" dropdown menu
	private void createDropdownlistSortType(boolean isMusic){
		
		quickActionSort = new QuickActionWithHeader(this, 1,
		AppUtility.getString(mainActivity, R.string.sort_by),false);
		
		// File sorts use ids 5, 7 and 6; music sorts use 11, 8, 9 and 10. Id 11 sorts by name
		// exactly like 5, and the click handler below relies on both menus keeping distinct ids.
		if(!isMusic){
			
			
			ActionItem action5 = new ActionItem(5, AppUtility.getString(mainActivity, R.string.name), null);
			ActionItem action7 = new ActionItem(7, AppUtility.getString(mainActivity, R.string.date), null);
			ActionItem action6 = new ActionItem(6, AppUtility.getString(mainActivity, R.string.size), null);
			
			quickActionSort.addActionItem(action5, false, false, false, false);
			quickActionSort.addActionItem(action7, false, false, false, false);				
			// Only the last item added passes true as the third flag, so a new final item must
			// take it over.
			quickActionSort.addActionItem(action6, false, true, false, false);							
			
		}
		
		else{
			
			ActionItem action5 = new ActionItem(11, AppUtility.getString(mainActivity, R.string.name), null);
			ActionItem action1 = new ActionItem(8, AppUtility.getString(mainActivity, R.string.artist), null);			
			ActionItem action2 = new ActionItem(9, AppUtility.getString(mainActivity, R.string.album), null);
			ActionItem action3 = new ActionItem(10, AppUtility.getString(mainActivity, R.string.genre), null);
												
			quickActionSort.addActionItem(action5, false, false, false,false);
			quickActionSort.addActionItem(action1, false, false, false, false);
			quickActionSort.addActionItem(action2, false, false, false, false);							
			quickActionSort.addActionItem(action3, false, true, false, false);

		}
				
		quickActionSort.setOnActionItemClickListener(new QuickActionWithHeader.OnActionItemClickListener() {
			
			@Override
			public void onItemClick(QuickActionWithHeader source, int pos, int actionId) {
				
				// An id matched by no branch keeps the previous kSortName and kSortType, and the
				// sort is still re-run with them.
				if (actionId == 5) {
					kSortName = AppUtility.getString(mainActivity, R.string.name);
					kSortType = FileUtility.kNameSort;
				} else if (actionId == 6) {
					kSortName = AppUtility.getString(mainActivity, R.string.size);
					kSortType = FileUtility.kSizeSort;
				} else if (actionId == 7) {
					kSortName = AppUtility.getString(mainActivity, R.string.date);
					kSortType = FileUtility.kDateSort;
				} else if (actionId == 11) {
					kSortName = AppUtility.getString(mainActivity, R.string.name);
					kSortType = FileUtility.kNameSort;
				} else if (actionId == 9) {
					kSortName = AppUtility.getString(mainActivity, R.string.album);
					kSortType = FileUtility.kAblumSort;
				} else if (actionId == 8) {
					kSortName = AppUtility.getString(mainActivity, R.string.artist);
					kSortType = FileUtility.kArtistSort;
				} else if (actionId == 10) {
					kSortName = AppUtility.getString(mainActivity, R.string.genre);
					kSortType = FileUtility.kGenresSort;
				}
							
				// Also written to the static FileUtility field, so the choice applies beyond this
				// activity.
				FileUtility.kSortType = kSortType;					
				onSortOnPhonePortrait(kSortType, kSortName);
			}
		});
	}		
	// Builds the "more" dropdown menu
		public void createDropdownlistMore(boolean BecausePlaying){
		
			ActionItem action1= null;
			ActionItem action2=null;
			ActionItem action3 = null;
			ActionItem action4 = null;
			ActionItem action5 = null;
			
			
			action1 = new ActionItem(1, new StringBuilder(String.valueOf(AppUtility.getString(mainActivity, R.string.search))).append("        ").toString(), getResources().getDrawable(R.drawable.more_icon_1));
			action2 = new ActionItem(2, AppUtility.getString(mainActivity, R.string.document), getResources().getDrawable(R.drawable.more_icon_2));
		
			action3 = new ActionItem(3, AppUtility.getString(mainActivity, R.string.one_click_backup), getResources().getDrawable(R.drawable.more_icon_3));
			action4 = new ActionItem(4, new StringBuilder(String.valueOf(AppUtility.getString(mainActivity, R.string.setting))).append(" ").toString(), getResources().getDrawable(R.drawable.more_icon_4));			
			action5 = new ActionItem(12, AppUtility.getString(mainActivity, R.string.now_playing), getResources().getDrawable(R.drawable.more_icon_5));		

			quickActionMore = new QuickAction(this,1);			
			quickActionMore.addActionItem(action1,false);						
			quickActionMore.addActionItem(action2,false);						
			quickActionMore.addActionItem(action3,false);
			// Any dismissal of the menu, including after a click, runs onDismissQuickActionMore.
			quickActionMore.setOnDismissListener(onDismissListenerMoreAction);
							
			// Now Playing is added only while playing, and it then becomes the last item, taking
			// over the true flag from Settings.
			if(BecausePlaying){
				quickActionMore.addActionItem(action4,false);	
				quickActionMore.addActionItem(action5,true);
			}
			else{
				quickActionMore.addActionItem(action4,true);					
			}
					
			quickActionMore.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
				@Override
				public void onItemClick(QuickAction source, int pos, int actionId) {
					quickActionMore.getActionItem(pos);
					 if (actionId == 1) {
						 
						 if(isInSearch){
							 
						 }
						
						 else if (parType.equals("HDD")) {
							 
							 multipleSelectMode = false;									
								listAdapter.setSelectMode(multipleSelectMode);
								gridAdapter.setSelectMode(multipleSelectMode);			

							 AnimationSwithLayout();
							// Set to SHOW_SEARCH while changeSortMenu runs, then replaced by
							// SHOW_MORE further down. Copying SHOW_MORE into SHOW_TMP keeps the
							// search page up after the menu closes.
							SHOW_MODE = SHOW_SEARCH;
							changeSortMenu(true);
							imgTitle.setBackgroundResource(R.drawable.title_search);
							imgTitle.setText("");
							txtTitle.setText("Search");
							mListView.setVisibility(View.GONE);
							mGridView.setVisibility(View.GONE);
													
							mListViewRecentKey.setVisibility(View.VISIBLE);	
											
							isInRecentKeywords = true;
							editSearch.setText("");
							// Most recent keyword first
							String[] recentKeyWordArray = new String[searchRecentKeywords.size()];
							// Reversed copy: [a, b, c] becomes [c, b, a]. An empty list gives an
							// empty array.
							for(int i=0; i<searchRecentKeywords.size(); i++){
								recentKeyWordArray[recentKeyWordArray.length-1-i] = searchRecentKeywords.get(i);
				    				}	
							searchRecentKeywordsAdapter = new RecentKeyWordAdapter(mainActivity, recentKeyWordArray);
							mListViewRecentKey.setAdapter(searchRecentKeywordsAdapter);					
							
							setInvisibleLayoutTop();
			    	        layoutFileManagement.setVisibility(View.GONE);
			    	        layoutSearchBar.setVisibility(View.VISIBLE); 
			    	        btnMore.setSelected(false);
		    	        						        	        
			    	        SHOW_MODE = SHOW_MORE;
			    			SHOW_TMP = SHOW_MODE;
				    		 }
						 
						 else{
							 syncSelectCatalogyMenu();
						}
					 } 
			 			else if (actionId == 2) {		    		
			    			// Documents open for both HDD and Card, while search is offered only
			    			// for HDD.
			    			if(parType.equals("HDD") || parType.equals("Card")){
			    				 multipleSelectMode = false;
										
									listAdapter.setSelectMode(multipleSelectMode);
									gridAdapter.setSelectMode(multipleSelectMode);												
	
													AnimationSwithLayout();
									
								SHOW_MODE = SHOW_DOC;
								imgTitle.setBackgroundResource(R.drawable.title_doc);
								imgTitle.setText("");
								txtTitle.setText("Document");
								
								// The list is emptied right away and refilled by UpdateListView,
								// posted 1500 ms later.
								showingArray.clear();
								mListView.setAdapter(listAdapter);
								changeSortMenu(true);
								btnMore.setSelected(false);
								
								// The flag is set before the thread starts and is never cleared
								// here, so repeated taps never start a second file scan.
								if(!threadStarted){
									threadStarted = true;
									startGetAllFileThread();
								}
								
								enableButtons = false;
								pageLoading = false;
								
								FileUtility.allFileManager.docCounter = 1;
								
								mListView.postDelayed(UpdateListView, 1500);
							    SHOW_TMP = SHOW_MODE;
			    			}
			    			
			    			else{
				    			syncSelectCatalogyMenu();
				    			
			    			}
			    		}
			 			else if (actionId == 12) {
 						 	
			    			Log.i(TAG, "Nowplaying isInSearch " + isInSearch );
			    			
				    			 // Marks the search page as current before the player opens, so
				    			 // the mode reflects it when control comes back.
				    			 if(isInSearch){
				    				 SHOW_MODE = SHOW_SEARCH;
				    				 
					    		 }
			    			 
			    			 Intent mIntent = new Intent(MainPageActivity.this, MediaPlayerActivity.class); 		    			
					    	 mIntent.putExtra("backaudio",true);
					    	 mIntent.putExtra("isInWebDav",isInWebDav);
					    	 
					    	startActivity(mIntent);
			    			
					    	syncSelectCatalogyMenu();
			    		}	    		
			 			else if (actionId == 3) {
			    			syncSelectCatalogyMenu();
			    			// Backup needs the SD card plugged in, single-user mode and WebDAV
			    			// available. Otherwise this action only resyncs the menu.
			    			if (SdCardPluginStatus && !multiUsers && isWebDavAvailable) {	    					
			    				// Called by hand to restore the selected category before the
			    				// confirmation dialog appears.
			    				onDismissQuickActionMore();
			    				    				
		    					if (multiUsers) {    						
			    						    						
			        				 ShowOkAlertDialog(getResources().getString(R.string.single_user_mode_required) , mainActivity);
		        				 }	    					
		    					
		    					else {	        				        					
			    					AlertDialog.Builder monitor_disconnected_dialog = new AlertDialog.Builder(MainPageActivity.this.mainActivity);														
			    					monitor_disconnected_dialog.setMessage(getResources().getString(R.string.are_you_sure_to_backup_sd_card_to_hdd_both_on_1st_partition));
									monitor_disconnected_dialog.setPositiveButton(AppUtility.getString(mainActivity, R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {	        						  			         
			    								// The dialog closes before BackupDevice runs.
			    								dialog.cancel();	    								
			    								BackupDevice();			        						  
									}
								});
								
								monitor_disconnected_dialog.setNegativeButton(AppUtility.getString(mainActivity, R.string.cancel),
								        								new DialogInterface.OnClickListener() {
								        									public void onClick(DialogInterface dialog, 
								        										int id) {
				        								dialog.cancel();        								  
				        							}
								        		});
								        		
								AlertDialog ackNetworkChangeDialog = monitor_disconnected_dialog.show();
								// The message view exists only once show() has built the dialog,
								// so this lookup must follow show().
								TextView messageText = (TextView)ackNetworkChangeDialog.findViewById(android.R.id.message);
						        messageText.setGravity(Gravity.CENTER);										
			    				}
			 		    				
			 		    		}
			 		    		
			 			}			    		
			 			else if (actionId == 4) {				 		    			
	    					multipleSelectMode = false;									
							listAdapter.setSelectMode(multipleSelectMode);
							gridAdapter.setSelectMode(multipleSelectMode);		
							mListView.setAdapter(listAdapter);
			 				mGridView.setAdapter(gridAdapter);
			 				
			 				// In search mode resetToDefault is skipped, so the search page is left
			 				// as it was.
			 				if(SHOW_MODE != SHOW_SEARCH){
			 					resetToDefault();	
                            }
				    		 	
			 			    // settingDialog starts as null, so this call must leave it set before
			 			    // show() runs.
			 			    initSettingDialogSettings(false);					 			    
							settingDialog.show();
				    		 	
			 				onDismissQuickActionMore();
			 			}
			 		    
					 }
						
			 });			
		}
}

/*
 * A folder picker for copying the selected items. It starts with the partitions in
 * WebDavUtility.parArray, opens a folder when a "gotosub" broadcast names a list position, and
 * goes up again through a back row. Picking a folder dismisses the dialog and passes the items to
 * FileUtility.FileCopier. pathArray is a stack of visited URLs shared by the click handler, the
 * receiver and setListViewItems, and itemArray is the adapter's list, cleared and refilled on
 * every move. The receiver is registered in the constructor and unregistered only on dismiss.
 */
package com.teltario.wifihdd.customViews;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.wifihdd.MainPageActivity;
import com.teltario.wifihdd.R;
import com.teltario.wifihdd.Utilities.AppUtility;
import com.teltario.wifihdd.Utilities.FileUtility;
import com.teltario.wifihdd.Utilities.ItemComparator;
import com.teltario.wifihdd.Utilities.WebDavUtility;
import com.teltario.wifihdd.adapter.DesAdapter;
import com.teltario.wifihdd.controller.FileManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class DestinationDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	MainPageActivity context;
	View view;
	TextView txtTitle;
	Button btnCancel;
	ListView desListView;
	ArrayList<HashMap<String, String>> itemArray;
	/**
	 * Stack of folder URLs: the bottom entry "" stands for the partition list, and the top is the
	 * folder being shown.
	 */
	ArrayList<String> pathArray;
	DesAdapter desAdapter;
	
	FileManager mFileManager;
	
	ArrayList<HashMap<String, String>> selectedItemList;
	
	/**
	 * Set on each pick to "other" or "card" and passed to FileCopier.
	 */
	String desDirType = "";
	
	public DestinationDialog(final MainPageActivity context, View view, ArrayList<HashMap<String, String>> selectedItemList){
		super(context);
		this.selectedItemList = selectedItemList;
		this.context = context;
		this.view = view;
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_list_des);
		
		txtTitle = (TextView)findViewById(R.id.txt_dialog_title);
		btnCancel = (Button) findViewById(R.id.btn_dialog_cancel);
		desListView = (ListView)findViewById(R.id.lv_dialog_des);
		desListView.setClickable(true);
		
		itemArray = new ArrayList<HashMap<String,String>>();
		pathArray = new ArrayList<String>();
		
		// The root entry makes the stack size 1, so onItemClick offers no back row at the
		// partition level.
		pathArray.add("");
		
		for (int i = 0; i < WebDavUtility.parArray.size(); i++){
			
			HashMap<String, String> tempPar = new HashMap<String, String>();
			
			tempPar.put(FileUtility.kFileName, WebDavUtility.parArray.get(i).get(WebDavUtility.parLabel));
			tempPar.put(FileUtility.kFileType, WebDavUtility.parArray.get(i).get(WebDavUtility.parType));
			// BaseURL plus the partition directory; card detection later looks for the card
			// directory inside this URL.
			tempPar.put(FileUtility.kFileURL, WebDavUtility.BaseURL + WebDavUtility.parArray.get(i).get(WebDavUtility.parDirectory));
			
			itemArray.add(tempPar);
		}
		
		// The adapter receives the stack depth as a plain int (1 here), so it does not change as
		// the user navigates.
		desAdapter = new DesAdapter(context, this, view, itemArray, selectedItemList, pathArray.size());
		desListView.setAdapter(desAdapter);
		desListView.setOnItemClickListener(this);
		btnCancel.setOnClickListener(this);
		
		// Paired with the unregister in onDismiss below.
		context.registerReceiver(goToSubReceiver, new IntentFilter("com.teltario.wifihdd.gotosub"));
		

		
		setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				Log.i("DestinationDialog", "dismiss desDialog");
				context.unregisterReceiver(goToSubReceiver);
			}
		});
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {

		
		// Below the root, setListViewItems puts the back row at index 0. For example, the stack
		// ["", A, B] becomes ["", A] and A is reloaded.
		if (pathArray.size() > 1 && position == 0){ // back btn
			pathArray.remove(pathArray.size()-1);
			itemArray.removeAll(itemArray);
			desAdapter.notifyDataSetChanged();
			setListViewItems(pathArray.get(pathArray.size()-1));
			
		} else { // normal folder
			// At the root every row is a partition. Below it, every row except 0 is a subfolder,
			// and either is taken as the destination.
			String desDir = itemArray.get(position).get(FileUtility.kFileURL);
			
			// Dismissing here also unregisters the receiver before the copy starts.
			dismiss();
			
			desDirType = "other";
			
			ArrayList<String> sdDirs = new ArrayList<String>();
			
			for (int i = 0; i < WebDavUtility.parArray.size(); i++){
				
				HashMap<String, String> tempPar = WebDavUtility.parArray.get(i);
				
				if (tempPar.get(WebDavUtility.parType).equalsIgnoreCase("card")){ // card
					sdDirs.add(tempPar.get(WebDavUtility.parDirectory));
				}
			}
			
			for (int i = 0; i < sdDirs.size(); i++){
				
				// Matches the port followed by a card directory as a substring of the chosen URL,
				// so a folder inside a card partition counts as a card.
				final String value = ":" + WebDavUtility.PORT + sdDirs.get(i);
				
				Log.i("DestinationDialog copy", "value : " + desDir);
				Log.i("DestinationDialog copy", "value : " + value + " : " + desDir.contains(value));
				

				
				// One match is enough; with none, desDirType stays "other".
				if (desDir.contains(value)){ // card 
					desDirType = "card";
				}
			}

			Log.i("DestinationDialog copy", "DesDirType : " + desDirType);
			
			FileUtility.FileCopier(context, view, selectedItemList, desDir, desDirType);
			
		}
	}
	
	/**
	 * Only appends to itemArray, so callers clear it first. "" reloads the partitions
	 * synchronously; any other path is listed on a worker thread and the result is applied on the
	 * UI thread.
	 */
	private void setListViewItems(final String currentPath){
		if (currentPath.equals("")){
			for (int i = 0; i < WebDavUtility.parArray.size(); i++){
				
				HashMap<String, String> tempPar = new HashMap<String, String>();
				
				tempPar.put(FileUtility.kFileName, WebDavUtility.parArray.get(i).get(WebDavUtility.parLabel));
				tempPar.put(FileUtility.kFileType, WebDavUtility.parArray.get(i).get(WebDavUtility.parType));
				tempPar.put(FileUtility.kFileURL, WebDavUtility.BaseURL + WebDavUtility.parArray.get(i).get(WebDavUtility.parDirectory));
				
				itemArray.add(tempPar);
			}
			desAdapter.notifyDataSetChanged();
		} else {
			// list the folder off the UI thread, then update the list on it
			new Thread(new Runnable() {
				
				@Override
				public void run() {						
					
					// The listing runs off the UI thread and is handed to the posted runnable
					// through the mFileManager field.
					mFileManager = FileUtility.getFileList(currentPath, new ArrayList<String>(), true);
					
					desListView.post(new Runnable() {
						
						@Override
						public void run() {
							if (mFileManager != null){
								
								// Only folders are listed, sorted by name ascending, since a
								// destination must be a folder.
								Collections.sort(mFileManager.folderArray, new ItemComparator(FileUtility.kNameSort, FileUtility.kSortASC));
								itemArray.addAll(mFileManager.folderArray);
								
								HashMap<String, String> item = new HashMap<String, String>();
								item.put(FileUtility.kFileName, AppUtility.getString(context, R.string.back));
								// The back row points to the parent, the second entry from the
								// top; the stack holds at least two entries because a non-empty
								// path was pushed.
								item.put(FileUtility.kFileURL, pathArray.get(pathArray.size() - 2));
								item.put(FileUtility.kFileType, "back");
								item.put(FileUtility.kFileSize, "-1");
								
								// Index 0 is what onItemClick checks for its back action.
								itemArray.add(0, item);
								
								
								desAdapter.notifyDataSetChanged();
								Log.i("DestinationDialog", "mFileManager not null");
							} else {
								// On failure the list stays empty with no back row.
								Toast.makeText(context, AppUtility.getString(context, R.string.cannot_connect_to_wireless_duo_device), Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}).start();
		}
	}
	
	/**
	 * Validates the broadcast position against itemArray, pushes that row's URL and reloads the
	 * list for it.
	 */
	protected BroadcastReceiver goToSubReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i("DestinationDialog", "listview item clicked");
			
			int pos = intent.getIntExtra("position", -1);
			
			// A missing extra yields -1 and is ignored, as is a stale position.
			if (pos < 0 || pos >= itemArray.size()){
				return;
			}
			
			String selectedItemUrl = itemArray.get(pos).get(FileUtility.kFileURL);
			
			pathArray.add(selectedItemUrl);
			
			itemArray.removeAll(itemArray);
			desAdapter.notifyDataSetChanged();
			
			
			setListViewItems(pathArray.get(pathArray.size()-1));
		}
	};
	
}

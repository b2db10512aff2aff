/*
 * Shows a list of file-system entries in a dialog, with one icon and name per row, and lets each
 * row's side button report which row was pressed. Each row is a map read with the FileUtility keys
 * for type and name, and getView maps the type string to an icon. The adapter itself is the click
 * listener for every row button. A click sends a broadcast whose "position" extra is that row's
 * index in itemList, so the receiver must look the row up in the same list.
 */
package com.teltario.wifihdd.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.wifihdd.R;
import com.teltario.wifihdd.Utilities.FileUtility;

import java.util.ArrayList;
import java.util.HashMap;

public class DesAdapter extends BaseAdapter implements View.OnClickListener {

	Context context;
	View view;
	Dialog desDialog;
	int pathArraySize;
	ArrayList<HashMap<String, String>> itemList;
	ArrayList<HashMap<String, String>> selectedCopyItems;

	private LayoutInflater inflater = null;
	/**
	 * Action string used by onClick; a receiver must register for this exact action to get the row
	 * index.
	 */
	public static final String BROADCAST_GOTOSUB = "com.teltario.wifihdd.gotosub";
	Intent goToSubIntent = new Intent(BROADCAST_GOTOSUB);

	public DesAdapter(Context context, Dialog desDialog, View view,
			ArrayList<HashMap<String, String>> itemList,
			ArrayList<HashMap<String, String>> selectedCopyItems, int pathArraySize) {
		this.context = context;
		this.view = view;
		this.desDialog = desDialog;
		this.itemList = itemList;
		this.pathArraySize = pathArraySize;
		this.selectedCopyItems = selectedCopyItems;
		// Fetched once from the context and reused by every getView call that must build a new
		// row.
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder mHolder;
		// A null convertView means a brand-new row: it is inflated, and its child views are cached
		// in a ViewHolder stored as the tag, so findViewById runs only once per inflated row.
		if (convertView == null) {
			mHolder = new ViewHolder();
			vi = inflater.inflate(R.layout.item_list_des, null);
			mHolder.imgIcon = (ImageView) vi.findViewById(R.id.img_dialog_item_icon);
			mHolder.txtFileName = (TextView) vi.findViewById(R.id.txt_dialog_item_name);
			mHolder.btnGoToSub = (ImageButton) vi.findViewById(R.id.btn_dialog_item_gotosub);
			// A focusable button inside a ListView row stops the row itself from getting item
			// clicks, so turning focus off keeps both row clicks and button clicks working.
			mHolder.btnGoToSub.setFocusable(false);
			vi.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) vi.getTag();
		}

		// Read with no null check, so a row map that lacks the type key throws
		// NullPointerException at the first comparison below.
		String fileType = itemList.get(position).get(FileUtility.kFileType);

		// Reset on every bind because rows are recycled: a view last used for a "back" row would
		// otherwise keep its button hidden.
		mHolder.btnGoToSub.setVisibility(View.VISIBLE);

		// Only the first three checks ignore case; the rest must match exactly. For example "HDD"
		// gets the system icon, but "PDF" falls to the final else and shows list_icon_5, the same
		// icon as "document".
		if (fileType.equalsIgnoreCase("back")) {
			mHolder.btnGoToSub.setVisibility(View.INVISIBLE);
			mHolder.imgIcon.setImageResource(R.drawable.list_icon_back);
		} else if (fileType.equalsIgnoreCase("hdd")) {
			mHolder.imgIcon.setImageResource(R.drawable.system);
		} else if (fileType.equalsIgnoreCase("card")) {
			mHolder.imgIcon.setImageResource(R.drawable.system_4);
		} else if (fileType.equals("folder")) {
			mHolder.imgIcon.setImageResource(R.drawable.list_icon_1);
		} else if (fileType.equals("image")) {
			mHolder.imgIcon.setImageResource(R.drawable.list_icon_4);
		} else if (fileType.equals("audio")) {
			mHolder.imgIcon.setImageResource(R.drawable.list_icon_3);
		} else if (fileType.equals("video")) {
			mHolder.imgIcon.setImageResource(R.drawable.list_icon_2);
		} else if (fileType.equals("txt")) {
			mHolder.imgIcon.setImageResource(R.drawable.list_icon_13);
		} else if (fileType.equals("doc")) {
			mHolder.imgIcon.setImageResource(R.drawable.list_icon_8);
		} else if (fileType.equals("ppt")) {
			mHolder.imgIcon.setImageResource(R.drawable.list_icon_7);
		} else if (fileType.equals("xls")) {
			mHolder.imgIcon.setImageResource(R.drawable.list_icon_12);
		} else if (fileType.equals("html")) {
			mHolder.imgIcon.setImageResource(R.drawable.list_icon_9);
		} else if (fileType.equals("rar")) {
			mHolder.imgIcon.setImageResource(R.drawable.list_icon_10);
		} else if (fileType.equals("zip")) {
			mHolder.imgIcon.setImageResource(R.drawable.list_icon_11);
		} else if (fileType.equals("pdf")) {
			mHolder.imgIcon.setImageResource(R.drawable.list_icon_6);
		} else if (fileType.equals("document")) {
			mHolder.imgIcon.setImageResource(R.drawable.list_icon_5);
		} else {
			mHolder.imgIcon.setImageResource(R.drawable.list_icon_5);
		}
		mHolder.txtFileName.setText((itemList.get(position).get(FileUtility.kFileName)));

		// Re-tagged on every bind so that a recycled button reports the row it now shows, not the
		// row it was first built for.
		mHolder.btnGoToSub.setTag(position);
		mHolder.btnGoToSub.setOnClickListener(this);

		return vi;
	}

	public static class ViewHolder {
		public ImageView imgIcon;
		public TextView txtFileName;
		public ImageButton btnGoToSub;
	}

	@Override
	public void onClick(View v) {
		goToSubIntent = new Intent(BROADCAST_GOTOSUB);
		// The tag is the Integer set in getView, unboxed here.
		final int pos = (Integer) v.getTag();
		goToSubIntent.putExtra("position", pos);
		context.sendBroadcast(goToSubIntent);
	}

}

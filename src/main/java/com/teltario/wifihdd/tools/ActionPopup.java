/*
 * Builds a popup from R.layout.popup_vertical. The constructor makes a focusable PopupWindow. add
 * inflates one row per ActionItem into tracks and tags it with its index. onClick maps that tag
 * back to items and calls the subclass's clicked. Rows must be added before they can be enabled,
 * disabled or clicked by position.
 */
package com.teltario.wifihdd.tools;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teltario.wifihdd.R;

/**
 * Vertical popup menu shown below an anchor. Rows sit in R.id.tracks in the order added, so
 * child i is item i. A click reports the row, then closes the popup unless the row is sticky.
 */
abstract class ActionPopup implements View.OnClickListener {
	/**
	 * Kept parallel to the children of tracks, so list index equals row position.
	 */
	final ArrayList<ActionItem> items = new ArrayList<ActionItem>();
	final PopupWindow window;
	private final ViewGroup tracks;
	private final LayoutInflater inflater;

	ActionPopup(Context c, String header) {
		inflater = LayoutInflater.from(c);
		View root = inflater.inflate(R.layout.popup_vertical, null);
		tracks = (ViewGroup) root.findViewById(R.id.tracks);
		if (header != null) {
			TextView h = (TextView) root.findViewById(R.id.header);
			h.setText(header);
			h.setVisibility(View.VISIBLE);
		}
		// The final true makes the window focusable, so it takes key events such as back.
		window = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// a background lets a touch outside close the popup
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setOutsideTouchable(true);
	}

	abstract void clicked(int pos, int actionId);

	void add(ActionItem item) {
		View row = inflater.inflate(R.layout.action_item_vertical, tracks, false);
		if (item.icon != null) {
			ImageView icon = (ImageView) row.findViewById(R.id.iv_icon);
			icon.setImageDrawable(item.icon);
			icon.setVisibility(View.VISIBLE);
		}
		((TextView) row.findViewById(R.id.tv_title)).setText(item.title);
		if (item instanceof ActionItemWithDetail && ((ActionItemWithDetail) item).detail != null) {
			TextView detail = (TextView) row.findViewById(R.id.tv_detail);
			detail.setText(((ActionItemWithDetail) item).detail);
			detail.setVisibility(View.VISIBLE);
		}
		// Tagged with items.size() before the add, so the first row gets 0. Rows are never
		// removed, so tags stay equal to positions.
		row.setTag(items.size());
		row.setOnClickListener(this);
		items.add(item);
		tracks.addView(row);
	}

	void setEnabled(int pos, boolean enabled) {
		// pos must be an existing row; otherwise getChildAt gives null and the next call throws.
		View row = tracks.getChildAt(pos);
		row.setEnabled(enabled);
		row.setAlpha(enabled ? 1f : 0.4f);
	}

	@Override
	public void onClick(View v) {
		// A click on a disabled row does nothing, including not closing the popup.
		if (!v.isEnabled())
			return;
		int pos = (Integer) v.getTag();
		ActionItem item = items.get(pos);
		// The listener runs while the popup is still showing. A non-sticky row then closes it, so
		// the dismiss listener fires after the click handler.
		clicked(pos, item.actionId);
		if (!item.sticky)
			dismiss();
	}

	public void show(View anchor) {
		window.showAsDropDown(anchor);
	}

	/** Closes the popup if shown; the dismiss listener then runs. */
	public void dismiss() {
		window.dismiss();
	}
}

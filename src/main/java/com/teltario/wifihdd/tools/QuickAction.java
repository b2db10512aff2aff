/*
 * Adapts ActionPopup to the main screen's menu. Callers add items, register listeners, then call
 * the five-argument show, which recomputes every row's enabled state from the drive's state before
 * showing. Clicks reach the registered listener through clicked; with no listener set they do
 * nothing.
 */
package com.teltario.wifihdd.tools;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

/**
 * The main screen's "More" popup: icon-and-title rows. The orientation is always 1 (vertical).
 */
public class QuickAction extends ActionPopup {

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	/** Runs on every dismissal, clicks included. */
	public interface OnDismissListener extends PopupWindow.OnDismissListener {
	}

	private OnActionItemClickListener listener;

	public QuickAction(Context c, int orientation) {
		super(c, null);
	}

	public void addActionItem(ActionItem item, boolean isLast) {
		add(item);
	}

	public ActionItem getActionItem(int pos) {
		return items.get(pos);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener l) {
		listener = l;
	}

	public void setOnDismissListener(OnDismissListener l) {
		window.setOnDismissListener(l);
	}

	/**
	 * Shows the popup with the rows the drive cannot serve dimmed: search (id 1) needs an HDD
	 * partition, documents (2) an HDD or card one, backup (3) the card plugged, a single user
	 * and the drive online.
	 */
	public void show(View anchor, boolean sdCard, boolean multiUsers, boolean online, String parType) {
		boolean hdd = "HDD".equals(parType);
		// Example: with parType "Card", the card plugged, one user and online, id 1 is off and ids
		// 2 and 3 are on. With "HDD" and two users, ids 1 and 2 are on and id 3 is off. Any id
		// other than 1–3 is always enabled.
		for (int i = 0; i < items.size(); i++) {
			int id = items.get(i).actionId;
			setEnabled(i, id == 1 ? hdd : id == 2 ? hdd || "Card".equals(parType)
					: id != 3 || (sdCard && !multiUsers && online));
		}
		show(anchor);
	}

	@Override
	void clicked(int pos, int actionId) {
		if (listener != null)
			listener.onItemClick(this, pos, actionId);
	}
}

/*
 * Same popup as ActionPopup, with a header row filled from headerTitle; a null title leaves it
 * hidden. Both add methods go straight to ActionPopup.add, so rows appear in call order and the
 * pos passed to the listener is that index. This class does not dim rows itself.
 */
package com.teltario.wifihdd.tools;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * A popup menu under a title row. The orientation is always 1 (vertical). The boolean flags of
 * the add methods only describe the rows (isLast marks the last one); a row stays open on click
 * only through ActionItem.setSticky.
 */
public class QuickActionWithHeader extends ActionPopup {

	public interface OnActionItemClickListener {
		void onItemClick(QuickActionWithHeader source, int pos, int actionId);
	}

	/** Runs on every dismissal, clicks and dismiss() included. */
	public interface OnDismissListener extends PopupWindow.OnDismissListener {
	}

	private OnActionItemClickListener listener;

	public QuickActionWithHeader(Context c, int orientation, String headerTitle, boolean flag) {
		super(c, headerTitle);
	}

	public void addActionItem(ActionItem item, boolean a, boolean isLast, boolean b, boolean c) {
		add(item);
	}

	public void addActionItemWithDetail(ActionItemWithDetail item, boolean a, boolean isLast, boolean b, boolean c, boolean d) {
		add(item);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener l) {
		listener = l;
	}

	public void setOnDismissListener(OnDismissListener l) {
		window.setOnDismissListener(l);
	}

	@Override
	void clicked(int pos, int actionId) {
		if (listener != null)
			listener.onItemClick(this, pos, actionId);
	}
}

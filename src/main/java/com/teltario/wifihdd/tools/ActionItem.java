/*
 * Holder read by ActionPopup: actionId goes to the click listener, and title and icon fill the
 * row. sticky is read at click time, so changing it after the row is added still takes effect.
 */
package com.teltario.wifihdd.tools;

import android.graphics.drawable.Drawable;

/**
 * One row of a popup menu: the id reported on click, its title and an optional icon. A sticky
 * row leaves the popup open when clicked.
 */
public class ActionItem {
	final int actionId;
	final String title;
	final Drawable icon;
	boolean sticky;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	public void setSticky(boolean sticky) {
		this.sticky = sticky;
	}
}

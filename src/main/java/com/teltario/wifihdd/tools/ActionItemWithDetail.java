/*
 * detail is fixed at construction, and ActionPopup.add reads it once, so showing a new value needs
 * a new item and a new row.
 */
package com.teltario.wifihdd.tools;

import android.graphics.drawable.Drawable;

/**
 * A row that shows a detail (the current setting, may be null) beside its title.
 */
public class ActionItemWithDetail extends ActionItem {
	final String detail;

	public ActionItemWithDetail(int actionId, String title, String detail, Drawable icon) {
		super(actionId, title, icon);
		this.detail = detail;
	}
}

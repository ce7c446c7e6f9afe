/*
 * Stand-in for com.baoyz.swipemenulistview.SwipeMenuItem of the SwipeMenuListView library (baoyz),
 * which no registry serves: one button of a swipe menu, with its width in pixels, a background
 * resource (a drawable or a colour), and a title with its colour and size in sp.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.Color;

public class SwipeMenuItem {

	private int mWidth;
	private int mBackgroundRes;
	private int mTitleColor = Color.BLACK;
	private int mTitleSize = 14;
	private String mTitle;

	public SwipeMenuItem(Context context) {
	}

	/** Width in pixels. */
	public void setWidth(int width) {
		mWidth = width;
	}

	int getWidth() {
		return mWidth;
	}

	/** A drawable or colour resource id. */
	public void setBackground(int resId) {
		mBackgroundRes = resId;
	}

	int getBackgroundRes() {
		return mBackgroundRes;
	}

	public void setTitleColor(int color) {
		mTitleColor = color;
	}

	int getTitleColor() {
		return mTitleColor;
	}

	/** Size in sp. */
	public void setTitleSize(int size) {
		mTitleSize = size;
	}

	int getTitleSize() {
		return mTitleSize;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	String getTitle() {
		return mTitle;
	}
}

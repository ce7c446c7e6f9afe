/*
 * Part of the stand-in for the SwipeMenuListView library (baoyz), which no registry serves: one
 * row of a SwipeMenuListView, holding the adapter's row view and, to its right, the buttons of its
 * SwipeMenu. Swiping scrolls the row sideways so the buttons come into view.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

class SwipeMenuLayout extends ViewGroup {

	private final SwipeMenu mMenu;
	private final LinearLayout mMenuView;
	private int mMenuWidth;
	private View mContent;
	private int mPosition;

	SwipeMenuLayout(View content, SwipeMenu menu, final SwipeMenuListView listView) {
		super(listView.getContext());
		Context context = listView.getContext();
		mMenu = menu;
		mMenuView = new LinearLayout(context);
		mMenuView.setOrientation(LinearLayout.HORIZONTAL);
		List<SwipeMenuItem> items = menu.getMenuItems();
		for (int i = 0; i < items.size(); i++) {
			SwipeMenuItem item = items.get(i);
			TextView button = new TextView(context);
			button.setGravity(Gravity.CENTER);
			button.setText(item.getTitle());
			button.setTextColor(item.getTitleColor());
			button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
			if (item.getBackgroundRes() != 0) {
				button.setBackgroundResource(item.getBackgroundRes());
			}
			final int index = i;
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listView.onMenuItemClicked(SwipeMenuLayout.this, index);
				}
			});
			mMenuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
					LinearLayout.LayoutParams.MATCH_PARENT));
			mMenuWidth += item.getWidth();
		}
		setContent(content);
		addView(mMenuView);
	}

	View getContent() {
		return mContent;
	}

	void setContent(View content) {
		if (content == mContent) {
			return;
		}
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = content;
		addView(content, 0);
	}

	SwipeMenu getMenu() {
		return mMenu;
	}

	int getPosition() {
		return mPosition;
	}

	void setPosition(int position) {
		mPosition = position;
	}

	boolean hasMenu() {
		return mMenuWidth > 0;
	}

	/** Whether x (in the row's own, unscrolled coordinates) falls on a shown menu button. */
	boolean isOnMenu(float x) {
		return getScrollX() > 0 && x >= getWidth() - getScrollX();
	}

	/** Shows offset pixels of the menu, kept within 0 and the menu's width. */
	void swipeTo(int offset) {
		scrollTo(Math.max(0, Math.min(offset, mMenuWidth)), 0);
	}

	/** Opens the menu when more than half of it shows, closes it otherwise; returns whether open. */
	boolean settle() {
		boolean open = getScrollX() > mMenuWidth / 2;
		scrollTo(open ? mMenuWidth : 0, 0);
		return open;
	}

	void close() {
		scrollTo(0, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		LayoutParams lp = mContent.getLayoutParams();
		int childHeight = lp == null ? LayoutParams.WRAP_CONTENT : lp.height;
		mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				getChildMeasureSpec(heightMeasureSpec, 0, childHeight));
		int height = mContent.getMeasuredHeight();
		mMenuView.measure(MeasureSpec.makeMeasureSpec(mMenuWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l, h = b - t;
		mContent.layout(0, 0, w, h);
		mMenuView.layout(w, 0, w + mMenuWidth, h);
	}
}

package com.zenretix.likeStudy.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The main screen's pager. A drag is only passed on to ViewPager in a direction that
 * SlidingView.left / SlidingView.right allows, measured from where the finger went down.
 */
public class MyNewViewPager extends ViewPager {

	private float downX;

	public MyNewViewPager(Context context) {
		super(context);
	}

	public MyNewViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 当前手指方向是否允许滑动
	 */
	private boolean allowed(MotionEvent ev) {
		float dx = ev.getX() - downX;
		if (dx > 0) {
			return SlidingView.left;
		} else if (dx < 0) {
			return SlidingView.right;
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		}
		if (ev.getAction() == MotionEvent.ACTION_MOVE && !allowed(ev)) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		}
		// Moves in a forbidden direction are swallowed, so the page stays where it is.
		if (ev.getAction() == MotionEvent.ACTION_MOVE && !allowed(ev)) {
			return true;
		}
		return super.onTouchEvent(ev);
	}
}

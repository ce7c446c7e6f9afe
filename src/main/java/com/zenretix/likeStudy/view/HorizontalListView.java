/*
 * Keeps one child view per adapter item and lays them side by side, using scrollX as the
 * horizontal offset. Any adapter change only sets mDataChanged, and the next measure or layout
 * pass rebuilds every child through fillViews. onLayout records mMaxX, the limit that every drag,
 * fling and relayout clamps scrollX to. Drags that pass the touch slop move scrollX directly. On
 * release, a fast drag starts the Scroller, which computeScroll then follows frame by frame.
 */
package com.zenretix.likeStudy.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list that lays its items out in one row and scrolls sideways (drag and fling). The lists it
 * shows are short (picked pictures, one video, a few audio files), so every item gets a view.
 * A tap that no item view handles itself goes to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * Both onMeasure and onLayout call fillViews, and clearing this flag there keeps the children
	 * from being rebuilt twice for one change.
	 */
	private boolean mDataChanged = false;
	/**
	 * Largest allowed scrollX: the content width minus the view width, never below 0.
	 */
	private int mMaxX = 0;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mMinFling;
	private float mDownX;
	private float mLastX;
	private boolean mDragging = false;

	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}
	};

	public HorizontalListView(Context context) {
		super(context);
		init(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		mTouchSlop = config.getScaledTouchSlop();
		mMinFling = config.getScaledMinimumFlingVelocity();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// The new list may be narrower than the old offset, so the fling stops and the view
		// scrolls back to the start.
		mScroller.forceFinished(true);
		scrollTo(0, 0);
		mDataChanged = true;
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/**
	 * 数据变化后重新生成全部子view
	 */
	private void fillViews() {
		if (!mDataChanged) {
			return;
		}
		mDataChanged = false;
		removeAllViewsInLayout();
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			// With no convertView, each rebuild creates every item view again.
			View child = mAdapter.getView(i, null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = generateDefaultLayoutParams();
			}
			// Passing true keeps the child from requesting another layout while this pass is
			// running.
			addViewInLayout(child, -1, params, true);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		fillViews();
		int vertical = getPaddingTop() + getPaddingBottom();
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams params = child.getLayoutParams();
			// UNSPECIFIED width lets each child take its own width, so the row can be wider than
			// the view.
			int childWidthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, params.width);
			int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, vertical, params.height);
			child.measure(childWidthSpec, childHeightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height;
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		} else {
			// Without an exact height, the view takes the tallest child plus padding, limited by
			// the parent's spec.
			height = resolveSize(maxHeight + vertical, heightMeasureSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		fillViews();
		int left = getPaddingLeft();
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
		// For example, three 100px children, no padding and a 250px view give left = 300 and mMaxX
		// = 50; content narrower than the view gives 0, so nothing scrolls.
		mMaxX = Math.max(0, left + getPaddingRight() - (r - l));
		if (getScrollX() > mMaxX) {
			scrollTo(mMaxX, 0);
		}
	}

	private void scrollToClamped(int x) {
		scrollTo(Math.max(0, Math.min(mMaxX, x)), 0);
	}

	@Override
	public void computeScroll() {
		// Returns true while a fling runs, and postInvalidate brings this method back on the next
		// frame.
		if (mScroller.computeScrollOffset()) {
			scrollToClamped(mScroller.getCurrX());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The action is not masked, so events for a second finger match none of the cases.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mLastX = mDownX;
			mDragging = false;
			mScroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// 横向移动超过阈值后由列表处理，子view收到cancel
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
				// Restarting mLastX here keeps the first drag step from jumping by the slop
				// distance.
				mLastX = ev.getX();
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			break;
		}
		// Once this returns true, the child gets a cancel and the rest of the gesture comes to
		// onTouchEvent.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mLastX = mDownX;
			mDragging = false;
			mScroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
				if (getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			if (mDragging) {
				// A finger moving left raises scrollX, e.g. mLastX 200 and x 180 scroll 20px
				// further right.
				scrollToClamped(getScrollX() + (int) (mLastX - ev.getX()));
				mLastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000);
				int velocity = (int) mVelocityTracker.getXVelocity();
				if (Math.abs(velocity) > mMinFling) {
					// Velocity is negated because the content moves opposite to the finger, and
					// the fling is bounded to 0..mMaxX.
					mScroller.fling(getScrollX(), 0, -velocity, 0, 0, mMaxX, 0, 0);
					postInvalidate();
				}
			} else {
				// Child bounds are in content coordinates, so the tap is shifted by the current
				// scroll.
				clickChildAt(ev.getX() + getScrollX(), ev.getY());
			}
			recycleTracker();
			mDragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			recycleTracker();
			mDragging = false;
			break;
		}
		// Taking every event keeps the gesture's later moves and up coming here.
		return true;
	}

	private void recycleTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	/**
	 * 点击位置所在的item
	 */
	private void clickChildAt(float x, float y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Bounds are half-open, so a tap on the edge two items share goes to the item on the
			// right.
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				playSoundEffect(android.view.SoundEffectConstants.CLICK);
				performItemClick(child, i, mAdapter.getItemId(i));
				return;
			}
		}
	}
}

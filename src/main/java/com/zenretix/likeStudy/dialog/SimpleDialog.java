/*
 * Shows a centred popup sized to three quarters of the screen width and a quarter of its height,
 * with a message and one or two buttons. The four-argument constructor wires both buttons; the
 * three-argument one uses only the left button and hides the right button's container. Each button
 * tap first closes the popup and then calls its optional listener, set through the two setters.
 */
package com.zenretix.likeStudy.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.util.DisplayUtil;

public class SimpleDialog implements View.OnClickListener {

	private Activity mContext;
	private View mContentView;
	private PopupWindow mDialog;
	private TextView left_btn, right_btn, textView;
	private LinearLayout rightBtnBg;
	private OnRightBtnClickListener onRightBtnClickListener;
	private OnLeftBtnClickListener onLeftBtnClickListener;

	public SimpleDialog(Activity mContext, String dialogTitle,
			String leftBtnText, String rightBtnText) {
		this.mContext = mContext;
		mContentView = LayoutInflater.from(mContext).inflate(
				R.layout.simple_dialog, null);
		// Example: a 1080 x 1920 screen gives 1080*3/4 = 810 wide and 1920*1/4 = 480 high; integer
		// division drops any fraction.
		mDialog = new PopupWindow(mContentView,
				DisplayUtil.getScreenWidth(mContext) * 3 / 4,
				DisplayUtil.getScreenHeigh(mContext) * 1 / 4, true);
		mDialog.setOutsideTouchable(true);

		textView = (TextView) mContentView.findViewById(R.id.tv_text);
		textView.setText(dialogTitle);

		right_btn = (TextView) mContentView.findViewById(R.id.tv_right_btn);
		right_btn.setText(rightBtnText);

		left_btn = (TextView) mContentView.findViewById(R.id.tv_left_btn);
		left_btn.setText(leftBtnText);

		right_btn.setOnClickListener(this);
		left_btn.setOnClickListener(this);
		mDialog.setOutsideTouchable(false);
	}

	public SimpleDialog(Activity mContext, String dialogTitle,
			String singleText) {
		this.mContext = mContext;
		mContentView = LayoutInflater.from(mContext).inflate(
				R.layout.simple_dialog, null);
		mDialog = new PopupWindow(mContentView,
				DisplayUtil.getScreenWidth(mContext) * 3 / 4,
				DisplayUtil.getScreenHeigh(mContext) * 1 / 4, true);
		mDialog.setOutsideTouchable(true);

		textView = (TextView) mContentView.findViewById(R.id.tv_text);
		textView.setText(dialogTitle);

		left_btn = (TextView) mContentView.findViewById(R.id.tv_left_btn);
		left_btn.setText(singleText);
		left_btn.setOnClickListener(this);

		right_btn = (TextView) mContentView.findViewById(R.id.tv_right_btn);
		rightBtnBg = (LinearLayout) mContentView
				.findViewById(R.id.line_right_btn);
		// The right button gets no click handler here and its container is hidden, so only the
		// left button can be pressed.
		rightBtnBg.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left_btn:
			// The popup closes before the listener runs, so the listener sees it already gone.
			dismiss();
			if (onLeftBtnClickListener != null) {
				onLeftBtnClickListener.onLeftBtnClick();
			}
			break;
		case R.id.tv_right_btn:
			dismiss();
			if (onRightBtnClickListener != null) {
				onRightBtnClickListener.onRightBtnClick();
			}
			break;
		}
	}

	/**
	 * Placed at the centre of the window that holds parent; parent only locates that window.
	 */
	public void show(View parent) {
		mDialog.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	/**
	 * Only a showing popup is dismissed, and then the PopupWindow reference is dropped.
	 */
	public void dismiss() {
		if (mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	public void setOnRightBtnClickListener(
			OnRightBtnClickListener onRightBtnClickListener) {
		this.onRightBtnClickListener = onRightBtnClickListener;
	}

	public void setOnLeftBtnClickListener(
			OnLeftBtnClickListener onLeftBtnClickListener) {
		this.onLeftBtnClickListener = onLeftBtnClickListener;
	}

	public interface OnRightBtnClickListener {
		public void onRightBtnClick();
	}

	public interface OnLeftBtnClickListener {
		public void onLeftBtnClick();
	}
}

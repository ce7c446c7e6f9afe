/*
 * Offers a full-screen popup with three text buttons over a coloured backdrop and forwards each
 * button tap to its own optional callback. The constructor inflates the layout, builds a focusable
 * PopupWindow and then calls init(), which sets the button texts and click handlers; a tap on the
 * backdrop closes the popup. Callers set the callbacks, show it with showAtLocation and close it
 * with dismiss().
 */
package com.zenretix.likeStudy.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenretix.likeStudy.R;

public class HeadPickDialog implements View.OnClickListener {

	private Activity mContext;
	private OnTopClickListener onTopClickListener;
	private onMiddleClickListener onMidClickListener;
	private onBottomClickListener onBottomClickListener;
	private View contentView;
	private PopupWindow popWindow;
	public String topButtonText, middleButtonText, bottomButtonText;

	public void setOnBottomClickListener(
			onBottomClickListener onBottomClickListener) {
		this.onBottomClickListener = onBottomClickListener;
	}

	public HeadPickDialog(Activity mContext, String topButtonText,
			String middleButtonText, String bottomButtonText) {
		super();
		this.mContext = mContext;
		this.contentView = LayoutInflater.from(mContext).inflate(
				R.layout.head_image_window, null);
		// The final true makes the popup focusable, so it takes touch and key input while shown.
		popWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		ColorDrawable dw = new ColorDrawable(0x8C000000);
		popWindow.setBackgroundDrawable(dw);
		this.topButtonText = topButtonText;
		this.middleButtonText = middleButtonText;
		this.bottomButtonText = bottomButtonText;
		// init() reads the three texts, so they must be stored before this call.
		init();
	}

	/**
	 * 在指定位置显示弹窗
	 */
	public void showAtLocation(View parenView, int gravity, int x, int y) {
		// parenView only supplies the window to attach to; gravity and the offsets place the popup
		// inside it.
		popWindow.showAtLocation(parenView, gravity, x, y);
	}

	public void init() {
		TextView topBtn = (TextView) contentView.findViewById(R.id.tv_top_btn);
		TextView middleBtn = (TextView) contentView
				.findViewById(R.id.tv_middle_btn);
		TextView bottomBtn = (TextView) contentView
				.findViewById(R.id.tv_bottom_btn);

		// 初始化选择拍照或从图片中取图片
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});
		// An empty text keeps the layout's own text for that button; each text must be non-null,
		// since isEmpty() is called on it.
		if (!topButtonText.isEmpty()) {
			topBtn.setText(topButtonText);
		}
		if (!middleButtonText.isEmpty()) {
			middleBtn.setText(middleButtonText);
		}
		if (!bottomButtonText.isEmpty()) {
			bottomBtn.setText(bottomButtonText);
		}
		topBtn.setOnClickListener(this);
		middleBtn.setOnClickListener(this);
		bottomBtn.setOnClickListener(this);
	}

	public void dismiss() {
		popWindow.dismiss();
	}

	@Override
	public void onClick(View v) {
		// Button taps do not close the popup here; a callback must call dismiss() if the popup
		// should close.
		switch (v.getId()) {
		case R.id.tv_top_btn:
			if (onTopClickListener != null) {
				onTopClickListener.onTopclick();
			}
			break;
		case R.id.tv_middle_btn:
			if (onMidClickListener != null) {
				onMidClickListener.onMiddleClick();
			}
			break;
		case R.id.tv_bottom_btn:
			if (onBottomClickListener != null) {
				onBottomClickListener.onBottomClick();
			}
			break;
		}
	}

	public OnTopClickListener getOnTopClickListener() {
		return onTopClickListener;
	}

	public void setOnTopClickListener(OnTopClickListener onTopClickListener) {
		this.onTopClickListener = onTopClickListener;
	}

	public onMiddleClickListener getOnMidClickListener() {
		return onMidClickListener;
	}

	public void setOnMidClickListener(onMiddleClickListener onMidClickListener) {
		this.onMidClickListener = onMidClickListener;
	}

	public onBottomClickListener getOnBottomClickListener() {
		return onBottomClickListener;
	}

	public interface OnTopClickListener {
		public void onTopclick();
	}

	public interface onMiddleClickListener {
		public void onMiddleClick();
	}

	public interface onBottomClickListener {
		public void onBottomClick();
	}

}

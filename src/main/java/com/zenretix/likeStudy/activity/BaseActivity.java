/*
 * Gives subclasses a shared title bar. After a subclass has set its layout, setActivity fills the
 * title text and, on request, shows and wires the back and right buttons in that layout. Clicks go
 * to listeners that are read at click time, so the listeners may be set before or after
 * setActivity. The other getters and setTitle look up views through the stored activity, so
 * setActivity must run first. Messages that reach the shared handler are passed to
 * onHandleMessage, which subclasses override.
 */
package com.zenretix.likeStudy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.util.ResponseCallBack;

/**
 * app基类，提供导航栏（标题、返回、右侧按钮）的设置与交互
 */
public class BaseActivity extends FragmentActivity {
	/**
	 * Set by setActivity and null until then, so the view getters fail if they are called earlier.
	 */
	private Activity activity;
	private OnBackClickListener onBackClickListener;
	private OnRightClickListener onRightClickListener;



	/**
	 * 点击导航栏右边按钮回调
	 */
	public interface OnRightClickListener {
		public void onRightClick(View v);
	}

	/**
	 * 点击导航栏返回按钮回调
	 */
	public interface OnBackClickListener {
		void onBackClick(View v);
	}

	/**
	 * Shared with subclasses. Its callBack does nothing, and handleMessage hands each message to
	 * onHandleMessage.
	 */
	public ResponseCallBack handler = new ResponseCallBack() {
		@Override
		public void callBack(String response) {
			
		}
		@Override
		public void handleMessage(Message msg) {
			onHandleMessage(msg);
		}



	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	public void setOnBackClickListener(OnBackClickListener onBackClickListener) {
		this.onBackClickListener = onBackClickListener;
	}

	protected void onHandleMessage(Message msg) {

	}

	/**
	 * Must follow setContentView, because each view is found in the activity's current layout.
	 * When hasback or hasright is false, that button keeps the visibility the layout declares and
	 * gets no click handler.
	 */
	public void setActivity(final Activity activity, String title,
			boolean hasback, boolean hasright) {
		this.activity = activity;
		final TextView text = (TextView) activity.findViewById(R.id.tx_title);
		text.setText(title);
		ImageView back = (ImageView) activity.findViewById(R.id.img_back);
		if (hasback) {
			back.setVisibility(View.VISIBLE);
			findViewById(R.id.rel_back).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (onBackClickListener != null) {
								onBackClickListener.onBackClick(v);
							}
							// The activity finishes after the callback whatever the listener did,
							// so a listener cannot cancel going back.
							activity.finish();

						}
					});
		}
		// 导航栏右边图片
		ImageView right = (ImageView) activity.findViewById(R.id.img_right);
		RelativeLayout layoutRight = (RelativeLayout) activity
				.findViewById(R.id.rel_right);
		if (hasright) {

			layoutRight.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onRightClickListener != null) {
						onRightClickListener.onRightClick(v);
					}
				}
			});
			right.setVisibility(View.VISIBLE);
		}

	}

	public ImageView getRight() {
		return (ImageView) activity.findViewById(R.id.img_right);
	}

	public void setTitle(String title) {
		TextView text = (TextView) activity.findViewById(R.id.tx_title);
		text.setText(title);
	}

	public TextView getTitleView() {
		return (TextView) activity.findViewById(R.id.tx_title);
	}

	public TextView getRightTextView() {
		TextView tv = (TextView) activity.findViewById(R.id.tv_right);
		tv.setVisibility(View.VISIBLE);
		return tv;
	}

	public OnRightClickListener getOnRightClickListener() {
		return onRightClickListener;
	}

	public void setOnRightClickListener(
			OnRightClickListener onRightClickListener) {
		this.onRightClickListener = onRightClickListener;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}

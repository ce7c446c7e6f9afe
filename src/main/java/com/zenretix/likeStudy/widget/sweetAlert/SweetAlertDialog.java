/*
 * Builds a dialog's content in code: a vertical white layout with an indeterminate ProgressBar
 * above a title TextView. The bar shows only for PROGRESS_TYPE, and the title stays hidden until
 * setTitleText gives it text. ProgressHelper wraps that same bar so callers can recolour it, and
 * dp converts density-independent sizes to pixels for the padding and the bar.
 */
package com.zenretix.likeStudy.widget.sweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Alert dialog with a title; the progress type (5) shows a spinning bar above it. Built in code.
 */
public class SweetAlertDialog extends Dialog {

	public static final int PROGRESS_TYPE = 5;

	private TextView titleText;
	private ProgressHelper progressHelper;

	public SweetAlertDialog(Context context, int alertType) {
		super(context);
		// The no-title feature has to be requested before setContentView, which the constructor
		// calls further down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		int pad = dp(context, 20);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setPadding(pad, pad, pad, pad);
		layout.setBackgroundColor(Color.WHITE);
		ProgressBar bar = new ProgressBar(context);
		bar.setIndeterminate(true);
		// Any type other than 5 keeps the bar in the layout as GONE, so it takes no space.
		bar.setVisibility(alertType == PROGRESS_TYPE ? View.VISIBLE : View.GONE);
		layout.addView(bar, new LinearLayout.LayoutParams(dp(context, 53), dp(context, 53)));
		progressHelper = new ProgressHelper(bar);
		titleText = new TextView(context);
		titleText.setTextColor(Color.parseColor("#575757"));
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
		titleText.setGravity(Gravity.CENTER);
		titleText.setPadding(0, pad / 2, 0, 0);
		titleText.setVisibility(View.GONE);
		layout.addView(titleText);
		setContentView(layout);
		// The window's own background is made transparent so that only the white layout shows.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public SweetAlertDialog setTitleText(String text) {
		titleText.setText(text);
		// A null title hides the view. An empty string still shows it, with no text.
		titleText.setVisibility(text == null ? View.GONE : View.VISIBLE);
		return this;
	}

	public ProgressHelper getProgressHelper() {
		return progressHelper;
	}

	/**
	 * The spinning bar of the progress type.
	 */
	public static class ProgressHelper {
		private ProgressBar bar;

		ProgressHelper(ProgressBar bar) {
			this.bar = bar;
		}

		public void setBarColor(int color) {
			// SRC_IN keeps the drawable's shape and replaces its colour with the given one.
			bar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	private static int dp(Context context, int dp) {
		// Example: 20 dp at density 1.5 gives 30 pixels. The cast truncates fractions toward zero.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}
}

/*
 * Builds a modal wait dialog entirely in code: a white horizontal row holding a 36dp indeterminate
 * spinner and a 16sp black label, padded 16dp, on a transparent window so only the row shows.
 * Touching outside does not cancel it, and showWaitDialog only calls show().
 */
package com.zenretix.likeStudy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Modal "please wait": a spinner and a text (none when the text is empty). Built in code.
 */
public class WaitDialog extends Dialog {

	private TextView textView;

	public WaitDialog(Context context, String text) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		int pad = dp(context, 16);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(pad, pad, pad, pad);
		layout.setBackgroundColor(Color.WHITE);
		ProgressBar bar = new ProgressBar(context);
		bar.setIndeterminate(true);
		layout.addView(bar, new LinearLayout.LayoutParams(dp(context, 36), dp(context, 36)));
		textView = new TextView(context);
		textView.setTextColor(Color.BLACK);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		textView.setPadding(pad, 0, 0, 0);
		textView.setText(text);
		textView.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
		layout.addView(textView);
		setContentView(layout);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void showWaitDialog() {
		show();
	}

	/**
	 * Converts dp to pixels with the display density and truncates the result; at density 2.0, 16
	 * becomes 32 and 36 becomes 72.
	 */
	private static int dp(Context context, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}
}

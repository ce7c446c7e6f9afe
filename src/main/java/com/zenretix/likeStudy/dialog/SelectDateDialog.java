package com.zenretix.likeStudy.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.zenretix.likeStudy.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker that slides up from the bottom: year, month and day wheels, cancel and submit. The
 * picked date is handed to OnSubmitClickListener as "yyyy-MM-dd". It wraps a PopupWindow rather
 * than extending it, so that showAtLocation(findViewById(...), ...) is not ambiguous between
 * PopupWindow's View and IBinder forms.
 */
public class SelectDateDialog implements View.OnClickListener {

	public interface OnSubmitClickListener {
		void onSubmitClick(String date);
	}

	private final PopupWindow popupWindow;
	private NumberPicker year, month, day;
	private OnSubmitClickListener onSubmitClickListener;

	/**
	 * Starts at today.
	 */
	public SelectDateDialog(Activity activity) {
		this(activity, null);
	}

	/**
	 * Starts at date ("yyyy-MM-dd"); today when it does not parse.
	 */
	public SelectDateDialog(Activity activity, String date) {
		View view = LayoutInflater.from(activity).inflate(R.layout.date_selector, null);
		year = (NumberPicker) view.findViewById(R.id.year);
		month = (NumberPicker) view.findViewById(R.id.month);
		day = (NumberPicker) view.findViewById(R.id.day);
		view.findViewById(R.id.tv_date_cancel).setOnClickListener(this);
		view.findViewById(R.id.tv_date_submit).setOnClickListener(this);

		Calendar c = Calendar.getInstance();
		if (date != null) {
			try {
				c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date.trim()));
			} catch (ParseException e) {
				c = Calendar.getInstance();
			}
		}
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		year.setMinValue(Math.min(thisYear - 10, c.get(Calendar.YEAR)));
		year.setMaxValue(Math.max(thisYear + 10, c.get(Calendar.YEAR)));
		year.setValue(c.get(Calendar.YEAR));
		month.setMinValue(1);
		month.setMaxValue(12);
		month.setValue(c.get(Calendar.MONTH) + 1);
		day.setMinValue(1);
		updateDays();
		day.setValue(c.get(Calendar.DAY_OF_MONTH));
		NumberPicker.OnValueChangeListener change = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		year.setOnValueChangedListener(change);
		month.setOnValueChangedListener(change);

		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	/**
	 * Shows the picker in parent's window, as PopupWindow.showAtLocation.
	 */
	public void showAtLocation(View parent, int gravity, int x, int y) {
		if (!popupWindow.isShowing()) {
			popupWindow.showAtLocation(parent, gravity, x, y);
		}
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	/** The day wheel ends at the picked month's last day. */
	private void updateDays() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year.getValue(), month.getValue() - 1, 1);
		day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	public void setOnSubmitClickListener(OnSubmitClickListener listener) {
		onSubmitClickListener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_date_submit:
			dismiss();
			if (onSubmitClickListener != null) {
				onSubmitClickListener.onSubmitClick(String.format(Locale.US, "%04d-%02d-%02d",
						year.getValue(), month.getValue(), day.getValue()));
			}
			break;
		case R.id.tv_date_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}
}

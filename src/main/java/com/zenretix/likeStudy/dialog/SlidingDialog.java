package com.zenretix.likeStudy.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zenretix.likeStudy.AppContext;
import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.bean.Clazz;
import com.zenretix.likeStudy.bean.MyClassTag;
import com.zenretix.likeStudy.bean.Student;
import com.zenretix.likeStudy.util.MyExListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The drop-down picker of grades / classes / students, shown under an anchor view across the full
 * width and the given height. Without a map it shows AppContext.mData. Picking a student closes it
 * after the listener has it; a class click keeps it open (it expands the class). A tap on the dimmed
 * area under the list closes it too.
 */
public class SlidingDialog {

	public interface OnClassClickListener {
		void onClassClick(Clazz clazz);
	}

	public interface OnStudentClickListener {
		void onStudentClick(Student student);
	}

	private final Activity activity;
	private final PopupWindow popupWindow;
	private final MyExListView exListView;
	private OnClassClickListener onClassClickListener;
	private OnStudentClickListener onStudentClickListener;

	/**
	 * The shared picker over AppContext.mData.
	 */
	public SlidingDialog(Activity activity, int height) {
		this(activity, height, AppContext.mData);
	}

	public SlidingDialog(Activity activity, int height,
			HashMap<String, ArrayList<? extends MyClassTag>> data) {
		this.activity = activity;
		View view = LayoutInflater.from(activity).inflate(R.layout.sliding_dialog_view, null);
		ListView listView = (ListView) view.findViewById(R.id.sliding_list);
		exListView = new MyExListView(data, listView, activity);
		exListView.setClassOnClickListener(new MyExListView.MyClassOnClickListener() {
			@Override
			public void OnClassOnClick(Clazz clazz) {
				if (onClassClickListener != null) {
					onClassClickListener.onClassClick(clazz);
				}
			}
		});
		exListView.setStudentOnClickListener(new MyExListView.MyStudentOnClickListener() {
			@Override
			public void OnStudentOnClick(Student s) {
				if (onStudentClickListener != null) {
					onStudentClickListener.onStudentClick(s);
				}
				dismiss();
			}
		});
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
	}

	/**
	 * Shows the picker right under anchor, with the data as it is now.
	 */
	public void show(View anchor) {
		exListView.refresh();
		if (popupWindow.isShowing() || activity.isFinishing()) {
			return;
		}
		// shifted left by the anchor's x, so the full-width list starts at the window's left edge
		int[] location = new int[2];
		anchor.getLocationInWindow(location);
		popupWindow.showAsDropDown(anchor, -location[0], 0);
	}

	public void dismiss() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * Closes every grade and class in the list.
	 */
	public void collapse() {
		exListView.collapse();
	}

	/**
	 * false: classes do not open into students, so only a class can be picked.
	 */
	public void setShowStudents(boolean show) {
		exListView.showClassExpand(show);
	}

	public void setOnClassClickListener(OnClassClickListener listener) {
		onClassClickListener = listener;
	}

	public void setOnStudentClickListener(OnStudentClickListener listener) {
		onStudentClickListener = listener;
	}
}

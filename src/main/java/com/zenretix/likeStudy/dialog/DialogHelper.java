package com.zenretix.likeStudy.dialog;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;

import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.util.PickImageUtils;
import com.zenretix.likeStudy.widget.sweetAlert.SweetAlertDialog;

import java.io.File;

/**
 * Static helpers that keep the last progress and wait dialogs in static fields, so only the most
 * recent one can be dismissed. The head-pick dialog is made anew for each screen that shows it.
 */
public class DialogHelper {

	private static SweetAlertDialog sweetAlertDialog;
	private static WaitDialog waitDialog;

	/**
	 * bar dialog
	 * 
	 * @param mContext
	 * @param title
	 * @return
	 */
	public static SweetAlertDialog showProgressDialog(Context mContext,
			String title) {
		sweetAlertDialog = new SweetAlertDialog(mContext, SweetAlertDialog.PROGRESS_TYPE);
		sweetAlertDialog.setTitleText(title);
		// Not cancelable; it stays until dismissProgressDialog is called.
		sweetAlertDialog.setCancelable(false);
		sweetAlertDialog.getProgressHelper().setBarColor(
				mContext.getResources().getColor(R.color.red));
		sweetAlertDialog.show();
		return sweetAlertDialog;
	}

	/**
	 * Only closes the most recently shown progress dialog.
	 */
	public static void dismissProgressDialog() {
		if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
			sweetAlertDialog.dismiss();
		}
	}

	/**
	 * show select head image method
	 * 
	 * @param mContext
	 * @param parenView
	 */
	public static void showHeadPickDialog(final Activity mContext,
			View parenView, final File file) {
		// A new picker for each call, bound to this Activity; none is kept after it closes.
		final HeadPickDialog headPickDialog = new HeadPickDialog(mContext,
					mContext.getString(R.string.me_open_from_album),
					mContext.getString(R.string.me_open_from_camera),
					mContext.getString(R.string.me_open_cancle));
		// Listeners are set on every call so they use this call's context and file.
		headPickDialog
				.setOnTopClickListener(new HeadPickDialog.OnTopClickListener() {

					@Override
					public void onTopclick() {
						PickImageUtils.pickHeadFromAlbum(mContext);
						headPickDialog.dismiss();
					}
				});
		headPickDialog
				.setOnMidClickListener(new HeadPickDialog.onMiddleClickListener() {

					@Override
					public void onMiddleClick() {
						// The camera shot is written to the given file.
						PickImageUtils.pickHeadFromCamera(mContext, file);
						headPickDialog.dismiss();
					}
				});
		headPickDialog
				.setOnBottomClickListener(new HeadPickDialog.onBottomClickListener() {

					@Override
					public void onBottomClick() {
						headPickDialog.dismiss();
					}
				});
		headPickDialog.showAtLocation(parenView, Gravity.BOTTOM, 0, 0);
	}

	public static void showHeadPickDialog(final Fragment mContext,
			View parenView) {
		// A new picker for each call, bound to the fragment's Activity, as in the Activity overload.
		final HeadPickDialog headPickDialog = new HeadPickDialog(mContext.getActivity(),
					mContext.getString(R.string.me_open_from_album),
					mContext.getString(R.string.me_open_from_camera),
					mContext.getString(R.string.me_open_cancle));
		headPickDialog
				.setOnTopClickListener(new HeadPickDialog.OnTopClickListener() {

					@Override
					public void onTopclick() {
						PickImageUtils.pickHeadFromAlbum(mContext);
						headPickDialog.dismiss();
					}
				});
		headPickDialog
				.setOnMidClickListener(new HeadPickDialog.onMiddleClickListener() {

					@Override
					public void onMiddleClick() {
						// This overload passes no target file to the camera picker.
						PickImageUtils.pickHeadFromCamera(mContext);
						headPickDialog.dismiss();
					}
				});
		headPickDialog
				.setOnBottomClickListener(new HeadPickDialog.onBottomClickListener() {

					@Override
					public void onBottomClick() {
						headPickDialog.dismiss();
					}
				});
		headPickDialog.showAtLocation(parenView, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * sliding menu
	 * 
	 * @param activity
	 * @param layoutId
	 * @param anchor
	 * @return
	 */
	public static SlidingDialog showSlidingMenu(Activity activity,
			int layoutId, View anchor) {
		SlidingDialog dialog = new SlidingDialog(activity, layoutId);
		dialog.show(anchor);
		return dialog;
	}

	/**
	 * show simple wait dialog
	 * 
	 * @param mContext
	 * @param text
	 */
	public static WaitDialog showWaitDialog(Context mContext, String text) {
		// Replaces the reference, so an earlier wait dialog can no longer be dismissed through
		// dismissWaitDialog.
		waitDialog = new WaitDialog(mContext, text);
		waitDialog.showWaitDialog();
		return waitDialog;
	}

	public static void dismissWaitDialog() {
		if (waitDialog != null) {
			waitDialog.dismiss();
		}
	}

	/**
	 * simple dialog : title + two buttons
	 * 
	 * @param leftText
	 * @param rightText
	 */
	public static SimpleDialog showSimpleDialog(Activity mContext,
			String title, String leftText, String rightText, View anchor) {
		SimpleDialog simpleDialog = new SimpleDialog(mContext, title, leftText,
				rightText);
		simpleDialog.show(anchor);
		return simpleDialog;
	}

	/**
	 * simple dialog : title + single button
	 * 
	 * @param mContext
	 * @param title
	 * @param text
	 */
	public static SimpleDialog showSimpleDialog(Activity mContext,
			String title, String text, View anchor) {
		SimpleDialog simpleDialog = new SimpleDialog(mContext, title, text);
		simpleDialog.show(anchor);
		return simpleDialog;
	}
}

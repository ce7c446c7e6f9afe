/*
 * Shows the current user's name, signature and photo, and turns each row tap into navigation.
 * Fragments swap in through MainActivity.toFragment, while the signature, check, order and
 * settings pages start as activities. The signature page and the photo picker report back through
 * onActivityResult, which updates the shown text or picture in place. Rows meant for parents are
 * hidden for any user type other than 4.
 */
package com.zenretix.likeStudy.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenretix.likeStudy.AppContext;
import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.activity.CheckActivity;
import com.zenretix.likeStudy.activity.MainActivity;
import com.zenretix.likeStudy.activity.OrderCenterActivity;
import com.zenretix.likeStudy.activity.SettingActivity;
import com.zenretix.likeStudy.activity.SignatureActivity;
import com.zenretix.likeStudy.dialog.DialogHelper;
import com.zenretix.likeStudy.util.MyImageLoader;
import com.zenretix.likeStudy.util.PickImageUtils;
import com.zenretix.likeStudy.view.RoundImageView;



/**
 * <strong>Title : MeFragment</strong>.<br>
 * <strong>Description : 个人中心Fragment</strong><br>
 * The user's photo, name and signature, and the rows that open the personal pages.
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Request code of SignatureActivity, which returns the new text as "signature".
	 */
	private static final int TO_SIGNATURE = 100;
	private View view;
	private RoundImageView userPhoto;
	private TextView sign;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.me_fragment, null);
		userPhoto = (RoundImageView) view.findViewById(R.id.rimg_user);
		sign = (TextView) view.findViewById(R.id.tx_sign);
		TextView name = (TextView) view.findViewById(R.id.tx_name);
		name.setText(AppContext.getCurrentUser().getUserRealName());
		sign.setText(AppContext.getCurrentUser().getUserSign());
		String photo = AppContext.getCurrentUser().getUserPhoto();
		// An empty or "null" photo URL keeps the default icon instead of asking the loader.
		if (photo != null && photo.length() > 0 && !photo.equals("null")) {
			MyImageLoader.setImage(photo, userPhoto, R.drawable.user_icon);
		} else {
			userPhoto.setImageResource(R.drawable.user_icon);
		}

		// My children is a parent's page, and so is the audit of relatives who registered for
		// the same child (CheckActivity shows its audit buttons to type 4 only).
		if (AppContext.getCurrentUser().getUserType() != 4) {
			view.findViewById(R.id.lin_students).setVisibility(View.GONE);
			view.findViewById(R.id.lin_parents_check).setVisibility(View.GONE);
			view.findViewById(R.id.view_parents_check).setVisibility(View.GONE);
		}

		// Hidden rows keep their listeners, but a GONE view cannot be tapped. So the parent-only
		// cases in onClick are reached only by type 4.
		userPhoto.setOnClickListener(this);
		sign.setOnClickListener(this);
		view.findViewById(R.id.lin_students).setOnClickListener(this);
		view.findViewById(R.id.lin_parents_check).setOnClickListener(this);
		view.findViewById(R.id.lin_order).setOnClickListener(this);
		view.findViewById(R.id.lin_update).setOnClickListener(this);
		view.findViewById(R.id.lin_feedback).setOnClickListener(this);
		view.findViewById(R.id.lin_updateapp).setOnClickListener(this);
		view.findViewById(R.id.tx_exit).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.rimg_user:
			// Gets this fragment and the root view. Picture results are matched in
			// onActivityResult under the PickImageUtils request codes.
			DialogHelper.showHeadPickDialog(this, view);
			break;
		case R.id.tx_sign:
			intent = new Intent(getActivity(), SignatureActivity.class);
			// Started for a result, so the new signature can be shown on return without reloading
			// the user.
			startActivityForResult(intent, TO_SIGNATURE);
			break;
		case R.id.lin_students:
			MainActivity.toFragment(new StudentsFragment(), true, true);
			break;
		case R.id.lin_parents_check:
			intent = new Intent(getActivity(), CheckActivity.class);
			startActivity(intent);
			break;
		case R.id.lin_order:
			intent = new Intent(getActivity(), OrderCenterActivity.class);
			startActivity(intent);
			break;
		case R.id.lin_update:
			MainActivity.toFragment(new UpdatePSDFragment(), true, true);
			break;
		case R.id.lin_feedback:
			MainActivity.toFragment(new FeedbackFragment(), true, true);
			break;
		case R.id.lin_updateapp:
			((MainActivity) getActivity()).checkUpdate();
			break;
		case R.id.tx_exit:
			// Settings hold the logout.
			intent = new Intent(getActivity(), SettingActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result, or one without an Intent, changes nothing, whichever page it came
		// from.
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		if (requestCode == TO_SIGNATURE) {
			sign.setText(data.getStringExtra("signature"));
		} else if (requestCode == PickImageUtils.PICK_FROM_ALBUM && data.getData() != null) {
			// Shows the album picture straight from the returned URI.
			userPhoto.setImageURI(data.getData());
		} else if (requestCode == PickImageUtils.PICK_FROM_CAMERA && data.getExtras() != null
				&& data.getExtras().get("data") instanceof Bitmap) {
			// The camera picker gets no output file, so the shot comes back as the "data" bitmap.
			// No upload endpoint exists, so the new picture is shown here only.
			userPhoto.setImageBitmap((Bitmap) data.getExtras().get("data"));
		}
	}
}

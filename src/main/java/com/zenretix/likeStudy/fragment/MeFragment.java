package com.zenretix.likeStudy.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretix.likeStudy.AppContext;
import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.activity.CheckActivity;
import com.zenretix.likeStudy.activity.LoginActivity;
import com.zenretix.likeStudy.activity.MainActivity;
import com.zenretix.likeStudy.activity.OrderCenterActivity;
import com.zenretix.likeStudy.activity.SettingActivity;
import com.zenretix.likeStudy.activity.SignatureActivity;
import com.zenretix.likeStudy.dialog.DialogHelper;
import com.zenretix.likeStudy.dialog.SimpleDialog;
import com.zenretix.likeStudy.util.HttpUtil;
import com.zenretix.likeStudy.util.MyImageLoader;
import com.zenretix.likeStudy.util.PickImageUtils;
import com.zenretix.likeStudy.util.ResponseCallBack;
import com.zenretix.likeStudy.util.Utils;
import com.zenretix.likeStudy.view.RoundImageView;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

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
	private Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 273:
				DialogHelper.dismissProgressDialog();
				if (getActivity() != null)
					Toast.makeText(getActivity(), getString(R.string.app_loadend_update), Toast.LENGTH_SHORT).show();
				break;
			case 275:
				DialogHelper.dismissProgressDialog();
				if (getActivity() != null)
					Toast.makeText(getActivity(), getString(R.string.app_load_fail), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.me_fragment, null);
		userPhoto = (RoundImageView) view.findViewById(R.id.rimg_user);
		sign = (TextView) view.findViewById(R.id.tx_sign);
		TextView name = (TextView) view.findViewById(R.id.tx_name);
		name.setText(AppContext.getUser_2().getUserRealName());
		sign.setText(AppContext.getUser_2().getUserSign());
		String photo = AppContext.getUser_2().getUserPhoto();
		if (photo != null && photo.length() > 0 && !photo.equals("null")) {
			MyImageLoader.setImgage(photo, userPhoto, R.drawable.user_icon);
		} else {
			userPhoto.setImageResource(R.drawable.user_icon);
		}

		// My children is a parent's page, and so is the audit of relatives who registered for
		// the same child (CheckActivity shows its audit buttons to type 4 only).
		if (AppContext.getUser_2().getUserType() != 4) {
			view.findViewById(R.id.lin_students).setVisibility(View.GONE);
			view.findViewById(R.id.lin_parents_check).setVisibility(View.GONE);
			view.findViewById(R.id.view_parents_check).setVisibility(View.GONE);
		}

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
			DialogHelper.showHeadPickDialog(this, view);
			break;
		case R.id.tx_sign:
			intent = new Intent(getActivity(), SignatureActivity.class);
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
			checkUpdate();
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
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		if (requestCode == TO_SIGNATURE) {
			sign.setText(data.getStringExtra("signature"));
		} else if (requestCode == PickImageUtils.PICK_FROM_ALBUM && data.getData() != null) {
			userPhoto.setImageURI(data.getData());
		} else if (requestCode == PickImageUtils.PICK_FROM_CAMERA && data.getExtras() != null
				&& data.getExtras().get("data") instanceof Bitmap) {
			// The camera picker gets no output file, so the shot comes back as the "data" bitmap.
			// No upload endpoint exists, so the new picture is shown here only.
			userPhoto.setImageBitmap((Bitmap) data.getExtras().get("data"));
		}
	}

	/**
	 * The version check MainActivity runs at start (/service/Version), on request: a newer
	 * version offers the download and install, otherwise the user is told there is none.
	 */
	private void checkUpdate() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("systemType", "2");
		HttpUtil.getInstance().PostDate(getActivity(), getString(R.string.waitting), map, "/service/Version", new ResponseCallBack() {
			@Override
			public void callBack(String re) {
				if (getActivity() == null) {
					return;
				}
				try {
					JSONObject version = new JSONObject(re).getJSONObject("version");
					int code = 0;
					try {
						code = Integer.parseInt(AppContext.getvalue(version, "version", "0"));
					} catch (NumberFormatException e1) {
						e1.printStackTrace();
					}
					String updates = AppContext.getvalue(version, "updates", "");
					String isUpdate = AppContext.getvalue(version, "IsUpdate", "0");
					PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
					if (code > info.versionCode) {
						LoginActivity.appLoadUrl = AppContext.getvalue(version, "url", "");
						SimpleDialog dialog;
						if (Integer.parseInt(isUpdate) == 0) {
							dialog = DialogHelper.showSimpleDialog(getActivity(), updates, getString(R.string.confirm), getString(R.string.cancel), view);
						} else {
							dialog = DialogHelper.showSimpleDialog(getActivity(), updates, getString(R.string.confirm), view);
						}
						dialog.setOnLeftBtnClickListener(new SimpleDialog.OnLeftBtnClickListener() {
							public void onLeftBtnClick() {
								download();
							}
						});
					} else {
						Toast.makeText(getActivity(), "已是最新版本", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void download() {
		final Activity activity = getActivity();
		DialogHelper.showProgressDialog(activity, getString(R.string.action_settings_down_update));
		new Thread() {
			public void run() {
				try {
					File file = HttpUtil.getFileFromServer(activity, LoginActivity.appLoadUrl, "update.apk");
					loadHandler.sendEmptyMessage(273);
					Utils.installApk(activity, file);
				} catch (Exception e) {
					loadHandler.sendEmptyMessage(275);
					e.printStackTrace();
				}
			}
		}.start();
	}
}

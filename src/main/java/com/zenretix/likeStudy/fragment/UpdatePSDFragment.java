/*
 * Lets the user change their password. Three fields collect the old password, the new one and its
 * confirmation, and the update button checks them before posting to ModifyPassWord. Only when that
 * request's callback runs are the new password stored on the current user, the screen closed and a
 * success message shown.
 */
package com.zenretix.likeStudy.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretix.likeStudy.AppContext;
import com.zenretix.likeStudy.R;
import com.zenretix.likeStudy.activity.MainActivity;
import com.zenretix.likeStudy.util.HttpUtil;
import com.zenretix.likeStudy.util.ResponseCallBack;

import java.util.HashMap;

public class UpdatePSDFragment extends BaseFragment implements OnClickListener {

	private View view;
	private EditText oldpsd,psd,psd2;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.updatepsd_fragment, null);
		TextView title = (TextView) view.findViewById(R.id.tx_title);
		title.setText(getResources().getString(R.string.me_update_pwd));
		ImageView back = (ImageView) view.findViewById(R.id.img_back);
		view.findViewById(R.id.rel_back).setOnClickListener(this);
		back.setVisibility(View.VISIBLE);
		view.findViewById(R.id.tx_update).setOnClickListener(this);
		oldpsd = (EditText) view.findViewById(R.id.ed_oldpsd);
		psd = (EditText) view.findViewById(R.id.ed_psd);
		psd2 = (EditText) view.findViewById(R.id.ed_psd2);
		return view;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_back:
			MainActivity.toFragment(AppContext.getInstance().fragmentback(this),
					true, true);
			break;
		case R.id.tx_update:
			// An empty old password stops here with a message and sends nothing.
			if (oldpsd.getText()==null || oldpsd.getText().toString().length()<=0) {
				Toast.makeText(getActivity(), getResources().getString(R.string.me_update_nopwd)
						, Toast.LENGTH_SHORT).show();
			}else if (psd2.getText()==null || !psd.getText().toString().equals(psd2.getText().toString())) {
				Toast.makeText(getActivity(), getResources().getString(R.string.me_update_pwd_nosome)
						, Toast.LENGTH_SHORT).show();
			}else {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("userId", AppContext.getCurrentUser().getUserID());
				map.put("oldPassWord", oldpsd.getText().toString());
				map.put("newPassWord", psd.getText().toString());
				// Unlike the student list requests, this one passes the waiting string to
				// PostData; the callback does not read the response text.
				HttpUtil.getInstance().PostData(getActivity(), getString(R.string.waitting), map, "/service/ModifyPassWord", new ResponseCallBack() {

					@Override
					public void callBack(String response) {
						// 登录中的用户改用新密码，商城和订购页面随后用它登录
						AppContext.getCurrentUser().setUserPassword(psd.getText().toString());
						// Leaves the screen by the same fragmentback route the back button uses.
						MainActivity.toFragment(AppContext.getInstance().fragmentback(UpdatePSDFragment.this),
								true, true);
						Toast.makeText(getActivity(), getResources().getString(R.string.me_update_pwd_success)
								, Toast.LENGTH_SHORT).show();
					}
				});
			}
			break;
		default:
			break;
		}
	}

}

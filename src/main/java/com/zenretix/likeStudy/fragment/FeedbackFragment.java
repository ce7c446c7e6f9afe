/*
 * Feedback screen that sends the user's message, and an optional phone number, to the server and
 * then goes back to the previous screen. onCreateView keeps the two text fields and routes taps on
 * the back row and the submit button to onClick. The back row navigates back at once, while a
 * submit with a non-empty message posts to /service/AddFeedBack and navigates back only inside the
 * success callback.
 */
package com.zenretix.likeStudy.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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

public class FeedbackFragment extends BaseFragment implements View.OnClickListener{
	private View view;
	private EditText phone;
	private EditText message;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.feedback_fragment, null);
		TextView t = (TextView) view.findViewById(R.id.tx_title);
		t.setText(getResources().getString(R.string.me_feedback));
		((ImageView)view.findViewById(R.id.img_back)).setVisibility(View.VISIBLE);
		view.findViewById(R.id.rel_back).setOnClickListener(this);
		view.findViewById(R.id.tx_update).setOnClickListener(this);
		// The phone number comes from ed_psd and the message from ed_psd2.
		phone = (EditText) view.findViewById(R.id.ed_psd);
		message = (EditText) view.findViewById(R.id.ed_psd2);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rel_back:
			MainActivity.toFragment(AppContext.getInstance().fragmentback(this), true, true);
			break;
		case R.id.tx_update:
			// An empty message shows a hint toast and sends nothing. The text is not trimmed, so a
			// message of only spaces still counts as content.
			if(message.getText()!=null&&message.getText().toString().length() > 0){
				HashMap<String,String> map=new HashMap<String, String>();
				map.put("userId", AppContext.getCurrentUser().getUserID());
				map.put("feedback", message.getText().toString());
				// The mobile key is left out of the request when the phone field is empty. The
				// phone is trimmed, but the feedback text is sent as typed.
				if(phone.getText()!=null&&phone.getText().toString().length()>0){
					map.put("mobile", phone.getText().toString().trim());
				}
				HttpUtil.getInstance().PostData(getActivity(), getString(R.string.waitting), map, "/service/AddFeedBack", new ResponseCallBack() {
					
					@Override
					public void callBack(String str) {
						Toast.makeText(getActivity(), "反馈成功", Toast.LENGTH_SHORT).show();
						// Inside the anonymous callback, this would be the callback, so the
						// fragment is named explicitly for fragmentback.
						MainActivity.toFragment(AppContext.getInstance().fragmentback(FeedbackFragment.this), true, true);
					}
				});
			}else{
				Toast.makeText(getActivity(), getResources().getString(R.string.me_feed_nocontent), Toast.LENGTH_SHORT).show();
			}
			break;
		}

	}

}

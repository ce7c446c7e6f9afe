package com.zenretix.likeStudy.fragment;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments. Other screens talk to a fragment by sending messages to handle;
 * subclasses override handMessage to act on them.
 */
public class BaseFragment extends Fragment {

	/** The activity the fragment is attached to (null before attach). */
	protected Activity mActivity;

	/**
	 * Created with the fragment on the main thread; every message goes to handMessage.
	 */
	public Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			handMessage(msg);
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	protected Message handMessage(Message msg) {
		return msg;
	}
}

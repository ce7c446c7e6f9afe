package com.zenretix.likeStudy;

import android.app.Application;
import android.os.StrictMode;
import android.support.v4.app.Fragment;

import cn.jpush.android.api.JPushInterface;

import com.zenretix.likeStudy.bean.MyClassTag;
import com.zenretix.likeStudy.bean.Teacher;
import com.zenretix.likeStudy.bean.UserEntity;
import com.zenretix.likeStudy.util.ResponseCallBack;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The application: holds the logged-in user, the class data and the stack of fragments shown over
 * MainActivity's pages.
 */
public class AppContext extends Application {

	private static AppContext instance;
	private static UserEntity user;
	/**
	 * Holds one key at a time: "classes", "grades" or "students" (see RequestUtil). Created here so
	 * it can be read before any response has arrived.
	 */
	public static HashMap<String, ArrayList<? extends MyClassTag>> mData = new HashMap<String, ArrayList<? extends MyClassTag>>();
	/** The school's teachers, filled by RequestUtil.requestTeacher. */
	public static ArrayList<Teacher> tlist = new ArrayList<Teacher>();
	/** Fragments opened over MainActivity's pages, the one shown last. */
	public ArrayList<Fragment> fragmentlist = new ArrayList<Fragment>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// ResponseCallBack shows the server's error toasts with this context.
		ResponseCallBack.init(this);
		JPushInterface.init(this);
		// A VM policy without the file-URI check: the update install and the camera hand file:// URIs
		// to other apps (support-v4 r7 has no FileProvider).
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
	}

	public static AppContext getInstance() {
		return instance;
	}

	public static UserEntity getCurrentUser() {
		return user;
	}

	public static void setUser(UserEntity userEntity) {
		user = userEntity;
	}

	/**
	 * The value of key in o as a string, or def when o has no such key.
	 */
	public static String getvalue(JSONObject o, String key, String def) throws JSONException {
		return o.has(key) ? o.getString(key) : def;
	}

	public void addFragment(Fragment fragment) {
		fragmentlist.add(fragment);
	}

	/**
	 * Leaves current (the top entry) and takes the one under it off the stack, since
	 * MainActivity.toFragment adds it back when it is shown. Null when none is left, which
	 * toFragment takes as "back to the pages".
	 */
	public Fragment fragmentback(Fragment current) {
		if (fragmentlist.size() > 0) {
			fragmentlist.remove(fragmentlist.size() - 1);
		}
		if (fragmentlist.size() == 0) {
			return null;
		}
		return fragmentlist.remove(fragmentlist.size() - 1);
	}
}

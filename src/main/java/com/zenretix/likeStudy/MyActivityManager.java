package com.zenretix.likeStudy;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Keeps the activities that must close together (main screen, settings, registration), so that
 * logout or a finished registration can end them all at once.
 */
public class MyActivityManager {

	private static MyActivityManager instance;
	private final ArrayList<Activity> activityList = new ArrayList<Activity>();

	private MyActivityManager() {
	}

	public static synchronized MyActivityManager getInstance() {
		if (instance == null) {
			instance = new MyActivityManager();
		}
		return instance;
	}

	/**
	 * 保存activity
	 */
	public synchronized void pushOneActivity(Activity activity) {
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	/**
	 * Removes the activity and finishes it unless it is already finishing, so it can be called from
	 * the activity's own onDestroy.
	 */
	public synchronized void popOneActivity(Activity activity) {
		if (activityList.remove(activity) && !activity.isFinishing()) {
			activity.finish();
		}
	}

	/**
	 * 结束所有activity. Works over a copy, because a finish may lead back to popOneActivity.
	 */
	public void finishAllActivity() {
		ArrayList<Activity> copy;
		synchronized (this) {
			copy = new ArrayList<Activity>(activityList);
			activityList.clear();
		}
		for (Activity activity : copy) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}

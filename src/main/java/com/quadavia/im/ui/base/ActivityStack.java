/*
 * Keeps a process-wide singleton stack of live activities, which register and unregister
 * themselves through their lifecycle, so callers can count them, reach one by index, or finish
 * them all.
 */
package com.quadavia.im.ui.base;

import android.app.Activity;

import java.util.Stack;

/**
 * activity 栈管理，用于退出
 */
public class ActivityStack {

	private static ActivityStack instance;

	private Stack<Activity> activities = new Stack<>();

	private ActivityStack() {
	}

	/**
	 * Double-checked locking creates the single instance lazily; the outer check skips the lock
	 * once it exists.
	 */
	public static ActivityStack getInstance() {
		if (instance == null) {
			synchronized (ActivityStack.class) {
				if (instance == null) {
					instance = new ActivityStack();
				}
			}
		}

		return instance;
	}

	/**
	 * 移除某个 activity
	 */
	public void removeActivity(Activity activity) {
		if (activity != null) {
			activities.remove(activity);
		}
	}

	/**
	 * 添加某个 activity
	 */
	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/**
	 * 是否有存活的 activity
	 */
	public boolean hasActivities() {
		return activities.size() > 0;
	}

	/**
	 * 获取 activities 的数量
	 */
	public int getSize() {
		return activities.size();
	}

	/**
	 * 销毁所有 activity
	 */
	@Deprecated
	public void finishAll() {
		while (activities.size() > 0) {
			// Takes entries from the bottom at index 0, so activities finish oldest first.
			Activity activity = activities.get(0);
			activities.remove(0);
			if (activity != null) {
				activity.finish();
			}
		}
	}

	public Activity getPreviousActivity() {
		// Returns the second entry from the top; it needs at least two entries, otherwise
		// Vector.get throws ArrayIndexOutOfBoundsException.
		return activities.get(activities.size() - 2);
	}

	public Activity getActivity(int i) {
		return activities.get(i);
	}
}

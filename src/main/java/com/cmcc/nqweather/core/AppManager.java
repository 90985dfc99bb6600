/*
 * Single shared stack of live activities, pushed and popped by BaseActivity. The finish methods
 * remove an activity from the stack before finishing it, so the later removal in onDestroy finds
 * nothing left to remove.
 */
package com.cmcc.nqweather.core;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 应用中打开的Activity栈
 */
public class AppManager {

	private static AppManager instance;

	private final Stack<Activity> mActivityStack = new Stack<Activity>();

	private AppManager() {
	}

	public static synchronized AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 添加Activity到栈
	 */
	public void addActivity(Activity activity) {
		mActivityStack.add(activity);
	}

	/**
	 * 从栈中移除Activity（已结束时调用）
	 */
	public void removeActivity(Activity activity) {
		mActivityStack.remove(activity);
	}

	/**
	 * 当前Activity（栈顶）
	 */
	public Activity getCurrActivity() {
		// The top is the most recently added activity still in the stack; an empty stack gives
		// null, which finishActivity ignores.
		return mActivityStack.isEmpty() ? null : mActivityStack.lastElement();
	}

	/**
	 * 结束当前Activity
	 */
	public void finishActivity() {
		finishActivity(getCurrActivity());
	}

	/**
	 * 结束指定的Activity
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			mActivityStack.remove(activity);
			activity.finish();
		}
	}

	/**
	 * 结束指定类名的Activity
	 */
	public void finishActivity(Class<?> cls) {
		// Iterating over a copy lets finishActivity remove entries without breaking the loop. The
		// classes must match exactly, so subclasses of cls are not finished.
		for (Activity activity : new ArrayList<Activity>(mActivityStack)) {
			if (activity.getClass().equals(cls)) {
				finishActivity(activity);
			}
		}
	}

	/**
	 * 结束所有Activity
	 */
	public void finishAllActivity() {
		// Each pass removes the current top, so the loop ends once the stack is empty.
		while (!mActivityStack.isEmpty()) {
			finishActivity(mActivityStack.lastElement());
		}
	}
}

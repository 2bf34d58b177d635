/*
 * Registers each subclass activity with ActivityStack on creation and removes it on destruction,
 * then exits through MyApplication once the last finishing activity is gone.
 */
package com.quadavia.im.ui.base;

import android.os.Bundle;

import com.quadavia.im.MyApplication;

/**
 * 具有 Activity 栈管理的 Activity
 */
public abstract class StackActivity extends SetActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivityStack.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		ActivityStack.getInstance().removeActivity(this);
		// 所有的 activity 都已关闭时，app 直接退出
		if (isFinishing() && !ActivityStack.getInstance().hasActivities()) {
			// isFinishing is false when the system destroys the activity in order to recreate it,
			// so that case does not exit the app.
			MyApplication.getInstance().exit();
		}
	}
}

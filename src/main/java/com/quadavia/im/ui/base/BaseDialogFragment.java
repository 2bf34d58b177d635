/*
 * Gives a dialog fragment the host activity's login state manager and subscribes it to login
 * changes, but only when the host is a BaseLoginActivity that already has one.
 */
package com.quadavia.im.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

public class BaseDialogFragment extends DialogFragment implements LoginStateListener {

	private final String tag = BaseDialogFragment.class.getSimpleName();
	/*
	 * 登录状态管理
	 */
	protected AppContext loginManager = null;

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		FragmentActivity activity = getActivity();
		if (activity instanceof BaseLoginActivity) {
			BaseLoginActivity baseActivity = (BaseLoginActivity) activity;
			// Shares the activity's own AppContext instance rather than creating one; under any
			// other host the field stays null.
			loginManager = baseActivity.loginManager;
			if (loginManager != null) {
				// 检查到 login manager 才加入监听
				baseActivity.addListener(this);
			}
		}
	}

	/**
	 * Does nothing by default; subclasses override it to react to login changes.
	 */
	@Override
	public void onLoginStateChanged() {
	}
}

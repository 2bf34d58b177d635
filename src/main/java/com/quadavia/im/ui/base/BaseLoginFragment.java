/*
 * Connects a fragment to the host BaseLoginActivity's login manager and keeps it in the host's
 * listener list for as long as its view exists.
 */
package com.quadavia.im.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * 带有登录管理的 fragment
 */
public abstract class BaseLoginFragment extends Fragment implements LoginStateListener {

	private final String tag = getClass().getSimpleName();

	/**
	 * 登录状态管理器
	 */
	protected AppContext loginManager = null;

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		FragmentActivity activity = getActivity();
		if (activity instanceof BaseLoginActivity) {
			BaseLoginActivity baseActivity = (BaseLoginActivity) activity;
			loginManager = baseActivity.loginManager;
			// The fragment is added only when the host has a manager, which the host creates in
			// its onCreate.
			if (loginManager != null) {
				// 检查到 login manager 才加入监听
				baseActivity.addListener(this);
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removal happens whether or not the fragment was added; ArrayList.remove returns false
		// when the fragment is absent.
		if (getActivity() instanceof BaseLoginActivity) {
			((BaseLoginActivity) getActivity()).removeListener(this);
		}
	}

	@Override
	public void onLoginStateChanged() {
	}
}

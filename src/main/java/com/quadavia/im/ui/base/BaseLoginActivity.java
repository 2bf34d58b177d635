package com.quadavia.im.ui.base;

import android.os.Bundle;

import com.quadavia.im.AppSession;
import com.quadavia.im.bean.me.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 带有登录管理的 activity
 */
public abstract class BaseLoginActivity extends ActionBackActivity implements LoginStateListener {

	private List<LoginStateListener> listeners;

	public AppContext loginManager;

	private boolean loginRequired = true;
	private boolean autoRefresh = true;

	/**
	 * start uses the flag values in place at onCreate time, which is why the disable methods must
	 * be called before super.onCreate.
	 */
	private void initLoginManager() {
		if (loginManager == null) {
			loginManager = new AppContext(this, this);
		}
		if (listeners == null) {
			listeners = new ArrayList<>();
		}
		loginManager.start(loginRequired, autoRefresh);
	}

	/**
	 * 必须在 oncreate 之前调用
	 */
	protected void disableAutoRefresh() {
		this.autoRefresh = false;
	}

	/**
	 * 必须在 oncreate 之前调用
	 */
	protected void disableLoginRequired() {
		this.loginRequired = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLoginManager();
	}

	/**
	 * listeners exists only after onCreate; calling this earlier throws a NullPointerException.
	 * A fragment adds itself with each new view and removes itself when the view goes.
	 */
	public void addListener(LoginStateListener listener) {
		listeners.add(listener);
	}

	public void removeListener(LoginStateListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void onLoginStateChanged() {
		for (LoginStateListener listener : listeners) {
			listener.onLoginStateChanged();
		}
	}

	@Override
	protected void onDestroy() {
		// The login manager is released before the superclass teardown runs.
		loginManager.release();
		super.onDestroy();
	}

	/**
	 * 获得登录 session
	 */
	public AppSession getSession() {
		return loginManager.getSession();
	}

	/**
	 * 获取 access token
	 */
	public String getAccessToken() {
		return loginManager.getToken().accessToken;
	}

	/**
	 * 获取用户信息
	 */
	public User getLoginUser() {
		return loginManager.getUser();
	}
}

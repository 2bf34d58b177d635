/*
 * Defers a fragment's data load until its view exists and it is marked visible. It runs lazyLoad
 * once per view and re-arms after the view is destroyed. Whichever of onActivityCreated or
 * setUserVisibleHint(true) arrives last triggers the load.
 */
package com.quadavia.im.ui.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class LazyLoadFragment extends BaseLoginFragment {
	private boolean viewCreated = false;
	protected boolean visibleToUser = false;
	protected boolean needLoad = true;

	protected abstract void lazyLoad();

	private void loadIfReady() {
		if (viewCreated && visibleToUser && needLoad) {
			// needLoad is cleared after lazyLoad returns, so a later visibility change on the same
			// view does not load again.
			lazyLoad();
			// finish load
			needLoad = false;
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		this.viewCreated = true;
		loadIfReady();
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(getLayoutId(), container, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// reset state
		needLoad = true;
		viewCreated = false;
		visibleToUser = false;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		if (isVisibleToUser) {
			this.visibleToUser = true;
			loadIfReady();
		}
		else {
			this.visibleToUser = false;
		}
	}

	protected abstract int getLayoutId();
}

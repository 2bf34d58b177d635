package com.quadavia.im.ui.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment whose view is its layout id, kept across re-attaching, with views found by id on it.
 * Subclasses set up their views once the host is ready.
 */
public abstract class EasyFragment extends Fragment implements View.OnClickListener {
    protected final AppContext coreManager = new AppContext(null, null);
    private View rootView;
    private boolean createView;

    protected abstract int getLayoutId();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        createView = rootView == null;
        if (createView) {
            rootView = inflater.inflate(getLayoutId(), container, false);
        } else if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onActivityCreated(savedInstanceState, createView);
        onViewReady(savedInstanceState, createView);
    }

    /**
     * The host is ready; createView is true when the view was just made, not kept from before.
     */
    protected void onActivityCreated(Bundle savedInstanceState, boolean createView) {
    }

    protected void onViewReady(Bundle savedInstanceState, boolean isFirst) {
    }

    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    @Override
    public void onClick(View v) {
    }
}

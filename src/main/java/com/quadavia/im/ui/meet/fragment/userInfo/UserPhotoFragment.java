/*
 * Lists a user's photos as a two-column grid on a pager page. lazyLoad binds the views and then
 * requests the photo list for the "userId" argument. A successful response stores the list and
 * builds the adapter, while any failure only shows a toast. Tapping a photo opens the multi-image
 * preview at that photo.
 */
package com.quadavia.im.ui.meet.fragment.userInfo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.quadavia.im.R;
import com.quadavia.im.adapter.MyPhotoAdapter;
import com.quadavia.im.bean.me.MyPhotoBean;
import com.quadavia.im.ui.base.LazyLoadFragment;
import com.quadavia.im.ui.tool.MultiImagePreviewActivity;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.view.WrapContentHeightViewPager;
import com.quadavia.im.ui.base.AppContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.ListCallback;
import network.http.okhttp.client.result.ApiResult;

/**
 * Reads the "userId", "position" and "fragmentMinHeight" arguments.
 */
@SuppressLint("ValidFragment")
public class UserPhotoFragment extends LazyLoadFragment implements MyPhotoAdapter.MyPhotoListener {

    private RecyclerView recyclerView;
    private FrameLayout emptyLayout;
    private View spaceView;

    private WrapContentHeightViewPager viewPager;

    /**
     * Null until the first successful response, and replaced as a whole by each later response.
     */
    private List<MyPhotoBean> photos;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_meet_userinfo_photo;
    }

    /**
     * Asynchronous: nothing is shown until the callback builds the adapter.
     */
    private void loadIfReady() {

        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppContext.getLoginStatus().accessToken);
        params.put("userId", getArguments().getString("userId"));
        // Sends myself as "0" even when the id is the logged-in user's own.
        params.put("myself", 0 + "");
        HttpClient.get().url(AppContext.getConfig().userPhotoList).params(params).build().execute(new ListCallback<MyPhotoBean>(MyPhotoBean.class) {
            @Override
            public void onResponse(ApiResult<MyPhotoBean> result) {
                // Only result code 1 counts as success; an empty list still builds the adapter and
                // shows the empty layout.
                if (result.getResultCode() == 1) {
                    photos = result.getData();
                    setupAdapter();
                } else {
                    // Falls back to a generic string when the server sends no message.
                    if (TextUtils.isEmpty(result.getResultMsg())) {
                        ToastUtils.showToast(getActivity(), R.string.data_exception);
                    } else {
                        ToastUtils.showToast(getActivity(), result.getResultMsg());
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                ToastUtils.showNetworkError(getActivity());
            }
        });

    }

    private void bindViews() {
        View rootView = getView();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        emptyLayout = (FrameLayout) rootView.findViewById(R.id.fl_empty);
        spaceView = rootView.findViewById(R.id.btnLy_space);
        // Hides the spacer when the profile belongs to the logged-in user.
        if (getArguments().getString("userId").equals(AppContext.getCurrentUser().getUserId())) {
            spaceView.setVisibility(View.GONE);
        }
    }

    private void setupAdapter() {
        // A two-column grid whose override of canScrollVertically() returns false.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // This fragment is passed in as the listener, so taps come back to onPhotoClick; delete
        // controls are hidden.
        MyPhotoAdapter adapter = new MyPhotoAdapter(getActivity(), photos, this);
        adapter.setDeleteHidden(true);
        recyclerView.setAdapter(adapter);

        // The empty layout shows whenever StringUtils2 reports the list as empty.
        emptyLayout.setVisibility(StringUtils2.isEmptyList(photos) ? View.VISIBLE : View.GONE);
    }

    private void applyMinHeight() {
        int minHeight = getArguments().getInt("fragmentMinHeight");
        getView().findViewById(R.id.root_view).setMinimumHeight(minHeight);
    }

    @Override
    public void onPhotoClick(int position) {
        // Keeps the URLs in list order so the tapped position is also the start index in the
        // preview.
        ArrayList<String> images = new ArrayList<>();
        for (int i = 0; i < photos.size(); i++) {
            images.add(photos.get(i).getUrl());
        }
        Intent intent = new Intent(getActivity(), MultiImagePreviewActivity.class);
        intent.putExtra("images", images);
        intent.putExtra("position", position);
        intent.putExtra("change_selected", false);
        startActivity(intent);
    }

    @Override
    public void onDeleteClick(int position) {
    }

    @Override
    protected void lazyLoad() {
        bindViews();
        loadIfReady();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Hands the root view to the pager under "position" and applies the minimum height.
        super.onActivityCreated(savedInstanceState);
        viewPager = (WrapContentHeightViewPager) getActivity().findViewById(R.id.viewpager);
        viewPager.setObjectForPosition(getView(), getArguments().getInt("position"));
        applyMinHeight();
    }
}

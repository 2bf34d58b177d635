/*
 * Lists a user's videos in a two-column, read-only grid on a pager page. lazyLoad reads the "user"
 * argument, binds the views and requests the video list for that user. On success the list is kept
 * and shown, and a failure shows a toast. A tap turns every item into a MeetPhotoBean filled with
 * the owner's details, then opens VideoListActivity on that list at the tapped position.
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

import com.alibaba.fastjson.JSON;
import com.quadavia.im.R;
import com.quadavia.im.adapter.MyPhotoAdapter2;
import com.quadavia.im.bean.me.MeetPhotoBean;
import com.quadavia.im.bean.me.MyPhotoBean;
import com.quadavia.im.bean.me.User;
import com.quadavia.im.ui.base.LazyLoadFragment;
import com.quadavia.im.ui.meet.VideoListActivity;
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
 * Reuses the photo page layout; reads the "user", "position" and "fragmentMinHeight" arguments.
 */
@SuppressLint("ValidFragment")
public class UserVideoFragment extends LazyLoadFragment implements MyPhotoAdapter2.OnPhotoActionListener {

    private RecyclerView recyclerView;
    private FrameLayout emptyLayout;
    private View spaceView;

    private WrapContentHeightViewPager viewPager;

    /**
     * Null until the first successful response.
     */
    private List<MyPhotoBean> videos;
    /**
     * Set in lazyLoad before anything else reads it.
     */
    private User user;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_meet_userinfo_photo;
    }

    /**
     * The id comes from the stored user; unlike the photo request, no myself flag is sent.
     */
    private void loadIfReady() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppContext.getLoginStatus().accessToken);
        params.put("userId", user.getUserId());

        HttpClient.get().url(AppContext.getConfig().userVideoList).params(params).build().execute(new ListCallback<MyPhotoBean>(MyPhotoBean.class) {
            @Override
            public void onResponse(ApiResult<MyPhotoBean> result) {
                // Only result code 1 counts as success; other codes show the server message or a
                // generic fallback.
                if (result.getResultCode() == 1) {
                    videos = result.getData();
                    setupAdapter();
                } else {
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
        // Reads user, which is why lazyLoad assigns it before calling this.
        if (user.getUserId().equals(AppContext.getCurrentUser().getUserId())) {
            spaceView.setVisibility(View.GONE);
        }
    }

    private void setupAdapter() {
        // Two columns, with canScrollVertically() overridden to return false.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // This fragment is the listener; read-only mode is set before the adapter is attached.
        MyPhotoAdapter2 adapter = new MyPhotoAdapter2(getActivity(), videos, this);
        adapter.setReadOnly(true);
        recyclerView.setAdapter(adapter);

        // The empty layout shows whenever StringUtils2 reports the list as empty.
        emptyLayout.setVisibility(StringUtils2.isEmptyList(videos) ? View.VISIBLE : View.GONE);
    }

    private void applyMinHeight() {
        int minHeight = getArguments().getInt("fragmentMinHeight");
        getView().findViewById(R.id.root_view).setMinimumHeight(minHeight);
    }

    @Override
    protected void lazyLoad() {
        // Order matters: bindViews and loadIfReady both read user.
        user = (User) getArguments().getSerializable("user");
        bindViews();
        loadIfReady();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hands the root view to the pager under "position" and applies the minimum height.
        viewPager = (WrapContentHeightViewPager) getActivity().findViewById(R.id.viewpager);
        viewPager.setObjectForPosition(getView(), getArguments().getInt("position"));
        applyMinHeight();
    }

    @Override
    public void onPhotoClick(int position) {
        // Builds one MeetPhotoBean per video in list order, so the tapped position still points at
        // the same item.
        List<MeetPhotoBean> viedoPhoto = new ArrayList<MeetPhotoBean>();
        for (int i = 0; i <videos.size() ; i++) {
            MeetPhotoBean meetPhotoBean=new MeetPhotoBean();
            MyPhotoBean mpb=videos.get(i);
            // Id, URL, remark and poster come from each video item.
            meetPhotoBean.setId(mpb.getId());
            meetPhotoBean.setUrl(mpb.getUrl());
            meetPhotoBean.setRemark(mpb.getRemark());
            meetPhotoBean.setPoster(mpb.getPoster());
            // Owner fields come from the single profile user, so they are the same on every item.
            meetPhotoBean.setNickname(user.getNickName());
            meetPhotoBean.setUserId(user.getUserId());
            meetPhotoBean.setSex(user.getSex());
            meetPhotoBean.setIdcardAudit(user.isIdcardAudit());
            meetPhotoBean.setAvatarUrl(user.getAvatarUrl());
            MeetPhotoBean.AssetBean asset = new MeetPhotoBean.AssetBean();
            // Follow, like and fan counters are copied from the user; the transmit count is always
            // 0.
            asset.setHas_concerned(user.isHas_concerned());
            asset.setHas_thumbs_up(user.isHas_thumbs_up());
            asset.setFansCount(user.getFansCount());
            asset.setTotal_thumbs_up(user.getTotal_thumbs_up());
            asset.setTransmit_count(0);
            meetPhotoBean.setAsset(asset);
            viedoPhoto.add(meetPhotoBean);
        }
        Intent intent = new Intent(getActivity(), VideoListActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtra("singlePersonModel", true);
        // The list travels as a fastjson string rather than as a serializable extra.
        intent.putExtra("listStr", JSON.toJSONString(viedoPhoto));
        intent.putExtra("position", position);
        // Page index is passed as the string "1", not as an int.
        intent.putExtra("pageIndex", "1");
        intent.putExtras(bundle);
        startActivity(intent, bundle);
    }

    @Override
    public void onModify(int position) {
    }

    @Override
    public void onDelete(int position) {
    }
}

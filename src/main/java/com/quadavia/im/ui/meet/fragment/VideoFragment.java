/*
 * Shows a vertically paged video feed loaded page by page from meetVideoListUrl. Each page is
 * regrouped by PhotoFragment.groupPhotos into a list of lists, and that list is shared with
 * VideoGridAdapter. lazyLoad finds the views, starts the first request, installs the refresh and
 * event-bus listeners, then checks whether the user has uploaded a video. The first successful
 * page builds the layout manager and adapter, and later pages are appended. pageIndex is the
 * shared paging cursor; -1 marks the end. Social-action events update like and follow state on the
 * loaded items of the affected user.
 */
package com.quadavia.im.ui.meet.fragment;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.quadavia.im.AppConfig;
import com.quadavia.im.R;
import com.quadavia.im.adapter.VideoGridAdapter;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.bean.event.EventSocialAction;
import com.quadavia.im.bean.me.MeetPhotoBean;
import com.quadavia.im.bean.me.MyPhotoBean;
import com.quadavia.im.douyin.VideoLayoutManager;
import com.quadavia.im.douyin.VideoPageListener;
import com.quadavia.im.helper.UploadTipsDialog;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.ui.base.LazyLoadFragment;
import com.quadavia.im.ui.me.photo.MyVideoActivity;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.ToastUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.ListCallback;
import network.http.okhttp.client.result.ApiResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * 视频列表
 * */
public class VideoFragment extends LazyLoadFragment {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private VideoLayoutManager layoutManager;
    private VideoGridAdapter adapter;
    /**
     * Grouped rows of items. The same list object is given to the adapter, so it is cleared and
     * appended in place rather than replaced.
     */
    private List<List<MeetPhotoBean>> photoList;
    /**
     * Next page to request, starting at 1. showPhotos sets it to -1 after an empty page, which
     * blocks bottom-triggered loads until a refresh sets it back to 1.
     */
    private int pageIndex = 1;
    @Override
    protected int getLayoutId(){
        return R.layout.fragment_meet_photo;
    }

    /**
     * 请求列表数据
     * */
    private void loadPhotos(){
        HashMap<String, String> map = new HashMap<>();
        map.put("access_token",AppContext.getSelfStatus().accessToken);
        map.put("pageIndex", pageIndex + "");
        // Remembers which page this request is for, so the error handler can compare it with the
        // current cursor.
        final int requestedPage = pageIndex;
        map.put("pageSize", AppConfig.PAGE_SIZE);

        HttpClient.request()
                .url(AppContext.getConfig().meetVideoListUrl)
                .params(map)
                .build()
                .execute(new ListCallback<MeetPhotoBean>(MeetPhotoBean.class) {
                    @Override
                    public void onResponse(ApiResult<MeetPhotoBean> result) {
                        // Drops answers that arrive after the fragment's view is gone, because
                        // showPhotos reaches its views through getView().
                        if (getView() == null) {
                            return;
                        }
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }

                        // Only result code 1 counts as success. Any other code shows the server
                        // message, or a generic data-error text when the message is empty.
                        if (result.getResultCode() == 1) {
                            List<List<MeetPhotoBean>> groupedList = PhotoFragment.groupPhotos(result.getData());
                            showPhotos(groupedList);
                        } else {
                            if (TextUtils.isEmpty(result.getResultMsg())) {
                                ToastUtils.showToast(getActivity(), R.string.data_exception);
                            } else {
                                ToastUtils.showToast(getActivity(), result.getResultMsg());
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception exception) {
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        // Rolls back a failed later page if no other request has moved the cursor.
                        // For example, if page 3 fails while pageIndex is still 3, it becomes 2,
                        // so the next bottom reach asks for page 3 again. A failed page 1 is not
                        // rolled back.
                        if (requestedPage > 1 && pageIndex == requestedPage) {
                            pageIndex--;
                        }
                        ToastUtils.showNetError(getActivity());
                    }
                });

    }

    private void initListeners(){
        // Clears the shared list in place so the adapter's reference stays valid, then restarts
        // from page 1. The next successful page is appended, because the layout manager already
        // exists.
        refreshLayout.setOnRefreshListener(() -> {
            // 首次加载失败时列表尚未创建
            if (photoList != null) {
                photoList.clear();
                adapter.notifyDataSetChanged();
            }
            pageIndex = 1;
            loadPhotos();
        });

        // Registered after the first request starts and unregistered in onDestroy. onSocialAction
        // ignores events until photoList exists.
        EventBus.getDefault().register(this);
    }

    private void initViews(){
        View rootView = getView();
        // Must run before loadPhotos and initListeners, since the request callbacks and the
        // refresh listener use refreshLayout.
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        refreshLayout.setColorSchemeResources(R.color.orange, R.color.purple, R.color.btn_live_2);
    }

    /**
     * 判断用户视频上传状态，已上传过视频则不提醒
     * */
    private void checkAndOpenMyVideo() {

        // Ids that Friend reports as public or staff skip the check. For everyone else, the user's
        // own video list is requested. A tip dialog offering MyVideoActivity appears only when
        // that call succeeds with an empty list, and failures are ignored.
        if (!Friend.isZYPublicId(AppContext.getSelf().getUserId())
                && !Friend.isZYStaff(AppContext.getSelf().getUserId())) {
            HashMap<String, String> map = new HashMap<>();
            map.put("access_token", AppContext.getSelfStatus().accessToken);
            HttpClient.request()
                    .url(AppContext.getConfig().videoListUrl)
                    .params(map)
                    .build()
                    .execute(new ListCallback<MyPhotoBean>(MyPhotoBean.class) {
                        @Override
                        public void onResponse(ApiResult<MyPhotoBean> body) {
                            if (body.getResultCode() == 1 &&
                                    StringUtils2.isEmpty(body.getData())) {
                                //尚未上传视频，提示上传
                                new UploadTipsDialog()
                                        .showUploadTips(getActivity(), 2, () -> {
                                            Intent intent = new Intent(getActivity(), MyVideoActivity.class);
                                            startActivity(intent);
                                        });
                            }
                        }

                        @Override
                        public void onError(Call call, Exception exception) {

                        }
                    });
        }

    }
    @Override
    protected void lazyLoad() {
        // The order matters: views first, then the first request, then the listeners, then the
        // upload check.
        initViews();
        loadPhotos();
        initListeners();
        checkAndOpenMyVideo();
    }

    /**
     * 取消点赞，更新列表数据
     * */
    private void removeThumbsUp(List<MeetPhotoBean> photoList, String userId){
        //找到所有这个用户的视频列表，并且替换数据
        int size = photoList.size();
        // Updates every item whose user id equals userId, not just the first. userId must not be
        // null, because equals is called on it.
        for(int i=0; i<size; i++){
            String userId2 = photoList.get(i).getUserId();
            if(userId.equals(userId2)){

                MeetPhotoBean.AssetBean asset = photoList.get(i).getAsset();
                // Lowers the stored count by one and clears the flag; a total of 5 becomes 4.
                int total = asset.getTotal_thumbs_up();
                --total;

                asset.setHas_thumbs_up(false);
                asset.setTotal_thumbs_up(total);

            }
        }
    }

    /**
     * 新增关注，更新列表数据
     * */
    private void addFollow(List<MeetPhotoBean> photoList, String userId){
        //找到所有这个用户的视频列表，并且替换数据
        int size = photoList.size();
        // Same scan as the thumbs-up helpers, but on the fan count and concerned flag. For
        // example, 10 fans become 11 on each matching item.
        for(int i=0; i<size; i++){
            String userId2 = photoList.get(i).getUserId();
            if(userId.equals(userId2)){
                MeetPhotoBean.AssetBean asset = photoList.get(i).getAsset();

                int total = asset.getFansCount();
                ++total;
                asset.setHas_concerned(true);
                asset.setFansCount(total);
            }
        }
    }

    /**
     * 新增点赞，更新列表数据
     * */
    private void addThumbsUp(List<MeetPhotoBean> photoList, String userId){
        //找到所有这个用户的视频列表，并且替换数据
        int size = photoList.size();
        // Raises the count by one and sets the flag; a total of 4 becomes 5 for every item of that
        // user.
        for(int i=0; i<size; i++){
            String userId2 = photoList.get(i).getUserId();
            if(userId.equals(userId2)){

                MeetPhotoBean.AssetBean asset = photoList.get(i).getAsset();
                int total = asset.getTotal_thumbs_up();
                ++total;

                asset.setHas_thumbs_up(true);
                asset.setTotal_thumbs_up(total);

            }
        }
    }

    /**
     * 加载新的视频列表
     * */
    private void showPhotos(List<List<MeetPhotoBean>> data) {

        // An empty page ends paging. On the very first call it still becomes photoList, so the
        // adapter starts empty and the placeholder shows.
        if (StringUtils2.isEmpty(data)) {
            pageIndex = -1;
        }

        // The layout manager doubles as the "already set up" marker. The first page becomes
        // photoList itself and is handed to a new adapter, while later pages are appended to it.
        if (layoutManager == null) {
            photoList = data;

            layoutManager = new VideoLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
            layoutManager.setPageListener(new VideoPageListener() {
                @Override
                public void onInitComplete() {

                }

                @Override
                public void onPageSelected(int position, boolean isBottom) {
                    //滑到底部时加载下一页
                    if (isBottom && pageIndex != -1) {
                        pageIndex++;
                        loadPhotos();

                    }
                }

                @Override
                public void onPageChanged(boolean isPlay, int position) {

                }
            });

            adapter = new VideoGridAdapter(getActivity(), photoList);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        } else {

            photoList.addAll(data);
            adapter.notifyDataSetChanged();
        }

        // The placeholder follows the whole accumulated list, not just the latest page.
        getView().findViewById(R.id.fl_empty).
                setVisibility(StringUtils2.isEmpty(
                        photoList) ? View.VISIBLE : View.GONE
                );
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onSocialAction(EventSocialAction action){
        // 列表数据尚未加载
        if (photoList == null) {
            return;
        }
        // Flattens the grouped rows into one list of the same item objects, so the helpers can
        // scan every item in a single pass.
        List<MeetPhotoBean> meetPhotoList = new ArrayList<>();
        //将二位列表转为一维
        int size = photoList.size();
        for (int i = 0; i < size; i++) {
            List<MeetPhotoBean> meetPhotos = photoList.get(i);
            int size2 = meetPhotos.size();
            for (int j = 0; j < size2; j++) {
                meetPhotoList.add(meetPhotos.get(j));
            }
        }
        String userId = action.getUserId();
        int type = action.getType();

        // Type 1 adds a thumbs-up, 2 removes one, 3 adds a follow and 4 removes one. Any other
        // type changes nothing.
        switch (type){
            case 1:
                addThumbsUp(meetPhotoList, userId);
                break;
            case 2:
                removeThumbsUp(meetPhotoList, userId);
                break;
            case 3:
                addFollow(meetPhotoList, userId);
                break;
            case 4:
                removeFollow(meetPhotoList, userId);
                break;
        }
    }

    /**
     * 取消关注，更新列表数据
     * */
    private void removeFollow(List<MeetPhotoBean> photoList, String userId){
        //找到所有这个用户的视频列表，并且替换数据
        int size = photoList.size();
        // Mirror of addFollow: 11 fans become 10 and the concerned flag is cleared on each item of
        // that user.
        for(int i=0; i<size; i++){
            String userId2 = photoList.get(i).getUserId();
            if(userId.equals(userId2)){
                MeetPhotoBean.AssetBean asset = photoList.get(i).getAsset();

                int total = asset.getFansCount();
                --total;
                asset.setHas_concerned(false);
                asset.setFansCount(total);
            }
        }
    }
}

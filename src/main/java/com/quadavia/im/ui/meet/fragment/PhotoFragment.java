/*
 * Loads a paged list of photos from the meet photo endpoint, splits each page into groups of four
 * and shows one group per page in a RecyclerView driven by VideoLayoutManager. lazyLoad wires the
 * views, requests page 1, installs swipe-to-refresh and separately checks whether the current user
 * has uploaded photos, offering an upload dialog if not. Reaching the bottom page requests the
 * next one. pageIndex is the shared cursor: it becomes -1 once a page comes back empty, and
 * refresh resets it to 1. photoGroups is the same list the adapter renders, so it is cleared or
 * appended in place.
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
import com.quadavia.im.adapter.MeetPhotoAdapter;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.bean.me.MeetPhotoBean;
import com.quadavia.im.bean.me.MyPhotoBean;
import com.quadavia.im.douyin.VideoLayoutManager;
import com.quadavia.im.douyin.VideoPageListener;
import com.quadavia.im.helper.UploadTipsDialog;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.ui.base.LazyLoadFragment;
import com.quadavia.im.ui.me.photo.MyPhotoActivity;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.ToastUtils;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.ListCallback;
import network.http.okhttp.client.result.ApiResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class PhotoFragment extends LazyLoadFragment {

    /**
     * Next page to request, starting at 1. A value of -1 means the last page returned nothing, and
     * bottom-reached paging stops until a refresh resets it.
     */
    private int pageIndex = 1;

    private RecyclerView recyclerView;
    private VideoLayoutManager layoutManager;
    private MeetPhotoAdapter photoAdapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Becomes the adapter's backing list on the first showPhotos call. Later pages and refreshes
     * mutate this same instance, so the adapter sees each change after notifyDataSetChanged.
     */
    private List<List<MeetPhotoBean>> photoGroups;

    private void loadPhotos() {
        // Captures the page this request is for, so onError can tell whether pageIndex has since
        // moved on, for example after a refresh reset it, before rolling it back.
        final int requestedPage = pageIndex;
        Map<String, String> params = new HashMap<>();
        params.put("access_token", AppContext.getSession().accessToken);
        params.put("pageIndex", pageIndex + "");
        params.put("pageSize", AppConfig.PAGE_SIZE);
        HttpClient.get()
                .url(AppContext.getConfig().meetPhotoListUrl)
                .params(params)
                .build()
                .execute(new ListCallback<MeetPhotoBean>(MeetPhotoBean.class) {
                    @Override
                    public void onResponse(ApiResult<MeetPhotoBean> result) {
                        // Drops the response once the fragment's view is gone, because showPhotos
                        // and refreshLayout both touch views.
                        if (getView() == null) {
                            return;
                        }
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        if (result.getResultCode() == 1) {
                            // Groups the page into fours before showing it; a page of 10 photos
                            // adds three groups of 4, 4 and 2.
                            showPhotos(groupPhotos(result.getData()));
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
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        // Undoes the forward increment so that reaching the bottom again retries
                        // the same page: a failed page 3 leaves pageIndex at 2, and the next
                        // bottom event asks for 3 again. Page 1 is never decremented, and a cursor
                        // already changed by a refresh is left alone.
                        if (requestedPage > 1 && pageIndex == requestedPage) {
                            pageIndex--;
                        }
                        ToastUtils.showNetworkError(getActivity());
                    }
                });
    }

    private void setupRefresh() {
        refreshLayout.setOnRefreshListener(() -> {
            // Clears the list in place rather than replacing it, because the adapter holds this
            // instance; showPhotos then appends the reloaded page 1 to the emptied list.
            if (photoGroups != null) {
                photoGroups.clear();
                photoAdapter.notifyDataSetChanged();
            }
            // Also lifts the -1 end marker, so paging works again after a refresh.
            pageIndex = 1;
            loadPhotos();
        });
    }

    private void initViews() {
        View rootView = getView();
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        refreshLayout.setColorSchemeResources(R.color.orange, R.color.purple, R.color.btn_live_2);

    }

    private void checkUploadGuide() {
        // Users matched by either Friend check are never offered the upload prompt.
        if (Friend.isZYPublicId(AppContext.getUser().getUserId()) || Friend.isZYStaff(AppContext.getUser().getUserId())) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("access_token", AppContext.getSession().accessToken);

        HttpClient.get()
                .url(AppContext.getConfig().myPhotoListUrl)
                .params(params)
                .build()
                .execute(new ListCallback<MyPhotoBean>(MyPhotoBean.class) {
                    @Override
                    public void onResponse(ApiResult<MyPhotoBean> result) {
                        if (result.getResultCode() == 1) {
                            // An empty list of the user's own photos triggers the upload dialog.
                            // The dialog is skipped while the fragment is hidden, and request
                            // errors are ignored.
                            if (StringUtils2.isEmpty(result.getData())) {
                                if (!isHidden()) {
                                    UploadTipsDialog uploadTipsDialog = new UploadTipsDialog();
                                    uploadTipsDialog.showUploadTips(getActivity(), 1, () -> {
                                        Intent intent = new Intent(getActivity(), MyPhotoActivity.class);
                                        startActivity(intent);
                                    });
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_meet_photo;
    }

    @Override
    protected void lazyLoad() {
        // initViews must run first, because the loadPhotos callbacks and setupRefresh both
        // dereference refreshLayout.
        initViews();
        loadPhotos();
        setupRefresh();
        checkUploadGuide();
    }

    private void showPhotos(List<List<MeetPhotoBean>> photos) {

        // An empty page marks the end of the data. It still flows through the rest of the method,
        // so the empty placeholder gets updated.
        if (StringUtils2.isEmpty(photos)) {
            pageIndex = -1;
        }

        // The first response builds the layout manager, page listener and adapter; every later
        // response only appends.
        if (layoutManager == null) {
            photoGroups = photos;
            layoutManager = new VideoLayoutManager(getActivity(), 1, false);
            layoutManager.setPageListener(new VideoPageListener() {
                @Override
                public void onPageSelected(int position, boolean isBottom) {
                    // A bottom page triggers the next request unless the -1 end marker is set.
                    if (isBottom && pageIndex != -1) {
                        pageIndex++;
                        loadPhotos();
                    }
                }

                @Override
                public void onInitComplete() {

                }

                @Override
                public void onPageRelease(boolean isBottom, int position) {

                }
            });
            photoAdapter = new MeetPhotoAdapter(getActivity(), photoGroups);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(photoAdapter);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

        } else {
            photoGroups.addAll(photos);
            photoAdapter.notifyDataSetChanged();
        }
        // The placeholder depends on all groups accumulated so far, not only on the latest page.
        getView().findViewById(R.id.fl_empty).setVisibility(StringUtils2.isEmpty(photoGroups) ? View.VISIBLE : View.GONE);
    }

    // 每四张照片分为一组
    public static <T> List<List<T>> groupPhotos(List<T> data) {
        // Always returns a new list; null or empty input yields an empty one.
        List<List<T>> results = new ArrayList<>();
        if (StringUtils2.isEmpty(data)) {
            return results;
        }
        List<T> group = null;
        for (int i = 0; i < data.size(); i++) {
            if (group == null) {
                group = new ArrayList<>();
            }
            group.add(data.get(i));
            // A group closes when it reaches four items or at the last element, so only the final
            // group can hold fewer than four.
            if (group.size() == 4 || i + 1 == data.size()) {
                results.add(group);
                group = null;
            }
        }
        return results;
    }
}

/*
 * Shows a two-column, pull-to-refresh grid of users who share one of the signed-in user's hobbies,
 * with one radio button per hobby choosing which hobby is queried. lazyLoad wires the views,
 * labels the hobby buttons, fetches page 1, then listens for hobby changes. Every load goes
 * through loadPage, whose callback feeds addUsers and then updateEmptyView. The users list is
 * shared with the adapter, so it is changed in place and the adapter is then notified. page is the
 * shared cursor: a pull-down or a hobby change resets it to 1, and reaching the last item advances
 * it.
 */
package com.quadavia.im.ui.meet.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.quadavia.im.R;
import com.quadavia.im.adapter.MeetUserAdapter;
import com.quadavia.im.bean.meet.UserListBean;
import com.quadavia.im.data.dict.DictManager;
import com.quadavia.im.helper.UserListLoader;
import com.quadavia.im.ui.base.LazyLoadFragment;
import com.quadavia.im.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

public class HobbiesFragment extends LazyLoadFragment {

    private LinearLayout headLayout;
    private RadioGroup radioGroup;
    private RadioButton hobbyButton1;
    private RadioButton hobbyButton2;
    private RadioButton hobbyButton3;
    private RadioButton hobbyButton4;
    private RadioButton hobbyButton5;
    private RadioButton hobbyButton6;
    private RadioButton hobbyButton7;
    private RadioButton hobbyButton8;
    private PullToRefreshGridView listView;
    private FrameLayout emptyView;

    /**
     * Read by the adapter as well, so it is cleared and refilled in place rather than replaced.
     */
    private List<UserListBean> users = new ArrayList<>();
    private MeetUserAdapter adapter;
    /**
     * Hobby codes from the user's profile, in button order: button N maps to hobbies[N-1].
     */
    private String[] hobbies;
    /**
     * Code sent with each request; it starts as the first hobby and then follows the checked
     * button.
     */
    private String selectedHobby;
    // -1 means there are no more pages to load
    private int page = 1;

    /**
     * Requests the current page for selectedHobby. On failure a page above 1 is stepped back, so
     * after a failed page 3 page is 2 and the next last-item event asks for page 3 again; page 1
     * stays at 1. Both outcomes end the refresh indicator through updateEmptyView.
     */
    private void loadPage() {
        UserListLoader.UserListCallback callback = new UserListLoader.UserListCallback() {
            @Override public void onSuccess(List<UserListBean> list) {
                addUsers(list);
                updateEmptyView();
            }

            @Override public void onFailure() {
                if (page > 1) {
                    --page;
                }
                updateEmptyView();
            }
        };
        new UserListLoader(getContext(), loginManager).loadUsersByHobbies(selectedHobby, page, callback);
    }

    private void bindHobbies() {
        // The profile holds the codes comma-separated, so three codes joined by commas give an
        // array of length 3.
        hobbies = loginManager.getSelf().getHobbies().split(",");
        selectedHobby = hobbies[0];
        // Falls through: one button is shown for each hobby
        switch (hobbies.length) {
            case 8:
                hobbyButton8.setText(DictManager.getInstance().getName(hobbies[7]));
                hobbyButton8.setVisibility(View.VISIBLE);
            case 7:
                hobbyButton7.setText(DictManager.getInstance().getName(hobbies[6]));
                hobbyButton7.setVisibility(View.VISIBLE);
            case 6:
                hobbyButton6.setText(DictManager.getInstance().getName(hobbies[5]));
                hobbyButton6.setVisibility(View.VISIBLE);
            case 5:
                hobbyButton5.setText(DictManager.getInstance().getName(hobbies[4]));
                hobbyButton5.setVisibility(View.VISIBLE);
            case 4:
                hobbyButton4.setText(DictManager.getInstance().getName(hobbies[3]));
                hobbyButton4.setVisibility(View.VISIBLE);
            case 3:
                hobbyButton3.setText(DictManager.getInstance().getName(hobbies[2]));
                hobbyButton3.setVisibility(View.VISIBLE);
            case 2:
                hobbyButton2.setText(DictManager.getInstance().getName(hobbies[1]));
                hobbyButton2.setVisibility(View.VISIBLE);
            case 1:
                hobbyButton1.setText(DictManager.getInstance().getName(hobbies[0]));
                hobbyButton1.setVisibility(View.VISIBLE);
            default:
                break;
        }
        // First fetch, made only after selectedHobby has been set.
        loadPage();
    }

    private void initList() {
        adapter = new MeetUserAdapter(getActivity(), users);
        listView.getRefreshableView().setNumColumns(2);
        // Only the pull from the top triggers a refresh, so onPullUpToRefresh stays empty and
        // paging is driven by the last-item listener instead.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                page = 1;
                loadPage();
            }

            @Override public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
            }
        });

        // Each time the last item shows, the next page is requested unless addUsers has marked the
        // end with -1; a pull-down resets page to 1 and reopens paging.
        listView.setOnLastItemVisibleListener(() -> {
            if (page != -1) {
                ++page;
                loadPage();
            }
        });
    }

    /**
     * Maps the checked button to its hobby code, then scrolls to the top and reloads from page 1
     * so the previous hobby's users are replaced. An id not listed leaves selectedHobby unchanged
     * but still triggers a reload.
     */
    private void initCheckListener() {
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rdo1:
                    selectedHobby = hobbies[0];
                    break;
                case R.id.rdo2:
                    selectedHobby = hobbies[1];
                    break;
                case R.id.rdo3:
                    selectedHobby = hobbies[2];
                    break;
                case R.id.rdo4:
                    selectedHobby = hobbies[3];
                    break;
                case R.id.rdo5:
                    selectedHobby = hobbies[4];
                    break;
                case R.id.rdo6:
                    selectedHobby = hobbies[5];
                    break;
                case R.id.rdo7:
                    selectedHobby = hobbies[6];
                    break;
                case R.id.rdo8:
                    selectedHobby = hobbies[7];
                    break;
            }
            listView.scrollToTop();
            page = 1;
            loadPage();
        });
    }

    private void findViews() {
        final View v = getView();
        headLayout = (LinearLayout) v.findViewById(R.id.ly_head);
        radioGroup = (RadioGroup) v.findViewById(R.id.radioGroup);
        hobbyButton1 = (RadioButton) v.findViewById(R.id.rdo1);
        hobbyButton2 = (RadioButton) v.findViewById(R.id.rdo2);
        hobbyButton3 = (RadioButton) v.findViewById(R.id.rdo3);
        hobbyButton4 = (RadioButton) v.findViewById(R.id.rdo4);
        hobbyButton5 = (RadioButton) v.findViewById(R.id.rdo5);
        hobbyButton6 = (RadioButton) v.findViewById(R.id.rdo6);
        hobbyButton7 = (RadioButton) v.findViewById(R.id.rdo7);
        hobbyButton8 = (RadioButton) v.findViewById(R.id.rdo8);
        listView = (PullToRefreshGridView) v.findViewById(R.id.pull_refresh_list);
        emptyView = (FrameLayout) v.findViewById(R.id.fl_empty);

        int padding = getResources().getDimensionPixelOffset(R.dimen.meet_photo_item_margin);
        listView.setPadding(padding, 0, padding, 0);

        // Users who are not single get a different header background color.
        if (!loginManager.getSelf().isSingle()) {
            headLayout.setBackgroundColor(getActivity().getResources().getColor(R.color.zy_pink_non_single));
        }
    }

    /**
     * Shows the empty placeholder when StringUtils2 reports the user list empty and hides it
     * otherwise, then after 200 ms tells the grid the refresh is complete so its indicator stops.
     */
    private void updateEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(StringUtils2.isEmpty(users) ? View.VISIBLE : View.GONE);
        }
        listView.postDelayed(() -> listView.onRefreshComplete(), 200);
    }

    @Override protected int getLayoutId() {
        return R.layout.fragment_meet_hobbies;
    }

    /**
     * Order matters: views must be found before initList uses them, the adapter must exist before
     * bindHobbies starts the first load whose callback notifies it, and hobbies is filled before
     * the listener that indexes it is registered.
     */
    @Override protected void lazyLoad() {
        findViews();
        initList();
        bindHobbies();
        initCheckListener();
    }

    /**
     * Page 1 replaces the list and later pages append. An empty later page sets page to -1, which
     * stops the last-item listener until a pull-down or a hobby change resets page to 1.
     */
    private void addUsers(List<UserListBean> list) {
        if (page == 1) {
            users.clear();
        } else {
            if (StringUtils2.isEmpty(list)) {
                page = -1;
            }
        }
        users.addAll(list);
        adapter.notifyDataSetChanged();
    }
}

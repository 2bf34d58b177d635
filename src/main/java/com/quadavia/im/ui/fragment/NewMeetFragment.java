/*
 * Builds the discovery tab, whose layout depends on the user's single status, read once into
 * isSingle when the activity is created. onActivityCreated reads that flag, sets up the title bar,
 * views, tab and pager listeners, and a one-page pager. It then applies the non-single layout
 * changes and registers with EventBus. The pager holds a random-photo page for single users and a
 * video page for everyone else. Clicks from the title bar, the feature row and the "more" popup
 * all land in onClick, since this fragment is passed to the popup as its listener. A
 * MessageEventHongdian count toggles the activities dot.
 */
package com.quadavia.im.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.bean.event.MessageEventHongdian;
import com.quadavia.im.helper.DialogHelper;
import com.quadavia.im.helper.FriendManager;
import com.quadavia.im.ui.MainActivity;
import com.quadavia.im.ui.account.FillBasicInfoActivity;
import com.quadavia.im.ui.base.EasyFragment;
import com.quadavia.im.ui.circle.CircleActivity;
import com.quadavia.im.ui.date.MyDateActivity;
import com.quadavia.im.ui.meet.ConditionSearchActivity;
import com.quadavia.im.ui.meet.HobbiesClassifyActivity;
import com.quadavia.im.ui.meet.MeetNonSingleClassifyActivity;
import com.quadavia.im.ui.meet.MeetSingleClassifyActivity;
import com.quadavia.im.ui.meet.NearbyClassifyActivity;
import com.quadavia.im.ui.meet.UserSearchActivity;
import com.quadavia.im.ui.meet.VideoListActivity;
import com.quadavia.im.ui.meet.fragment.VPPhotoRandomFragment;
import com.quadavia.im.ui.meet.fragment.VideoFragment;
import com.quadavia.im.ui.nearby.PublicNumberSearchActivity;
import com.quadavia.im.util.ClickThrottle;
import com.quadavia.im.view.MyViewPager;
import com.quadavia.im.view.MorePopupWindow;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class NewMeetFragment extends EasyFragment {
    private TextView titleLeftTv;
    private ImageView leftMenuImg;
    private ImageView rightMenuImg;
    private RadioGroup tabGroup;
    private RadioButton photoTab;
    private RadioButton videoTab;

    private TextView circleTv;
    private TextView nearbyTv;
    private TextView hobbiesTv;
    private TextView dateTv;
    private TextView matchmakerTv;
    private MyViewPager viewPager;
    /**
     * Created anew on each right-menu click. The popup item cases dismiss the most recently
     * created instance.
     */
    private MorePopupWindow morePopup;

    /**
     * Stays false until onActivityCreated reads the user. The tab listener, initPager,
     * setupSingleMode and the classify click all depend on it.
     */
    private boolean isSingle = false;
    private List<Fragment> fragments;
    private ImageView activitiesDot;

    private void initTitleBar() {
        findViewById(R.id.btn_back)
                .setVisibility(View.GONE);
        titleLeftTv = (TextView) findViewById(R.id.tv_title_left);
        titleLeftTv.setText(getString(R.string.app_name));
        // 显示左侧 icon
        Drawable leftDrawable = getResources().getDrawable(R.drawable.ic_main_zy);
        // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
        // minimum size first.
        leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
        titleLeftTv.setCompoundDrawables(leftDrawable, null, null, null);
        leftMenuImg = (ImageView) findViewById(R.id.iv_menu_left);

        leftMenuImg.setImageResource(R.drawable.search_near);
        // Both menu icons and the classify label route through this fragment's onClick.
        leftMenuImg.setOnClickListener(this);
        rightMenuImg = (ImageView) findViewById(R.id.iv_menu_right);
        rightMenuImg.setImageResource(R.drawable.ic_app_add);
        rightMenuImg.setOnClickListener(this);
        findViewById(R.id.tv_classify).setOnClickListener(this);
    }

    private void bindTabListeners() {
        // The photo tab always shows page 0. For single users the video tab opens a separate list
        // screen and snaps the selection back to photo and page 0.
        tabGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rdo_photo) {
                viewPager.setCurrentItem(0);
            }
            if (checkedId == R.id.rdo_video) {
                if (isSingle) {
                    startActivity(new Intent(getActivity(), VideoListActivity.class));

                    photoTab.setChecked(true);
                    viewPager.setCurrentItem(0);
                } else {
                    viewPager.setCurrentItem(1);
                }
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the radio buttons in step with the page when the page changes without a
                // tab tap.
                if (position == 0) {
                    photoTab.setChecked(true);
                } else if (position == 1) {
                    videoTab.setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        circleTv.setOnClickListener(this);
        nearbyTv.setOnClickListener(this);
        hobbiesTv.setOnClickListener(this);
        dateTv.setOnClickListener(this);
        // For non-single users, setupSingleMode later replaces this matchmaker listener with a
        // confirm dialog.
        matchmakerTv.setOnClickListener(this);
    }

    private void setupSingleMode() {
        // Returns at once for single users. Everything below applies only to non-single users,
        // despite the method's name.
        if (isSingle) return;

        tabGroup.setBackgroundColor(getActivity().getResources().getColor(R.color.zy_pink_non_single));
        matchmakerTv.setText("单身");
        // The row becomes a prompt to change the user's status to single. Confirming opens the
        // basic-info editor, not for a result.
        matchmakerTv.setOnClickListener(v -> {
            DialogHelper.showConfirmDialog(getActivity(), getString(R.string.dialog_tittle_tips), "是否修改为单身", view -> {
                Intent infoIntent = new Intent(getActivity(), FillBasicInfoActivity.class);
                infoIntent.putExtra("isRegister", false);
                startActivity(infoIntent);
            });
        });
        // photoTab takes the video label and videoTab is hidden below, matching the VideoFragment
        // page that non-single users get.
        photoTab.setText("视频");
        videoTab.setText("相册");

        // The spacers centre the remaining tab. Date is hidden, and nearby, hobbies and matchmaker
        // are forced visible.
        findViewById(R.id.space_left).setVisibility(View.VISIBLE);
        findViewById(R.id.space_right).setVisibility(View.VISIBLE);
        videoTab.setVisibility(View.GONE);
        dateTv.setVisibility(View.GONE);
        nearbyTv.setVisibility(View.VISIBLE);
        hobbiesTv.setVisibility(View.VISIBLE);
        matchmakerTv.setVisibility(View.VISIBLE);
    }

    private void initViews() {
        tabGroup = (RadioGroup) findViewById(R.id.rdoGroup);
        photoTab = (RadioButton) findViewById(R.id.rdo_photo);
        videoTab = (RadioButton) findViewById(R.id.rdo_video);
        viewPager = (MyViewPager) findViewById(R.id.view_pager);
        circleTv = (TextView) findViewById(R.id.tv_circle);
        nearbyTv = (TextView) findViewById(R.id.tv_nearby);
        dateTv = (TextView) findViewById(R.id.tv_date);
        hobbiesTv = (TextView) findViewById(R.id.tv_hobbies);
        matchmakerTv = (TextView) findViewById(R.id.tv_matchmaker);
        activitiesDot = (ImageView) findViewById(R.id.iv_dot_activities);

        viewPager.setScanScroll(false);
    }

    /**
     * Builds a one-fragment list. getItem returns these same instances rather than creating new
     * ones.
     */
    private void initPager() {
        fragments = new ArrayList<>();
        if (isSingle) {
            fragments.add(new VPPhotoRandomFragment());
        } else {
            fragments.add(new VideoFragment());
        }
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                super.destroyItem(container, position, object);
            }

            public int getCount() {
                return fragments.size();
            }

            public Fragment getItem(int paramInt) {
                return fragments.get(paramInt);
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                return "";
            }
        });

        // With one page, this keeps it alive (limit 1).
        viewPager.setOffscreenPageLimit(fragments.size());
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first. Throttled repeats are then dropped before any screen opens.
        super.onClick(v);
        if (ClickThrottle.isDuplicateCall()) return;

        switch (v.getId()) {
            case R.id.tv_circle:
                Intent circleIntent = new Intent(getActivity(), CircleActivity.class);
                startActivity(circleIntent);
                break;
            case R.id.tv_nearby:
                Intent nearbyIntent = new Intent(getActivity(), NearbyClassifyActivity.class);
                startActivity(nearbyIntent);
                break;
            case R.id.tv_hobbies:
                startActivity(new Intent(getActivity(), HobbiesClassifyActivity.class));
                break;
            case R.id.tv_date:
                Intent dateIntent = new Intent(getActivity(), MyDateActivity.class);
                startActivity(dateIntent);
                break;
            case R.id.tv_matchmaker:
                // Opens a chat from the current user to the fixed id "14000", the same id
                // MeFragment checks on employee records.
                FriendManager.getInstance().openChat(coreManager.getCurrentUser().getUserId(), "14000");
                break;
            case R.id.tv_classify:
                // The discovery hub of the user's status, on its first page: 相亲 for singles,
                // the groups for everyone else.
                Intent classifyIntent = new Intent(getActivity(), isSingle ? MeetSingleClassifyActivity.class
                        : MeetNonSingleClassifyActivity.class);
                classifyIntent.putExtra("index", 0);
                startActivity(classifyIntent);
                break;
            case R.id.iv_menu_left:
                startActivity(new Intent(getActivity(), ConditionSearchActivity.class));
                break;
            case R.id.iv_menu_right:
                // measure(0, 0) gives the popup content its natural width before it is shown.
                morePopup = new MorePopupWindow(getActivity(), this, coreManager);
                morePopup.getContentView().measure(0, 0);
                int w = morePopup.getContentView().getMeasuredWidth();
                // Shifts the popup left so that its right edge sits 40px past the button's centre.
                // Example: width 400 and button 100 give an offset of -(400 - 50 - 40) = -310, so
                // the right edge lands at 90px, 40px past the centre at 50.
                morePopup.showAsDropDown(v, -(w - v.getWidth() / 2 - 40), 0);
                break;
            // Popup items close the popup first, then act.
            case R.id.scanning:
                morePopup.dismiss();
                MainActivity.startScan(getActivity());
                break;
            case R.id.create_group:
                morePopup.dismiss();
                FriendManager.getInstance().createGroupChat(getActivity());
                break;
            case R.id.add_friends:
                morePopup.dismiss();
                startActivity(new Intent(getActivity(), UserSearchActivity.class));
                break;
            case R.id.search_public_number:
                morePopup.dismiss();
                PublicNumberSearchActivity.start(requireContext());
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_meet_single_new;
    }

    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean isCreate) {
        // isSingle must be read first, because the pager, the tab listeners and setupSingleMode
        // all branch on it. setupSingleMode runs after bindTabListeners so that its matchmaker
        // listener wins.
        isSingle = coreManager.getCurrentUser().isSingle();

        initTitleBar();
        initViews();
        bindTabListeners();
        initPager();
        setupSingleMode();
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onHongdianEvent(MessageEventHongdian event) {
        // A positive count shows the activities dot. Zero or less hides it and keeps its space.
        int number = event.number;
        activitiesDot.setVisibility(number > 0 ? View.VISIBLE : View.INVISIBLE);
    }

}

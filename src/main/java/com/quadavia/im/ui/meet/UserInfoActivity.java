/*
 * Shows one user's profile screen: a square photo banner, the name and badges, like, follow and
 * friend buttons, four tabbed pages and a popup menu of friend actions. onCreate finds the views
 * and then either binds the signed-in user straight from memory or fetches the other user from the
 * server, syncs the local friend records and then binds. Binding starts the photo request and
 * builds the tab pages once the pinned tab bar has a measured height. The user field is the shared
 * state: clicks, server callbacks and EventBus events all change it in place and then refresh the
 * matching views. The activity registers with EventBus in onCreate and unregisters in onDestroy,
 * and the banner autoplays only between onStart and onStop.
 */
package com.quadavia.im.ui.meet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;
import com.quadavia.im.MyApplication;
import com.quadavia.im.R;
import com.quadavia.im.bean.contact.AttentionUser;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.bean.event.EventNewFriend;
import com.quadavia.im.bean.event.EventOthers;
import com.quadavia.im.bean.event.EventSocialAction;
import com.quadavia.im.bean.me.MyPhotoBean;
import com.quadavia.im.bean.me.User;
import com.quadavia.im.broadcast.FriendBroadcast;
import com.quadavia.im.broadcast.MessageBroadcast;
import com.quadavia.im.db.dao.FriendDao;
import com.quadavia.im.db.dao.UserCache;
import com.quadavia.im.helper.UserStatusDialog;
import com.quadavia.im.helper.DialogHelper;
import com.quadavia.im.helper.FriendStatusHelper;
import com.quadavia.im.helper.FriendManager;
import com.quadavia.im.helper.MessageSender;
import com.quadavia.im.ui.account.auth.AuthActivity;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.ui.circle.ActionPopupWindow;
import com.quadavia.im.ui.contacts.MyLikeActivity;
import com.quadavia.im.ui.date.VideoMatchmakerActivity;
import com.quadavia.im.ui.me.InviteActivity;
import com.quadavia.im.ui.me.coin.MyZYCoinActivity;
import com.quadavia.im.ui.meet.fragment.userInfo.UserCircleFragment;
import com.quadavia.im.ui.meet.fragment.userInfo.UserInfoFragment;
import com.quadavia.im.ui.meet.fragment.userInfo.UserPhotoFragment;
import com.quadavia.im.ui.meet.fragment.userInfo.UserVideoFragment;
import com.quadavia.im.ui.tool.MultiImagePreviewActivity;
import com.quadavia.im.ui.tool.WebViewActivity;
import com.quadavia.im.util.PreferenceUtil;
import com.quadavia.im.util.DrawableUtils;
import com.quadavia.im.util.ScreenUtils;
import com.quadavia.im.util.SkinManager;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.util.ClickThrottle;
import com.quadavia.im.util.Constants;
import com.quadavia.im.util.StatusBarUtil;
import com.quadavia.im.view.MergerStatus;
import com.quadavia.im.view.WrapContentHeightViewPager;
import com.quadavia.im.view.MessageDialog2;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.callback.ListCallback;
import network.http.okhttp.client.result.ApiResult;
import network.http.okhttp.client.result.ApiResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key, written by start and read back in initData.
     */
    private static final String KEY_USERID = "userId";

    /**
     * Opens a profile for the given id. initData later compares this id with the signed-in account
     * to choose between binding from memory and fetching from the server.
     */
    public static void start(Context context, String userId) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra(KEY_USERID, userId);
        context.startActivity(intent);
    }

    /**
     * Popup of friend actions. Its item clicks reach onClick because this activity is passed as
     * its click listener, and updateMenuItems shows or hides its rows.
     */
    private ActionPopupWindow popupMenu;
    /**
     * Dimming overlay that is visible only while the popup is open.
     */
    private View popupBg;
    /**
     * Profile being shown. It stays null until initData binds the own account or the server
     * response arrives, and clicks and events then change it in place.
     */
    private User user;
    private String userId;
    /**
     * Sends the like, follow, unfollow and recommend requests. It is created once, in initData.
     */
    private MessageSender friendActionHelper;

    private MergerStatus mergerStatus;
    private ImageView btnBack;
    private TextView tvTitleCenter;
    private ImageView ivMenuRight;

    private NestedScrollView scrollView;
    private WrapContentHeightViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Second tab bar pinned under the title bar. It shows only after the inline tabLayout scrolls
     * up to it, and both bars drive the same pager.
     */
    private TabLayout tabLayoutSuspend;
    private View dividerTabLayoutSuspend;
    private List<Fragment> fragments;
    /**
     * Titles are looked up by page position, so their order and count must match the fragments
     * list built in setupViewPager.
     */
    private String[] tabTitles = {"个人信息", "相册", "视频", "动态"};
    private Banner banner;
    /**
     * Holds the avatar first, then up to four photo URLs. The whole list is handed to the image
     * preview.
     */
    private ArrayList<String> bannerImages;
    /**
     * Last selected banner page, so a tap opens the preview at the image currently shown.
     */
    private int bannerPosition = 0;
    private TextView tvBannerIndicator;

    private ImageView ivGender;
    private TextView tvNickname;
    private TextView tvRemarkName;
    private ImageView ivAuth;
    private TextView tvUserId;
    private TextView tvLikeCount;
    private LinearLayout lyButtons;
    private View dividerLyButtons;
    private ImageView btnAddFriends;
    private ImageView btnFollow;

    /**
     * Top of the inline tab bar inside the scroll content. It is refreshed on every layout pass
     * and used as the scroll target when a tab is tapped.
     */
    private int tabLayoutTop;
    /**
     * Coin tips dialog, kept in a field so its own confirm button can dismiss it.
     */
    private Dialog dialog;
    private boolean isFirstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meet_userinfo);
        // Order matters: initViews must find the views before initData can bind them, and
        // registerListeners attaches click listeners to views found there.
        initTitleBar();
        initViews();
        initData();
        registerListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in registerListeners, so events stop reaching a finished
        // screen.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // banner is null until initViews runs, hence the check. Autoplay runs only while the
        // screen is visible.
        if (banner != null) {
            banner.startAutoPlay();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (banner != null) {
            banner.stopAutoPlay();
        }
    }

    private void initTitleBar() {
        // The layout supplies its own title bar, so the standard action bar is hidden.
        getSupportActionBar().hide();
        mergerStatus = (MergerStatus) findViewById(R.id.mergerStatus);
        btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> finish());
        tvTitleCenter = (TextView) findViewById(R.id.tv_title_center);
        tvTitleCenter.setText("个人资料");
        ivMenuRight = (ImageView) findViewById(R.id.iv_menu_right);
        ivMenuRight.setImageDrawable(getResources().getDrawable(R.drawable.ic_meet_userinfo_menu));
        // The menu icon opens the popup anchored to itself and shows the overlay. The dismiss
        // listener set in initPopupMenu hides the overlay again.
        ivMenuRight.setOnClickListener(v -> {
            popupMenu.showAsMenu(ivMenuRight);
            popupBg.setVisibility(View.VISIBLE);
        });
    }

    private void initData() {
        // user is still null on the first call, so the id is read and the sender is built here.
        if (user == null) {
            userId = getIntent().getStringExtra(KEY_USERID);
            friendActionHelper = new MessageSender(mContext, coreManager);
        }
        // The own account is bound from memory with no request. Any other id goes through
        // loadUserInfo, which binds once the response arrives.
        if (TextUtils.equals(userId, coreManager.getSelf().getUserId())) {
            user = coreManager.getSelf();
            bindUserData();
        } else {
            loadUserInfo();
        }
    }

    private void registerListeners() {
        // Undone in onDestroy. The subscribers below compare event ids against userId, which
        // initData has already set.
        EventBus.getDefault().register(this);
        tvLikeCount.setOnClickListener(this);
        btnAddFriends.setOnClickListener(this);
        btnFollow.setOnClickListener(this);
    }

    private void initViews() {
        scrollView = (NestedScrollView) findViewById(R.id.nestedScrollView);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (WrapContentHeightViewPager) findViewById(R.id.viewpager);
        tabLayoutSuspend = (TabLayout) findViewById(R.id.tabLayout_suspend);
        dividerTabLayoutSuspend = findViewById(R.id.divider_tabLayout_suspend);
        banner = (Banner) findViewById(R.id.banner);
        tvBannerIndicator = (TextView) findViewById(R.id.tv_banner_indicator);
        ivGender = (ImageView) findViewById(R.id.iv_gender);
        tvNickname = (TextView) findViewById(R.id.tv_nickname);
        tvRemarkName = (TextView) findViewById(R.id.tv_remark_name);
        ivAuth = (ImageView) findViewById(R.id.iv_auth);
        tvUserId = (TextView) findViewById(R.id.tv_userId);
        tvLikeCount = (TextView) findViewById(R.id.tv_like_count);
        lyButtons = (LinearLayout) findViewById(R.id.ly_btn);
        dividerLyButtons = findViewById(R.id.divider_ly_btn);
        btnAddFriends = (ImageView) findViewById(R.id.btn_add_friends);
        btnFollow = (ImageView) findViewById(R.id.btn_follow);
        popupBg = findViewById(R.id.pop_window_bg);

        WindowManager windowManager = getWindowManager();
        // The banner height is set to the display width, which makes the banner square. The params
        // object is changed in place before the first layout pass, so the new height applies at
        // that pass.
        FrameLayout.LayoutParams llp = (FrameLayout.LayoutParams) banner.getLayoutParams();
        llp.height = windowManager.getDefaultDisplay().getWidth();

        // The scroll listener is set before any data loads, so the title bar starts fully
        // transparent.
        setupScrollListener();
        initPopupMenu();

    }

    private void initPopupMenu() {
        // Passing this as the listener routes every popup item click to onClick.
        popupMenu = new ActionPopupWindow(this, R.layout.popu_user_info, this);
        popupMenu.setOnDismissListener(() -> popupBg.setVisibility(View.GONE));
    }

    /**
     * Builds the four tab pages, each with its position and minimum height. The info and video
     * pages receive the whole User, while the photo and circle pages receive only the id.
     */
    private void setupViewPager(int fragmentMinHeight) {
        Bundle args1 = new Bundle();
        args1.putInt("position", 0);
        args1.putInt("fragmentMinHeight", fragmentMinHeight);
        args1.putSerializable("user", user);
        Fragment fragment1 = new UserInfoFragment();
        fragment1.setArguments(args1);

        Bundle args2 = new Bundle();
        args2.putInt("position", 1);
        args2.putInt("fragmentMinHeight", fragmentMinHeight);
        args2.putString("userId", user.getUserId());
        Fragment fragment2 = new UserPhotoFragment();
        fragment2.setArguments(args2);

        Bundle args3 = new Bundle();
        args3.putInt("position", 2);
        args3.putInt("fragmentMinHeight", fragmentMinHeight);
        args3.putSerializable("user", user);
        Fragment fragment3 = new UserVideoFragment();
        fragment3.setArguments(args3);

        Bundle args4 = new Bundle();
        args4.putInt("position", 3);
        args4.putInt("fragmentMinHeight", fragmentMinHeight);
        args4.putString("userId", user.getUserId());
        Fragment fragment4 = new UserCircleFragment();
        fragment4.setArguments(args4);

        fragments = new ArrayList<Fragment>();
        fragments.add(fragment1);
        fragments.add(fragment2);
        fragments.add(fragment3);
        fragments.add(fragment4);
        // The adapter hands out the prebuilt fragments list instead of creating pages in getItem.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                super.destroyItem(container, position, object);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            @Nullable
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }
        });

        // Calls resetHeight on each selection so the wrap-content pager resizes to the newly shown
        // page.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                viewPager.resetHeight(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // The limit equals the page count (4), which keeps every page alive, so switching tabs
        // does not recreate them.
        viewPager.setOffscreenPageLimit(fragments.size());
        // Both bars are bound to the same pager, so a selection in one shows in the other.
        tabLayout.setupWithViewPager(viewPager);
        tabLayoutSuspend.setupWithViewPager(viewPager);
        bindTabClicks();
        // Posted so the first page and its height are applied after the pager has been laid out.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(0);
                viewPager.resetHeight(0);
            }
        });
    }

    private void dismissPopup() {
        // Popup items call this before they act, so the overlay goes away together with the popup.
        popupMenu.dismiss();
        popupBg.setVisibility(View.GONE);
    }

    private void bindUserData() {
        // Stops binding when the response arrives after the context is gone.
        if (mContext == null) {
            return;
        }
        // The like control is hidden (INVISIBLE keeps its space) in any of these cases: both users
        // have the same sex, either user is not single, or the viewer's own id is a public id.
        if (coreManager.getSelf().getSex() == user.getSex() || !coreManager.getSelf().isSingle() || !user.isSingle() ||
                Friend.isZYPublicId(coreManager.getSelf().getUserId())) {
            tvLikeCount.setVisibility(View.INVISIBLE);
        }

        // When the status check returns true, the whole screen is replaced by another layout and
        // nothing else is bound.
        if (new UserStatusDialog(this).checkUserStatus(user, false)) {
            setContentView(R.layout.layout_pullrefresh_list_os);
            return;
        }

        // The photo request starts before the tab pages. The avatar is passed so it leads the
        // banner.
        loadPhotos(user.getAvatarUrl());

        // The tab pages are created from here, after user is set, because setupViewPager reads it.
        setupScrollLayout();

        // Sex value 1 picks one gender icon; any other value, including an unset one, picks the
        // other.
        if (1 == user.getSex()) {
            ivGender.setImageResource(R.drawable.ic_meet_user_info_mr);
        } else {
            ivGender.setImageResource(R.drawable.ic_meet_user_info_ms);
        }
        // The badge is chosen in this order: staff ids and public ids both get the staff tag,
        // ahead of the id-card audit badge. A user with none of these has no badge.
        if (Friend.isZYStaff(user.getUserId())) {
            ivAuth.setVisibility(View.VISIBLE);
            ivAuth.setImageResource(R.drawable.ic_tag_staff);
        } else if (Friend.isZYPublicId(user.getUserId())) {
            ivAuth.setVisibility(View.VISIBLE);
            ivAuth.setImageResource(R.drawable.ic_tag_staff);
        } else if (user.isIdcardAudit()) {
            ivAuth.setVisibility(View.VISIBLE);
            ivAuth.setImageResource(R.drawable.ic_meet_auth);
        } else {
            ivAuth.setVisibility(View.GONE);
        }
        tvNickname.setText(user.getNickName());
        updateRemarkName();
        tvTitleCenter.setText(user.getNickName());
        tvUserId.setText("真约号：" + user.getUserId());
        updateLikeView();
        updateFollowButton();
        updateMenuItems();
        // On the own profile the menu and action buttons are hidden and disabled, so no action can
        // target oneself.
        if (user.getUserId().equals(coreManager.getSelf().getUserId())) {
            ivMenuRight.setVisibility(View.GONE);
            lyButtons.setVisibility(View.GONE);
            dividerLyButtons.setVisibility(View.GONE);
            btnAddFriends.setEnabled(false);
            btnFollow.setEnabled(false);
            tvLikeCount.setEnabled(false);
        }

        // Public ids also lose the menu icon and the gender icon, even though updateMenuItems has
        // already run.
        if (Friend.isZYPublicId(user.getUserId())) {
            ivMenuRight.setVisibility(View.GONE);
            ivGender.setVisibility(View.GONE);
        }
    }

    private void setupScrollLayout() {
        mergerStatus.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mergerStatus.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        // Runs once after the first layout. It removes itself, then builds the pager only if the
        // measured-height path below has not already built it.
        tabLayoutSuspend.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                tabLayoutSuspend.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (viewPager.getAdapter() == null) {
                    setupViewPager(getFragmentMinHeight());
                }
            }
        });
        // This listener stays attached, so tabLayoutTop follows later layout changes, such as a
        // page changing its height.
        tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(() -> tabLayoutTop = tabLayout.getTop());
        // Minimum height passed to each tab page: screen height minus the title bar, the pinned
        // tab bar and one divider, plus the status bar. For example 1920 - 144 - 120 - 1 + 72 =
        // 1727 px. It uses whatever view heights are measured at the moment this runs.
        // Before the first layout pass the heights are still zero, so the pages are set up from
        // the layout listener above instead.
        if (tabLayoutSuspend.getHeight() > 0) {
            setupViewPager(getFragmentMinHeight());
        }
    }

    private int getFragmentMinHeight() {
        return ScreenUtils.getScreenHeight(mContext) - mergerStatus.getHeight() - tabLayoutSuspend.getHeight() - getResources().getDimensionPixelOffset(R.dimen.divider_line_height) + StatusBarUtil.getStatusBarHeight(this);
    }

    /**
     * Fetches the other user's profile. A resultCode of 1 is success; the local friend data is
     * synced before binding so the stored remark and nickname match the server. Any other code
     * shows the server message, or a fallback string when that message is empty.
     */
    private void loadUserInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("userId", userId);
        params.put("myself", "0");
        HttpClient.get().url(coreManager.getConfig().userGetUrl).params(params).build()
                .execute(new JsonCallback<User>(User.class) {
                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtils.showNetError(mContext);
                    }

                    @Override
                    public void onResponse(ApiResponse<User> response) {
                        if (response.getResultCode() == 1) {
                            // user is replaced by the server copy here, so every later handler
                            // works on this object.
                            user = response.getData();
                            syncFriendInfo();
                            bindUserData();
                        } else {
                            if (TextUtils.isEmpty(response.getResultMsg())) {
                                ToastUtils.showToast(mContext, R.string.data_exception);
                            } else {
                                ToastUtils.showToast(mContext, response.getResultMsg());
                            }
                        }
                    }
                });
    }

    /**
     * Sends the same token, id and flag parameters as loadUserInfo, but to the photo list URL. It
     * reads the userId field, so it works for the own profile too, where no request for the user
     * was made.
     */
    private void loadPhotos(final String avatarUrl) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getSelfStatus().accessToken);
        params.put("userId", userId);
        params.put("myself", "0");
        HttpClient.get().url(coreManager.getConfig().userPhotoListUrl).params(params).build()
                .execute(new ListCallback<MyPhotoBean>(MyPhotoBean.class) {
                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtils.showNetError(mContext);
                    }

                    @Override
                    public void onResponse(ApiResult<MyPhotoBean> result) {
                        if (result.getResultCode() == 1) {
                            onPhotosLoaded(result.getData(), avatarUrl);
                        } else {
                            if (TextUtils.isEmpty(result.getResultMsg())) {
                                ToastUtils.showToast(mContext, R.string.data_exception);
                            } else {
                                ToastUtils.showToast(mContext, result.getResultMsg());
                            }
                        }
                    }
                });
    }

    /**
     * The avatar always comes first, followed by at most four photos. With seven photos, length is
     * 4 and the banner holds 5 images. An empty list leaves only the avatar, which shows as 1/1.
     */
    private void onPhotosLoaded(List<MyPhotoBean> photoList, String avatarUrl) {
        bannerImages = new ArrayList<>();
        bannerImages.add(avatarUrl);
        final int max = 4;
        int length = photoList.size() > max ? max : photoList.size();
        for (int i = 0; i < length; i++) {
            bannerImages.add(photoList.get(i).getUrl());
        }
        startBanner();
    }

    private void startBanner() {
        // The indicator starts at the first image and is updated per page below. Positions are
        // zero-based, so 1 is added for display.
        tvBannerIndicator.setText("1/" + bannerImages.size());

        banner.setBannerStyle(0);//设置banner指示器
        banner.setImageLoader(new GlideImageLoader());
        banner.setImages(bannerImages);
        // Advances to the next image every 3000 ms while autoplay runs.
        banner.setDelayTime(3000);
        banner.start();

        banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                bannerPosition = position;
                tvBannerIndicator.setText((position + 1) + "/" + bannerImages.size());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Loads each banner image with Glide and makes every image open the full-screen preview.
     */
    public class GlideImageLoader extends ImageLoader {

        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            // Skips loading once the activity is destroyed, because Glide rejects loads bound to a
            // destroyed activity.
            if (mContext == null || isDestroyed()) {
                return;
            }
            Glide.with(context)
                    .load(path)
                    .into(imageView);
            // Each image opens the preview with the full list, starting at bannerPosition rather
            // than at the index of the tapped view.
            imageView.setOnClickListener(v -> {
                Intent intent = new Intent(mContext, MultiImagePreviewActivity.class);
                intent.putExtra("images", bannerImages);
                intent.putExtra("position", bannerPosition);
                intent.putExtra("change_selected", false);
                mContext.startActivity(intent);
            });
        }

        @Override
        public ImageView createImageView(Context context) {
            ImageView imageView = new ImageView(context);
            return imageView;
        }
    }

    private void setupScrollListener() {
        // The title bar fades in as the page scrolls, using the RGB parts of the skin's primary
        // colour. It starts fully transparent, with the pinned tab bar hidden.
        final int color = SkinManager.get(mContext).getPrimaryColor();
        final int red = Color.red(color);
        final int green = Color.green(color);
        final int blue = Color.blue(color);
        mergerStatus.setBackgroundColor(Color.argb(0, red, green, blue));
        btnBack.setImageResource(R.drawable.ic_title_back_arrow);
        tvTitleCenter.setTextColor(Color.argb(0, 255, 255, 255));
        tabLayoutSuspend.setVisibility(View.INVISIBLE);
        dividerTabLayoutSuspend.setVisibility(View.INVISIBLE);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                int alpha;
                // Alpha grows by one step for every three pixels scrolled: scrollY 300 gives 100,
                // and 765 gives 255. Any value above 765, or a negative one, uses 255.
                if (scrollY >= 0 && scrollY <= 765) {
                    alpha = scrollY / 3;
                } else {
                    alpha = 255;
                }
                mergerStatus.setBackgroundColor(Color.argb(alpha, red, green, blue));
                tvTitleCenter.setTextColor(Color.argb(alpha, 255, 255, 255));
                int[] TopLocation = new int[2];
                int[] SuspendLocation = new int[2];
                // Compares the on-screen y of both bars. Once the inline bar reaches or passes the
                // pinned one, the pinned bar and its divider appear and the pager is told its
                // parent has scrolled to the bottom.
                tabLayout.getLocationOnScreen(TopLocation);
                tabLayoutSuspend.getLocationOnScreen(SuspendLocation);
                tabLayoutSuspend.setVisibility(TopLocation[1] <= SuspendLocation[1] ? View.VISIBLE : View.INVISIBLE);
                dividerTabLayoutSuspend.setVisibility(TopLocation[1] <= SuspendLocation[1] ? View.VISIBLE : View.INVISIBLE);
                viewPager.setParentScrollToBottom(TopLocation[1] <= SuspendLocation[1]);
            }
        });
    }

    /**
     * Every tab view of the inline bar gets a click listener that scrolls the content to
     * tabLayoutTop. The pinned bar's tabs do not get this listener.
     */
    private void bindTabClicks() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View tabView = tab.view;
            if (tabView != null) {
                tabView.setOnClickListener(v -> scrollToTop());
            }
        }
    }

    private void scrollToTop() {
        scrollView.smoothScrollTo(0, tabLayoutTop);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before any branch runs, and that includes popup items.
        if (ClickThrottle.isDuplicateCall()) {
            return;
        }
        switch (v.getId()) {
            // Popup items dismiss the popup first; the later cases are buttons on the page itself.
            case R.id.tv_recommend:
                dismissPopup();
                friendActionHelper.showRecommendPopup(user.getNickName(), userId, ivMenuRight, null);
                break;
            case R.id.tv_remark:
                dismissPopup();
                // The callback writes the new remark into user.getFriends() and refreshes the
                // remark label.
                FriendManager.getInstance().changeRemarkName(userId, mContext, (remark) -> {
                    user.getFriends().setRemarkName(remark);
                    updateRemarkName();
                });
                break;
            case R.id.tv_matchmaker:
                dismissPopup();
                MatchmakerActivity.start(mContext, user.getNickName(), userId);
                break;
            case R.id.tv_report:
                dismissPopup();
                FriendManager.getInstance().reportUser(userId, mContext);
                break;
            case R.id.tv_black:
                dismissPopup();
                onBlacklistClick();
                break;
            case R.id.tv_delete:
                dismissPopup();
                FriendManager.getInstance().confirmDeleteFriend(userId, mContext);
                break;
            // Reachable only while the call row is visible, which updateMenuItems limits to a
            // viewer with a public id. It opens the dialer with the number filled in; it does not
            // place the call.
            case R.id.tv_call:
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + user.getTelephone());
                intent.setData(data);
                startActivity(intent);
                break;
            case R.id.tv_like_count:
                onLikeClick();
                break;
            case R.id.btn_add_friends:
                onFriendButtonClick();
                break;

            case R.id.btn_follow:
                onFollowClick();
                break;
            default:
                break;
        }
    }

    /**
     * If the user is already liked, this opens the liked list instead of liking again. On success
     * the flag and count are updated before the event goes out, so onSocialActionEvent finds the
     * flag already set and does not add a second count.
     */
    private void onLikeClick() {
        if (user == null) {
            return;
        }
        if (user.isHas_thumbs_up()) {
            startActivity(new Intent(mContext, MyLikeActivity.class));
        } else {
            friendActionHelper.postLike(userId, new MessageSender.SendCallback() {
                @Override
                public void onSuccess() {
                    user.setHas_thumbs_up(true);
                    int count = user.getTotal_thumbs_up();
                    user.setTotal_thumbs_up(count + 1);
                    updateLikeView();
                    ToastUtils.showToast(mContext, "已发送喜欢");
                    // Type 1 is the like case in onSocialActionEvent, so other screens showing
                    // this user update too.
                    EventBus.getDefault().post(new EventSocialAction(user.getUserId(), 1));
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    /**
     * The icon and text follow the liked flag. The unliked text picks its pronoun by sex value 1.
     */
    private void updateLikeView() {
        if (user.isHas_thumbs_up()) {
            DrawableUtils.setCompoundDrawable(mContext, tvLikeCount, R.drawable.ic_meet_userinfo_liked);
            tvLikeCount.setText("已喜欢");
        } else {
            DrawableUtils.setCompoundDrawable(mContext, tvLikeCount, R.drawable.ic_meet_userinfo_like);
            tvLikeCount.setText("喜欢" + (user.getSex() == 1 ? "他" : "她"));
        }
    }

    /**
     * The remark label shows only when there is a friend relation and its remark name is
     * non-empty.
     */
    private void updateRemarkName() {
        if (user.getFriends() == null) {
            tvRemarkName.setVisibility(View.GONE);
        } else {
            String remarkName = user.getFriends().getRemarkName();
            if (!TextUtils.isEmpty(remarkName)) {
                tvRemarkName.setText("(备注：" + remarkName + ")");
                tvRemarkName.setVisibility(View.VISIBLE);
            } else {
                tvRemarkName.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Uses the negation of the test in onFollowClick. When both users are single and of opposite
     * sex, the button shows the service icon and opens chat or matchmaking; otherwise it shows the
     * follow state.
     */
    private void updateFollowButton() {
        if (!(user.isSingle() && coreManager.getSelf().isSingle()) || user.getSex() == coreManager.getSelf().getSex()) {
            if (user.isHas_concerned()) {
                btnFollow.setImageResource(R.drawable.ic_meet_userinfo_followed);
            } else {
                btnFollow.setImageResource(R.drawable.ic_meet_userinfo_follow);
            }
        } else {
            btnFollow.setImageResource(R.drawable.ic_meet_userinfo_service);
        }
    }

    private void onFollowClick() {
        // For single users of opposite sex, only a viewer with id-card audit may go on to chat or
        // matchmaking. Any other viewer gets a dialog leading to AuthActivity.
        if (user.isSingle() && coreManager.getSelf().isSingle() && user.getSex() != coreManager.getSelf().getSex()) {
            if (coreManager.getSelf().isIdcardAudit()) {
                openChatIfFriend();
            } else {
                DialogHelper.showTripleTextDialog((Activity) mContext, mContext.getString(R.string.dialog_tittle_tips), "你还没认证，不能使用约见功能", "去认证", v -> {
                    mContext.startActivity(new Intent(mContext, AuthActivity.class));
                });
            }
        } else if (user.isHas_concerned()) {
            // The local flag and icon change only in onSuccess. A failure leaves the button as it
            // was.
            friendActionHelper.postCancelFollow(userId, new MessageSender.SendCallback() {
                @Override
                public void onSuccess() {
                    user.setHas_concerned(false);
                    updateFollowButton();
                    ToastUtils.showToast(mContext, "取消关注成功");
                }

                @Override
                public void onFailure() {

                }
            });
        } else {
            friendActionHelper.postFollow(userId, new MessageSender.SendCallback() {
                @Override
                public void onSuccess() {
                    user.setHas_concerned(true);
                    updateFollowButton();
                    ToastUtils.showToast(mContext, "关注成功");
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    /**
     * The friendship mode drives the add-friend icon and the popup rows. Mode 2 shows remark and
     * delete; -1 shows remark only and turns the blacklist item into removal; any other value
     * hides both rows.
     */
    private void updateMenuItems() {
        LinearLayout lyAction1 = (LinearLayout) popupMenu.getContentView().findViewById(R.id.ly_action_remark);
        LinearLayout lyAction2 = (LinearLayout) popupMenu.getContentView().findViewById(R.id.ly_action_delete);
        LinearLayout lyAction3 = (LinearLayout) popupMenu.getContentView().findViewById(R.id.ly_action_call);
        TextView tvBlack = (TextView) popupMenu.getContentView().findViewById(R.id.tv_black);
        if (user.getFriend_ship_mode() == 2) {
            btnAddFriends.setImageResource(R.drawable.ic_meet_userinfo_contact);
            lyAction1.setVisibility(View.VISIBLE);
            lyAction2.setVisibility(View.VISIBLE);
            tvBlack.setText("加入黑名单");
        } else if (user.getFriend_ship_mode() == -1) {
            btnAddFriends.setImageResource(R.drawable.ic_meet_userinfo_remove_black);
            lyAction1.setVisibility(View.VISIBLE);
            lyAction2.setVisibility(View.GONE);
            tvBlack.setText("移除黑名单");
        } else {
            btnAddFriends.setImageResource(R.drawable.ic_meet_userinfo_contact);
            lyAction1.setVisibility(View.GONE);
            lyAction2.setVisibility(View.GONE);
            tvBlack.setText("加入黑名单");
        }

        // The call row, filled with the user's name and phone number, appears only when the
        // viewer's own id is a public id.
        if (Friend.isZYPublicId(coreManager.getSelf().getUserId())) {
            lyAction3.setVisibility(View.VISIBLE);
            ((TextView) popupMenu.getContentView().findViewById(R.id.tv_name)).setText(user.getName());
            ((TextView) popupMenu.getContentView().findViewById(R.id.tv_call)).setText(user.getTelephone());
        } else {
            lyAction3.setVisibility(View.GONE);
        }


    }

    /**
     * Mode -1 means the user is blacklisted, so the item removes them. Otherwise it adds them,
     * passing the whole user.
     */
    private void onBlacklistClick() {
        if (user.getFriend_ship_mode() == -1) {
            FriendManager.getInstance().confirmRemoveBlacklist(mContext, userId);
        } else {
            FriendManager.getInstance().confirmAddBlacklist(mContext, user);
        }
    }

    /**
     * Mode 2 makes sure the local friend record exists, then closes the screen. Mode -1 offers
     * removal from the blacklist. Otherwise the coin tips dialog shows until it has been confirmed
     * once, and later taps go straight to verification.
     */
    private void onFriendButtonClick() {
        if (user.getFriend_ship_mode() == 2) {
            FriendManager.getInstance().addFriendIfMissing(coreManager.getSelf().getUserId(), user);
            finish();
        } else if (user.getFriend_ship_mode() == -1) {
            FriendManager.getInstance().confirmRemoveBlacklist(mContext, user.getUserId());
        } else if (!PreferenceUtil.getBoolean(MyApplication.getInstance(), Constants.KEY_COIN_TIPS_CONFIRMED, false)) {
            showCoinTipsDialog();
        } else {
            FriendManager.getInstance().verifyBeforeAddFriend(this, user);
        }
    }

    /**
     * Neither back nor an outside touch cancels this dialog, so only confirm closes it. Confirm
     * stores the preference, so the dialog is not shown again.
     */
    private void showCoinTipsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.TranslucentDialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_add_friend_coin_tips, null);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        TextView tvCoinBalance = (TextView) view.findViewById(R.id.tv_coin_balance);
        TextView tvAboutCoin = (TextView) view.findViewById(R.id.tv_about_coin);
        TextView tvCoinObtain = (TextView) view.findViewById(R.id.tv_coin_obtain);
        TextView btnConfirm = (TextView) view.findViewById(R.id.btn_confirm);

        tvContent.setText("每添加一位新朋友聊天\n消耗10约币");
        tvCoinBalance.setOnClickListener(v -> startActivity(new Intent(mContext, MyZYCoinActivity.class)));
        tvAboutCoin.setOnClickListener(v -> WebViewActivity.startWithUrlAndTitle(mContext, coreManager.getConfig().coinIntroUrl, "约币用途"));
        tvCoinObtain.setOnClickListener(v -> startActivity(new Intent(mContext, InviteActivity.class)));
        btnConfirm.setOnClickListener(v -> {
            dialog.dismiss();
            PreferenceUtil.putBoolean(MyApplication.getInstance(), Constants.KEY_COIN_TIPS_CONFIRMED, true);
            FriendManager.getInstance().verifyBeforeAddFriend(this, user);
        });
        builder.setView(view);
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // The width is four fifths of the screen: on a 1080 px wide screen that is 864 px.
        params.width = ScreenUtils.getScreenWidth(mContext) * 4 / 5;
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Reads a stored group id saved under KEY_MEET_GROUP_ID plus the user id. A local record for
     * that id with group status 0 opens the group chat; a missing id, a missing record or any
     * other status starts video matchmaking.
     */
    private void openChatIfFriend() {
        String otherId = PreferenceUtil.getString(MyApplication.getInstance(), Constants.KEY_MEET_GROUP_ID + userId);
        if (StringUtils2.isEmpty(otherId)) {
            startVideoMatch();
        } else {
            Friend friend = FriendDao.getInstance().getFriend(coreManager.getSelf().getUserId(), otherId);
            if (friend != null && friend.getGroupStatus() == 0) {
                FriendManager.getInstance().openGroupChat(otherId, friend.getNickName());
            } else {
                startVideoMatch();
            }
        }
    }

    /**
     * Sets the drawable's bounds from its minimum size, as setCompoundDrawables requires, then
     * places it at the end (right) of the view.
     */
    private void setIconDrawable(int resId, TextView view) {
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        view.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * Updates the local friend data from the fresh profile; the own profile is skipped. The friend
     * status sync runs only when userType is not 2, and it broadcasts a refresh only when
     * something changed.
     */
    private void syncFriendInfo() {
        if (user.getUserId().equals(coreManager.getSelf().getUserId())) {
            return;
        }
        if (user.getUserType() != 2) { // 同步好友状态
            AttentionUser attentionUser = user.getFriends();
            boolean friendStatusModified = FriendStatusHelper.syncFriendStatus(coreManager.getSelf().getUserId(), user.getUserId(), attentionUser);
            if (friendStatusModified) {
                FriendBroadcast.broadcastRefresh(mContext);
            }
        }

        String myId = coreManager.getSelf().getUserId();
        String otherId = user.getUserId();
        Friend friend = FriendDao.getInstance().getFriend(myId, otherId);
        // The cache refresh and the avatar update run even when no local friend record exists. The
        // nickname update needs one.
        UserCache.getInstance().refresh(user.getUserId());
        FriendDao.getInstance().updateAvatar(user.getUserId(), user.getAvatarUrl());
        if (friend != null) {
            FriendDao.getInstance().updateNickName(myId, otherId, user.getNickName());
        }
        if (user.getFriends() != null && friend != null) {
            FriendDao.getInstance().updateChatRecordTimeOut(friend.getUserId(), user.getFriends().getChatRecordTimeOut());
            if (!TextUtils.isEmpty(user.getFriends().getRemarkName())) {
                FriendDao.getInstance().updateChatRecordTimeOut(friend.getUserId(), user.getFriends().getChatRecordTimeOut());
                // The remark is written locally only when the server remark is non-empty and
                // differs from the stored one. Three refreshes are then broadcast so other screens
                // show the new name.
                if (TextUtils.isEmpty(friend.getRemarkName()) || !friend.getRemarkName().equals(user.getFriends().getRemarkName())) {
                    FriendDao.getInstance().updateRemarkName(coreManager.getSelf().getUserId(), otherId, user.getFriends().getRemarkName());
                    MessageBroadcast.broadcastRefreshUi(mContext);
                    FriendBroadcast.broadcastRefresh(mContext);
                    mContext.sendBroadcast(new Intent("NAME_CHANGE"));
                }
            }
        }
    }

    private void startVideoMatch() {
        VideoMatchmakerActivity.startWithDetails(mContext, user.getUserId(), user.getNickName(), user.getAvatarUrl(), user.isIdcardAudit());
    }

    /**
     * Ignores events for other users. Type 0 sets mode 2, 1 sets -1, 2 takes the mode the event
     * carries, and 3 sets 0; the menu is refreshed afterwards.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onNewFriendEvent(EventNewFriend event) {
        if (!event.getUserId().equals(userId)) {
            return;
        }
        switch (event.getType()) {
            case 0:
                user.setFriend_ship_mode(2);
                updateMenuItems();
                break;

            case 1:
                ToastUtils.showToast(mContext, "加入黑名单成功");
                user.setFriend_ship_mode(-1);
                break;

            case 2:
                ToastUtils.showToast(mContext, "移除黑名单成功");
                user.setFriend_ship_mode(event.getStatus());
                break;

            case 3:
                user.setFriend_ship_mode(0);
                break;
            default:
                break;
        }
        updateMenuItems();
    }

    /**
     * Ignores events for other users. Types 1 and 2 set or clear the like and move its count;
     * types 3 and 4 do the same for following and the fans count.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onSocialActionEvent(EventSocialAction event) {
        if (!event.getUserId().equals(userId)) {
            return;
        }
        switch (event.getType()) {
            case 1:
                // Skipped when the user is already liked, so a like made on this screen, which
                // sets the flag before posting, is not counted twice.
                if (user.isHas_thumbs_up()) {
                    break;
                }
                user.setHas_thumbs_up(true);
                int count = user.getTotal_thumbs_up();
                user.setTotal_thumbs_up(count + 1);
                updateLikeView();
                break;
            case 2:
                user.setHas_thumbs_up(false);
                count = user.getTotal_thumbs_up();
                user.setTotal_thumbs_up(count - 1);
                updateLikeView();
                break;
            case 3:
                user.setHas_concerned(true);
                count = user.getFansCount();
                user.setFansCount(count + 1);
                updateFollowButton();
                break;
            case 4:
                user.setHas_concerned(false);
                count = user.getFansCount();
                user.setFansCount(count - 1);
                updateFollowButton();
                break;
            default:
                break;
        }
    }

    /**
     * Ignores events for other users. Type 0 shows a non-cancellable message dialog; type 1 shows
     * the event's extra message in a tip dialog.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onOthersEvent(EventOthers eventOthers) {
        if (!eventOthers.getIdStr().equals(userId)) {
            return;
        }

        if (eventOthers.getType() == 0) {
            MessageDialog2 dialog = new MessageDialog2(this);
            dialog.setCancelable(false);
            dialog.setContent("打招呼成功\n等对方通过后即可聊天", null);
            dialog.show();
        }

        if (eventOthers.getType() == 1) {
            DialogHelper.showTipDialog((Activity) mContext, eventOthers.getExtraMsg(), (View.OnClickListener) null);
        }
    }
}

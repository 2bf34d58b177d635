/*
 * Builds the personal tab: a profile header (avatar, nickname, user id, verification badge,
 * profile prompt), a daily sign-in button and rows that open other screens. Setup waits for the
 * first time the fragment is shown: onHiddenChanged binds views, starts the sign-in-status request
 * and, for single users, the profile request, wires listeners and registers with EventBus, then
 * sets viewsInitialized so later reveals skip all of this. The profile request can clear
 * infoComplete and an EventUserInfo of type 1 sets it again. The prompt text and the clicks on the
 * prompt and auth row read that flag. onResume and an OK return under request code 1 re-run
 * refreshUserInfo.
 */
package com.quadavia.im.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.bean.event.EventDate;
import com.quadavia.im.bean.event.EventUserInfo;
import com.quadavia.im.bean.me.SignInBean;
import com.quadavia.im.bean.me.User;
import com.quadavia.im.downloader.AppUpdateState;
import com.quadavia.im.helper.ImageLoader2;
import com.quadavia.im.helper.DialogHelper;
import com.quadavia.im.db.I18n;
import com.quadavia.im.ui.MainActivity;
import com.quadavia.im.ui.account.DetailInfoActivity;
import com.quadavia.im.ui.account.FillBasicInfoActivity;
import com.quadavia.im.ui.account.auth.AuthActivity;
import com.quadavia.im.ui.base.EasyFragment;
import com.quadavia.im.ui.circle.BusinessCircleActivity;
import com.quadavia.im.ui.contacts.RoomActivity;
import com.quadavia.im.ui.date.manage.ManageOrderListActivity;
import com.quadavia.im.ui.me.InviteActivity;
import com.quadavia.im.ui.me.MyCollection;
import com.quadavia.im.ui.me.ReportActivity;
import com.quadavia.im.ui.me.SettingActivity;
import com.quadavia.im.ui.me.coin.MyZYCoinActivity;
import com.quadavia.im.ui.me.photo.MyPhotoActivity;
import com.quadavia.im.ui.me.photo.MyVideoActivity;
import com.quadavia.im.ui.me.redpacket.MyBalanceActivity;
import com.quadavia.im.ui.other.QRcodeActivity;
import com.quadavia.im.util.DrawableUtils;
import com.quadavia.im.util.SkinManager;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.util.ClickThrottle;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;
import network.http.okhttp.client.result.CountableData;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class MeFragment extends EasyFragment implements View.OnClickListener {
    private TextView mySkyTv;
    private TextView settingTv;
    private TextView signInTv;
    private TextView infoModifyTv;
    private ImageView avatarImg;
    private ImageView tagAuthImg;
    private TextView nickNameTv;
    private TextView phoneNumberTv;
    private ImageView qrCodeImg;
    /**
     * Gates the one-time setup in onHiddenChanged. onResume refreshes only once this is true,
     * because updateVerifyTag and updateInfoModifyText use views that initViews assigns.
     */
    private boolean viewsInitialized = false;
    /**
     * Starts true, so the prompt shows the normal edit text until loadEmployeeInfo finds
     * matchmaking data missing.
     */
    private boolean infoComplete = true;

    //签到
    private void loadSignInStatus() {
        // Asks the server whether today's sign-in is done, sending only the access token.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getTokenInfo().accessToken);
        HttpClient.getInstance().url(coreManager.getApiUrls().signInStatusUrl)
                .params(params)
                .build()
                .execute(new JsonCallback<SignInBean>(SignInBean.class) {
                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtils.showNetError(getActivity());
                    }

                    @Override
                    public void onResponse(ApiResponse<SignInBean> resp) {
                        if (resp.getResultCode() == 1) {
                            // When already signed in, the done text and icon are shown and no
                            // click listener is attached, so tapping the label does nothing.
                            if (resp.getData().isHasSignUp()) {
                                //已签到
                                signInTv.setText("今日已签到");
                                DrawableUtils.setCompoundDrawable(getActivity(), signInTv, R.drawable.ic_me_sigined_in);
                            } else {
                                signInTv.setText("每日签到");
                                DrawableUtils.setCompoundDrawable(getActivity(), signInTv, R.drawable.ic_me_sigin_in);
                                // A listener is attached only while sign-in is still open. It is
                                // throttled and then sends the sign-in request.
                                signInTv.setOnClickListener(view -> {
                                    if (ClickThrottle.isDuplicateCall()) return;

                                    doSignIn();
                                });
                            }
                        } else {
                            // On any result code other than 1, the generic data_exception string
                            // is shown when the server sent no message.
                            if (TextUtils.isEmpty(resp.getResultMsg())) {
                                ToastUtils.showToast(getActivity(), R.string.data_exception);
                            } else {
                                ToastUtils.showToast(getActivity(), resp.getResultMsg());
                            }
                        }
                    }
                });
    }

    //职员信息,判断是否相亲员工，显示相亲订单管理
    private void loadEmployeeInfo() {
        // Fetches the full user record and uses it twice: to judge profile completeness and to
        // reveal staff-only order rows.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getTokenInfo().accessToken);
        HttpClient.getInstance().url(coreManager.getApiUrls().userInfoUrl)
                .params(params)
                .build()
                .execute(new JsonCallback<User>(User.class) {

                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(ApiResponse<User> resp) {
                        if (resp.getResultCode() == 1) {
                            // Marks the profile incomplete when matchmaking data is null or not
                            // completed for blind dates, unless the current user is a public id or
                            // staff. Example: an ordinary user with null matchmaking gets
                            // infoComplete false and the red prompt.
                            if (((resp.getData().getMatchMaking() == null || !resp.getData().getMatchMaking().isDataCompleted4BlindDate())
                                    && !Friend.isZYPublicId(coreManager.getCurrentUser().getUserId()))
                                    && !Friend.isZYStaff(coreManager.getCurrentUser().getUserId())) {
                                infoComplete = false;
                                updateInfoModifyText();
                            }
                            // When there is no employee record, only the completeness check above
                            // has taken effect.
                            if (resp.getData().getEmployee() == null) {
                                return;
                            }
                            User.EmployeeBean employee = resp.getData().getEmployee();
                            // Only for an entUserId equal to "14000" with non-empty empTypes.
                            // contains is a substring test, so a value such as "1,2" reveals both
                            // rows, each with its count badge.
                            if (employee.getEntUserId().equals("14000") && !StringUtils2.isEmpty(employee.getEmpTypes())) {
                                if (employee.getEmpTypes().contains("1")) {
                                    findViewById(R.id.ll_date_order_manage).setVisibility(View.VISIBLE);
                                    updateDateOrderCount(true);
                                }
                                if (employee.getEmpTypes().contains("2")) {
                                    findViewById(R.id.ll_date_order_matchmaker).setVisibility(View.VISIBLE);
                                    updateDateOrderCount(false);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Picks the badge by priority: staff, then public id (both use the staff icon), then an
     * audited id card. Otherwise INVISIBLE keeps the badge's layout space.
     */
    private void updateVerifyTag() {
        if (Friend.isZYStaff(coreManager.getCurrentUser().getUserId())) {
            tagAuthImg.setVisibility(View.VISIBLE);
            tagAuthImg.setImageResource(R.drawable.ic_tag_staff);
        } else if (Friend.isZYPublicId(coreManager.getCurrentUser().getUserId())) {
            tagAuthImg.setVisibility(View.VISIBLE);
            tagAuthImg.setImageResource(R.drawable.ic_tag_staff);
        } else if (coreManager.getCurrentUser().isIdcardAudit()) {
            tagAuthImg.setVisibility(View.VISIBLE);
            tagAuthImg.setImageResource(R.drawable.ic_meet_auth);
        } else {
            tagAuthImg.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Fills the header from the cached user, then asks the server for the sign-in state.
     */
    private void initData() {
        refreshUserInfo();

        loadSignInStatus();
    }

    private void bindClickListeners() {
        // Casts the host to MainActivity, so this fragment works only inside that activity. These
        // two rows skip the click throttle used in onClick.
        findViewById(R.id.llFriend).setOnClickListener(view -> {
            ((MainActivity) requireActivity()).selectTab(R.id.rb_tab_contasts);
        });
        findViewById(R.id.llGroup).setOnClickListener(view -> {
            RoomActivity.start(requireContext());
        });

        qrCodeImg.setOnClickListener(this);
        findViewById(R.id.ll_currency).setOnClickListener(this);
        findViewById(R.id.ll_photo).setOnClickListener(this);
        findViewById(R.id.ll_video).setOnClickListener(this);
        findViewById(R.id.ll_auth).setOnClickListener(this);
        findViewById(R.id.ll_invite).setOnClickListener(this);
        findViewById(R.id.ll_report).setOnClickListener(this);

        // Registration happens only on the first reveal, so date and user-info events posted
        // before then never reach this fragment.
        EventBus.getDefault().register(this);
    }

    /**
     * Complete profiles get the secondary colour and a label that depends on the user's single
     * status. Incomplete profiles get red text asking for details.
     */
    private void updateInfoModifyText() {
        if (infoComplete) {
            infoModifyTv.setTextColor(getResources().getColor(R.color.zy_text_sec));
            if (coreManager.getCurrentUser().isSingle()) {
                infoModifyTv.setText("单身-修改资料>>");
            } else {
                infoModifyTv.setText("非单身-修改资料>>");
            }
        } else {
            infoModifyTv.setTextColor(getResources().getColor(R.color.color_red));
            infoModifyTv.setText("请完善详细资料");
        }
    }

    /**
     * Paints the toolbar with a left-to-right gradient from the skin's start colour to its end
     * colour, with square corners.
     */
    private void setToolbarGradient() {
        SkinManager.ThemeColors colors = SkinManager.getColors(requireContext());
        int startColor = colors.getStartColor();
        int endColor = colors.getEndColor();

        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{
                startColor, endColor
        });


        gd.setCornerRadius(0f);

        findViewById(R.id.tool_bar).setBackground(gd);
    }

    /**
     * Caches the header views and routes every row's click to onClick. It must run before anything
     * that touches these fields.
     */
    private void initViews() {
        mySkyTv = (TextView) findViewById(R.id.MySky);
        settingTv = (TextView) findViewById(R.id.SettingTv);
        signInTv = (TextView) findViewById(R.id.tv_sign_in);
        infoModifyTv = (TextView) findViewById(R.id.info_modify_tv);
        mySkyTv.setText(getString(R.string.my_moments));
        ((TextView) findViewById(R.id.my_collection_tv)).setText(I18n.getString("JX_MyCollection"));
        ((TextView) findViewById(R.id.my_course_tv)).setText(I18n.getString("JX_MyLecture"));
        findViewById(R.id.info_rl).setOnClickListener(this);
        infoModifyTv.setOnClickListener(this);
        findViewById(R.id.meeting_rl).setOnClickListener(this);
        findViewById(R.id.live_rl).setOnClickListener(this);
        findViewById(R.id.douyin_rl).setOnClickListener(this);
        findViewById(R.id.my_space_rl).setOnClickListener(this);
        findViewById(R.id.my_collection_rl).setOnClickListener(this);
        findViewById(R.id.local_course_rl).setOnClickListener(this);
        findViewById(R.id.my_monry).setOnClickListener(this);
        findViewById(R.id.setting_rl).setOnClickListener(this);
        findViewById(R.id.ll_date_order_manage).setOnClickListener(this);
        findViewById(R.id.ll_date_order_matchmaker).setOnClickListener(this);
        avatarImg = (ImageView) findViewById(R.id.avatar_img);
        tagAuthImg = (ImageView) findViewById(R.id.tag_auth);
        nickNameTv = (TextView) findViewById(R.id.nick_name_tv);
        phoneNumberTv = (TextView) findViewById(R.id.phone_number_tv);
        qrCodeImg = (ImageView) findViewById(R.id.iv_qr_code);

        // The update marker reflects AppUpdateState.hasNewVersion only at the moment of first
        // setup. It uses INVISIBLE rather than GONE.
        findViewById(R.id.tv_update_able).setVisibility(AppUpdateState.hasNewVersion ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.iv_update_able).setVisibility(AppUpdateState.hasNewVersion ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_me;
    }

    /**
     * Left empty because all view setup is deferred to onHiddenChanged.
     */
    @Override
    protected void onActivityCreated(Bundle savedInstanceState, boolean isCreate) {
    }

    /**
     * Sends the sign-in request. On success it disables the button itself instead of reloading the
     * status.
     */
    private void doSignIn() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", coreManager.getTokenInfo().accessToken);
        HttpClient.getInstance().url(coreManager.getApiUrls().signInUrl)
                .params(params)
                .build()
                .execute(new JsonCallback<CountableData>(CountableData.class) {
                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtils.showNetError(getActivity());
                    }

                    @Override
                    public void onResponse(ApiResponse<CountableData> resp) {
                        if (resp.getResultCode() == 1) {
                            // On success a tip dialog appears, the label switches to the done
                            // state and its listener is removed, so a second tap cannot resend the
                            // request.
                            DialogHelper.showTipDialog((Activity) getActivity(),
                                    "提示", "签到成功，奖励2个真约币",
                                    (View.OnClickListener) null);

                            signInTv.setText("今日已签到");
                            signInTv.setOnClickListener(null);
                            DrawableUtils.setCompoundDrawable(getActivity(), signInTv, R.drawable.ic_me_sigined_in);
                        } else {
                            if (TextUtils.isEmpty(resp.getResultMsg())) {
                                ToastUtils.showToast(getActivity(), R.string.data_exception);
                            } else {
                                // Server failure messages appear in a dialog here, while
                                // loadSignInStatus shows them as a toast.
                                DialogHelper.showMessageDialog((Activity) getActivity(), resp.getResultMsg(), (View.OnClickListener) null);
                            }
                        }
                    }
                });
    }

    //用户信息刷新
    private void refreshUserInfo() {
        // Only the three header views are null-guarded. The badge and prompt updates below expect
        // initViews to have run.
        if (avatarImg != null)
            ImageLoader2.getInstance().displayAvatar(coreManager.getCurrentUser().getUserId(), coreManager.getCurrentUser().getAvatarUrl(), avatarImg);

        if (nickNameTv != null)
            nickNameTv.setText(coreManager.getCurrentUser().getNickName());

        if (phoneNumberTv != null)
            phoneNumberTv.setText("真约号：" + coreManager.getCurrentUser().getUserId());

        updateVerifyTag();

        updateInfoModifyText();
    }

    /**
     * Opens the basic-info editor with isRegister false and request code 1, so an OK return
     * refreshes the header through onActivityResult.
     */
    private void openFillBasicInfo() {
        Intent infoIntent = new Intent(getActivity(), FillBasicInfoActivity.class);
        infoIntent.putExtra("isRegister", false);
        startActivityForResult(infoIntent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so cancelled returns are ignored. The basic-info editor and
        // the auth screen both use request code 1.
        if (resultCode != -1) return;
        switch (requestCode) {
            case 1:
                {
                    refreshUserInfo();
                    break;
                }
            default:
        }
    }

    @Override
    public void onClick(View v) {
        // Guards every view routed here. The friend and group rows use their own lambdas and skip
        // it.
        if (ClickThrottle.isDuplicateCall()) return;

        switch (v.getId()) {
            case R.id.info_rl: {
                openFillBasicInfo();
                break;
            }
            case R.id.info_modify_tv: {
                // A complete profile opens the basic-info editor. An incomplete one opens the
                // detail form.
                if (infoComplete) {
                    openFillBasicInfo();
                } else {
                    startActivity(new Intent(getActivity(), DetailInfoActivity.class));
                }
                break;
            }
            case R.id.iv_qr_code: {
                Intent qrcodeIntent = new Intent(getActivity(), QRcodeActivity.class);
                qrcodeIntent.putExtra("isgroup", false);
                qrcodeIntent.putExtra("userid", coreManager.getCurrentUser().getUserId());
                qrcodeIntent.putExtra("avatarUrl", coreManager.getCurrentUser().getAvatarUrl());
                startActivity(qrcodeIntent);
                break;
            }
            case R.id.ll_currency:
                startActivity(new Intent(getActivity(), MyZYCoinActivity.class));
                break;

            case R.id.ll_photo: {
                startActivity(new Intent(getActivity(), MyPhotoActivity.class));
                break;
            }
            case R.id.ll_video: {
                startActivity(new Intent(getActivity(), MyVideoActivity.class));
                break;
            }
            case R.id.ll_auth: {
                Intent authIntent = new Intent(getActivity(), AuthActivity.class);
                // Tells the auth screen the current infoComplete value. Returning OK refreshes the
                // header through request code 1.
                authIntent.putExtra("isFillDetailInfo", infoComplete);
                startActivityForResult(authIntent, 1);
                break;
            }
            case R.id.ll_invite: {
                Intent inviteIntent = new Intent(getActivity(), InviteActivity.class);
                startActivity(inviteIntent);
                break;
            }
            case R.id.ll_report: {
                Intent reportIntent = new Intent(getActivity(), ReportActivity.class);
                startActivity(reportIntent);
                break;
            }

            case R.id.ll_date_order_manage: {
                Intent dateOrderIntent = new Intent(getActivity(), ManageOrderListActivity.class);
                startActivity(dateOrderIntent);
                break;
            }
            case R.id.ll_date_order_matchmaker: {
                Intent dateOrderIntent = new Intent(getActivity(), ManageOrderListActivity.class);
                // Both order rows open the same list screen. Only the matchmaker row passes
                // isManage false, and the manage row passes no extra.
                dateOrderIntent.putExtra("isManage", false);
                startActivity(dateOrderIntent);
                break;
            }

            case R.id.setting_rl:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.my_space_rl: {
                Intent circleIntent = new Intent(getActivity(), BusinessCircleActivity.class);
                circleIntent.putExtra("circle_type", 1);
                startActivity(circleIntent);
                break;
            }

            case R.id.my_collection_rl: {
                startActivity(new Intent(getActivity(), MyCollection.class));
                break;
            }
            case R.id.my_monry: {
                startActivity(new Intent(getActivity(), MyBalanceActivity.class));
                break;
            }


            default:


        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Does nothing when hiding. The first reveal runs setup in order: views, then data and
        // requests, then listeners and EventBus.
        if (hidden) return;
        if (!viewsInitialized) {
            initViews();

            initData();

            bindClickListeners();

            refreshUserInfo();
            // Only single users trigger the profile request, so for other users infoComplete never
            // turns false and the order rows never appear.
            if (coreManager.getCurrentUser().isSingle())
                loadEmployeeInfo();

            // Set after setup finishes, so onResume calls that arrive earlier skip the refresh.
            viewsInitialized = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (viewsInitialized) refreshUserInfo();

    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserInfoEvent(EventUserInfo event) {
        // A type-1 event marks the profile complete and restores the normal prompt without a
        // server round trip.
        if (event.getType() == 1) {
            infoComplete = true;
            updateInfoModifyText();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onDateEvent(EventDate event) {
        // Type 10 refreshes the manage-order badge and type 20 the matchmaker badge. Other types
        // are ignored.
        if (event.getType() == 10) {
            updateDateOrderCount(true);
        } else if (event.getType() == 20) {
            updateDateOrderCount(false);
        }
    }

    /**
     * Reads the static counters held by MainActivity. For example, a count of 3 shows "3", while 0
     * or a negative count hides the badge but keeps its space.
     */
    private void updateDateOrderCount(boolean isManage) {
        TextView tvCountView;
        int count;
        if (isManage) {
            tvCountView = (TextView) findViewById(R.id.tv_date_order_manage);
            count = MainActivity.dateOrderManageCount;
        } else {
            tvCountView = (TextView) findViewById(R.id.tv_date_order_matchmaker);
            count = MainActivity.dateOrderMatchmakerCount;
        }
        if (count > 0) {
            tvCountView.setVisibility(View.VISIBLE);
            tvCountView.setText(count + "");
        } else {
            tvCountView.setVisibility(View.INVISIBLE);
        }
    }
}

/*
 * Hosts the real-name verification flow as six step pages in a custom pager, with a radio group
 * above it that marks the current step. onCreate initialises the face SDK, binds the title bar and
 * views, builds the pager, asks the server for a review status and then tunes the face-capture
 * config. The pager and the step radios must be bound before initViewPager and loadAuthStatus,
 * because both can call selectStep. Step fragments share data through this class's public static
 * fields and through the review record kept here, which AuthResultFragment reads via getRecord2.
 * Users whose province id is in the listed set get manual-review step labels and a status lookup
 * instead of the identity-comparison labels.
 */
package com.quadavia.im.ui.account.auth;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.idl.face.platform.FaceConfig;
import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.quadavia.im.R;
import com.quadavia.im.bean.me.User;
import com.quadavia.im.bean.me.account.AuthStatues;
import com.quadavia.im.db.dao.UserCache;
import com.quadavia.im.helper.DialogHelper;
import com.quadavia.im.helper.TipsDialog;
import com.quadavia.im.ui.account.DetailInfoActivity;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.ui.tool.WebViewActivity;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.view.MyViewPager;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * 实名认证
 */
public class AuthActivity extends BaseActivity {

    /**
     * Static so each step fragment can read what earlier steps stored without holding this
     * activity; nothing in this class clears them, so within one process a later run of the flow
     * starts with the previous run's values.
     */
    public static String avatarUrl;
    public static String realTimePhotoUrl;
    public static String idCardFrontPhotoUrl;
    public static String idCardBackPhotoUrl;
    public static String comparePhotoUrl;
    public static String authCheckKey;
    public static String idCardFacePhotoUrl;
    public static String idCardNo;
    public static String address;
    /**
     * Rewritten by every isProvinceSupported call and read by AuthResultFragment to choose the
     * manual-review layout, so it is only current after one of those calls; it starts as true.
     */
    public static boolean authAvailable = true;

    /**
     * The one instance of each step: the adapter returns these same objects and onActivityResult
     * forwards to indexes 1 and 3, so the list order must match selectStep's step numbers and the
     * radio buttons.
     */
    private List<Fragment> fragments;

    private ImageView backButton;
    private TextView titleCenterText;
    private RadioGroup stepRadioGroup;
    private RadioButton infoConfirmRadio;
    private RadioButton uploadAvatarRadio;
    private RadioButton avatarVerifyRadio;
    private RadioButton uploadIdInfoRadio;
    private RadioButton idInfoVerifyRadio;
    private RadioButton authResultRadio;
    private MyViewPager viewPager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_auth);
        // The SDK is initialised before initFaceConfig, at the end of onCreate, reads its
        // FaceConfig and writes it back.
        FaceSDKManager.getInstance().initialize(AuthActivity.this, LicenseConfig.appName, LicenseConfig.licenseFileName);
        initTitleBar();
        initViews();
        initViewPager();
        // Runs after initViews and initViewPager, since its callback may call selectStep(5), which
        // needs the radios and the pager bound.
        loadAuthStatus();
        initFaceConfig();
    }

    private void initTitleBar() {
        getSupportActionBar().hide();
        backButton = ((ImageView) findViewById(R.id.btn_back));
        // The title-bar back arrow goes through the same exit confirmation as the system back key.
        backButton.setOnClickListener(v -> confirmExit());

        titleCenterText = ((TextView) findViewById(R.id.tv_title_center));
        titleCenterText.setText("加\u201cV\u201d实名认证");

        TextView titleLeftText = ((TextView) findViewById(R.id.tv_menu_right));
        titleLeftText.setText("认证指引");
        // Opens the guide page at the config's authGuideUrl in the in-app web view.
        titleLeftText.setOnClickListener(v -> WebViewActivity.startWithUrlAndTitle(context, loginManager.getConfig().authGuideUrl, "认证指引"));
    }

    private void initViews() {
        backButton = ((ImageView) findViewById(R.id.btn_back));
        titleCenterText = ((TextView) findViewById(R.id.tv_title_center));
        stepRadioGroup = (RadioGroup) findViewById(R.id.rdoGroup);
        infoConfirmRadio = ((RadioButton) findViewById(R.id.rdo_info_confirm));
        uploadAvatarRadio = ((RadioButton) findViewById(R.id.rdo_upload_avatar));
        avatarVerifyRadio = ((RadioButton) findViewById(R.id.rdo_avatar_verify));
        uploadIdInfoRadio = ((RadioButton) findViewById(R.id.rdo_upload_id_info));
        idInfoVerifyRadio = ((RadioButton) findViewById(R.id.rdo_id_info_verify));
        authResultRadio = ((RadioButton) findViewById(R.id.rdo_auth_result));
        viewPager = ((MyViewPager) findViewById(R.id.view_pager));
        // Both pager flags are turned off; in this class pages change only through selectStep.
        viewPager.setScanScroll(false);
        viewPager.setSmoothScroll(false);

        if (!loginManager.getSelf().isSingle()) {
            stepRadioGroup.setBackgroundColor(getResources().getColor(R.color.zy_pink_non_single));
        }

        // Manual-review labels are set here and set again on each resume.
        if (!isProvinceSupported()) {
            setAuditStepLabels();
        }
    }

    // 这些省份走人工审核流程
    private boolean isProvinceSupported() {
        // Side effect: the result is stored in the static authAvailable as well as returned.
        int provinceId = loginManager.getSelf().getProvinceId();
        // Any of the four listed ids gives false; for example provinceId 44 gives false and 12
        // gives true.
        authAvailable = provinceId != 33 && provinceId != 43 && provinceId != 44 && provinceId != 100000;
        return authAvailable;
    }

    private void setAuditStepLabels() {
        uploadIdInfoRadio.setText("上传证件");
        idInfoVerifyRadio.setText("提交审核");
        authResultRadio.setText("审核结果");
    }

    private void setUploadStepLabels() {
        uploadIdInfoRadio.setText("上传身份证");
        idInfoVerifyRadio.setText("身份对比");
        authResultRadio.setText("认证结果");
    }

    private void confirmExit() {
        // Only the last page, index 5 (the result step), closes without asking; on any earlier
        // step the dialog's listener calls finish.
        if (viewPager.getCurrentItem() != fragments.size() - 1) {
            DialogHelper.showAlertDialog(AuthActivity.this, "提示", "完成身份认证才可使用星聊全部功能\n确认退出？",
                    v -> finish());
        } else {
            finish();
        }
    }

    private void initFaceConfig() {
        // Three head-pose liveness actions, added in this order; random ordering is switched off
        // below.
        List<LivenessTypeEnum> livenessTypeList = new ArrayList<>();
        livenessTypeList.add(LivenessTypeEnum.HeadDown);
        livenessTypeList.add(LivenessTypeEnum.HeadLeft);
        livenessTypeList.add(LivenessTypeEnum.HeadLeftOrRight);

        // Takes the SDK's current config, changes it and hands it back with setFaceConfig, so
        // settings not touched here stay as the SDK had them.
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        config.setLivenessTypeList(livenessTypeList);
        config.setLivenessRandom(false);
        config.setBlurnessValue(0.5F);
        config.setBrightnessValue(40.0F);
        config.setCropFaceValue(400);
        config.setHeadPitchValue(10);
        config.setHeadRollValue(10);
        config.setHeadYawValue(10);
        config.setMinFaceSize(200);
        config.setNotFaceValue(0.6F);
        config.setOcclusionValue(0.5F);
        config.setCheckFaceQuality(true);
        config.setFaceDecodeNumberOfThreads(2);
        FaceSDKManager.getInstance().setFaceConfig(config);
    }

    protected boolean initLoginManager() {
        return false;
    }

    private void initViewPager() {
        fragments = new ArrayList<>();
        fragments.add(new InfoConfirmFragment());
        fragments.add(new UploadAvatarFragment());
        fragments.add(new AvatarVerifyFragment());
        fragments.add(new UploadIdInfoFragment());
        fragments.add(new IdInfoVerifyFragment());
        fragments.add(new AuthResultFragment());
        // getItem hands back the prebuilt list entries instead of creating new fragments, so the
        // objects the pager shows are the same ones onActivityResult forwards to.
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
                return "";
            }
        });

        // A limit equal to the page count keeps every step page in place once created, so moving
        // between steps does not rebuild them.
        viewPager.setOffscreenPageLimit(fragments.size());

        // Users already marked audited go straight to the result page; everyone else is first
        // checked for complete profile details.
        if (loginManager.getSelf().isIdcardAudit()) {
            selectStep(5);
        } else {
            showDetailInfoPrompt();
        }
    }

    /**
     * Latest review record from the auth-status call; it stays null until that call returns an
     * applied record.
     */
    private AuthStatues.RecordBean record;

    public void setRecord(AuthStatues.RecordBean record) {
        this.record = record;
    }

    /**
     * AuthResultFragment reads this to show a rejection remark and offer a restart when the status
     * is -1.
     */
    public AuthStatues.RecordBean getRecord2() {
        return record;
    }

    private void loadAuthStatus() {
        // Only not-yet-audited users in the listed provinces ask the server; for everyone else
        // this method does nothing.
        if (!isProvinceSupported() && !loginManager.getSelf().isIdcardAudit()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("access_token", loginManager.getToken().accessToken);
            HttpClient.getInstance()
                    .url(loginManager.getConfig().authStatusUrl)
                    .params(params)
                    .build()
                    .execute(new JsonCallback<AuthStatues>(AuthStatues.class) {
                        @Override
                        public void onError(Call call, Exception e) {
                            ToastUtils.showNetworkError(context);
                        }

                        @Override
                        public void onResponse(ApiResponse<AuthStatues> response) {
                            // Stops unless the result code is 1 and the user has an application on
                            // file (applied == 1); after that the record is kept for the result
                            // page.
                            if (response.getResultCode() != 1 || response.getData().getApplied() != 1) {
                                return;
                            }
                            AuthActivity.this.record = response.getData().getRecord();
                            // Status 1: copies the record's avatar to the current user and the
                            // user cache, marks the user audited, adds 100 to the local coin
                            // balance (20 becomes 120) and returns RESULT_OK to the caller.
                            if (record.getStatus() == 1) {
                                loginManager.getSelf().setAvatarUrl(record.getAvatarUrl());
                                UserCache.getInstance().updateAvatar(loginManager.getSelf().getUserId(), record.getAvatarUrl());
                                loginManager.getSelf().setIdcardAudit(true);
                                UserCache.getInstance().refresh(loginManager.getSelf().getUserId());
                                loginManager.getSelf().setZyCoin(loginManager.getSelf().getZyCoin() + 100f);
                                setResult(RESULT_OK);
                            }
                            // Any applied record, whatever its status, moves the flow to the
                            // result page.
                            selectStep(5);
                        }
                    });
        }
    }

    private void showDetailInfoPrompt() {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", loginManager.getToken().accessToken);
        HttpClient.getInstance()
                .url(loginManager.getConfig().userInfoUrl)
                .params(params)
                .build()
                .execute(new JsonCallback<User>(User.class) {
                    @Override
                    public void onResponse(ApiResponse<User> response) {
                        if (response.getResultCode() != 1) {
                            return;
                        }
                        User user = response.getData();
                        // A missing matchmaking section counts the same as incomplete data; the
                        // dialog's button opens DetailInfoActivity on top of this activity, which
                        // stays open.
                        if (user.getMatchMaking() == null || !user.getMatchMaking().isDataCompleted4BlindDate()) {
                            TipsDialog tipsDialog = new TipsDialog(context);
                            tipsDialog.showConfirmTips("你还没填写详细资料，填好后再认证。", "去填写", (View v) -> {
                                Intent intent = new Intent(context, DetailInfoActivity.class);
                                startActivity(intent);
                            });
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Labels are chosen again on every resume from the current province id, which also
        // refreshes authAvailable.
        if (isProvinceSupported()) {
            setUploadStepLabels();
        } else {
            setAuditStepLabels();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 将返回结果转发给上传fragment
        if (RESULT_OK == resultCode) {
            // Only RESULT_OK results are passed on, and both upload steps receive each one, so
            // each of them has to ignore request codes it did not start.
            fragments.get(1).onActivityResult(requestCode, resultCode, data);
            fragments.get(3).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * Checks the radio for step i and shows page i; a value outside 0 to 5 checks no radio but
     * still goes to the pager.
     */
    public void selectStep(int i) {
        switch (i) {
            case 0:
                infoConfirmRadio.setChecked(true);
                break;
            case 1:
                uploadAvatarRadio.setChecked(true);
                break;
            case 2:
                avatarVerifyRadio.setChecked(true);
                break;
            case 3:
                uploadIdInfoRadio.setChecked(true);
                break;
            case 4:
                idInfoVerifyRadio.setChecked(true);
                break;
            case 5:
                authResultRadio.setChecked(true);
                break;
        }
        viewPager.setCurrentItem(i);
    }
}

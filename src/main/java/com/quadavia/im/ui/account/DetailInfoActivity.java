/*
 * Lets the signed-in user view and complete a matchmaking detail profile. onCreate binds views,
 * requests the user record from the server and fills the fields from it, then wires click
 * handling. Each row opens a picker dialog or a chooser activity, which writes the shown text and
 * a tag value onto its TextView. Voice clips come back from the recorder through an EventBus
 * event. On submit, validateAndSubmit checks the required rows in order, then starts asynchronous
 * text checks and a voice upload; the three validity flags gate trySaveDetails, so saveDetailInfo
 * only posts once every pending step has reported success.
 */
package com.quadavia.im.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.audio2.VoiceRecordActivity2;
import com.quadavia.im.audio_x.VoicePlayer;
import com.quadavia.im.audio2.VoiceRecordEvent;
import com.quadavia.im.bean.event.EventUserInfo;
import com.quadavia.im.bean.me.DictItem;
import com.quadavia.im.bean.me.User;
import com.quadavia.im.helper.TextFilter;
import com.quadavia.im.helper.FileUploadHelper;
import com.quadavia.im.helper.DialogHelper;
import com.quadavia.im.data.dict.DictManager;
import com.quadavia.im.db.dao.UserCache;
import com.quadavia.im.model.VerifyResult;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.TimeUtil;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.util.ClickThrottle;
import com.quadavia.im.view.pickView.BaseDialogFragment;
import com.quadavia.im.view.pickView.DivisionPickerDialog;
import com.quadavia.im.view.pickView.SimplePickerDialog;
import com.quadavia.im.view.pickView.DialogListener;
import com.quadavia.im.view.pickView.RegionLoader;
import com.quadavia.im.view.pickView.Division;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class DetailInfoActivity extends BaseActivity implements View.OnClickListener {

    private TextView marriageText, weightText, residentCityText, companyTypeText, housingText, carText, healthText,
            characterText, zodiacText, voiceIntroText, voiceTimeText, submitButton, declarationStateText,
            voiceStateText, mateStateText;
    private EditText declarationEdit, mateRequirementEdit;
    private CheckBox agreementCheck;
    private ImageView voiceAnimView;

    /**
     * Builds the weight wheel entries from 35kg up to 149kg, 115 items in all, so index n shows
     * 35+n kg; the default indexes used in onClick rely on this start value.
     */
    private List<DictItem> createWeightItems() {
        List<DictItem> items = new ArrayList<>();
        for (int i = 35; i < 150; i++) {
            items.add(new DictItem(i + "kg"));
        }
        return items;
    }

    /**
     * Server snapshot of the profile, null until loadUserInfo succeeds; the submit code compares
     * against it so that unchanged texts, voice and city are neither rechecked nor resent.
     */
    private User.MatchMakingBean matchMaking;//详细资料

    private BaseDialogFragment singlePickerDialog;
    private BaseDialogFragment divisionPickerDialog;

    /**
     * Both ids start at 0 and are replaced either by the loaded profile or by the division picker;
     * saveDetailInfo sends them as a pair.
     */
    private int hukouProvinceId, hukouCityId = 0;

    /**
     * Local file path of a fresh recording, or the server path once loaded or uploaded; playback
     * and upload both read it.
     */
    private String voicePath;
    /**
     * Server path returned by the last successful upload, so a resubmit after a failed text check
     * does not upload the same clip again.
     */
    private String uploadedVoicePath;
    private int voiceDuration = 0;

    // Set when validation triggers a field click, so the click throttle is bypassed
    private boolean requiredFieldClicked = false;

    /**
     * Marital status id chosen in the picker; 0 means nothing was picked, and only values above 0
     * are sent and written into the cached user.
     */
    private int single = 0;

    /**
     * Gates for trySaveDetails: each is set false while its asynchronous check or upload is
     * pending and true once it succeeds or is not needed.
     */
    private boolean declarationValid = true;
    private boolean mateRequirementValid = true;
    private boolean voiceValid = true;

    private void setupToolbar() {
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText("详细资料");
    }

    /**
     * Fetches the user record with the access token. Either a network error or a non-1 result code
     * shows a dialog whose button closes the screen, because the form cannot be edited without the
     * profile.
     */
    private void loadUserInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", loginManager.getLoginInfo().accessToken);
        HttpClient.newRequest()
                .url(loginManager.getConfig().userInfoUrl)
                .params(params)
                .build()
                .execute(new JsonCallback<User>(User.class) {
                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtils.showNetworkError(context);
                        DialogHelper.showMessageDialog((Activity) context, context.getString(R.string.net_exception),
                                (View.OnClickListener) v -> finish());
                    }

                    @Override
                    public void onResponse(ApiResponse<User> response) {
                        if (response.getResultCode() == 1) {
                            matchMaking = response.getData().getMatchMaking();
                            fillMatchMakingInfo();
                        } else {
                            DialogHelper.showMessageDialog((Activity) context, response.getResultMsg(),
                                    (View.OnClickListener) v -> finish());
                        }
                    }
                });
    }

    private void bindClickListeners() {
        EventBus.getDefault().register(this);
        findViewById(R.id.ly_marriage).setOnClickListener(this);
        findViewById(R.id.ly_weight).setOnClickListener(this);
        findViewById(R.id.ly_resident_city).setOnClickListener(this);
        findViewById(R.id.ly_company_type).setOnClickListener(this);
        findViewById(R.id.ly_housing_conditions).setOnClickListener(this);
        findViewById(R.id.ly_car_conditions).setOnClickListener(this);
        findViewById(R.id.ly_health_conditions).setOnClickListener(this);
        findViewById(R.id.ly_character).setOnClickListener(this);
        findViewById(R.id.ly_chinese_zodiac).setOnClickListener(this);
        findViewById(R.id.iv_voice_introduce).setOnClickListener(this);
        voiceIntroText.setOnClickListener(this);
        voiceAnimView.setOnClickListener(this);
        voiceTimeText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    private void bindViews() {
        // bindViews must run before loadUserInfo and bindClickListeners, since both the response
        // handler and the listener setup use these fields.
        marriageText = (TextView) findViewById(R.id.tv_marriage);
        weightText = (TextView) findViewById(R.id.tv_weight);
        residentCityText = (TextView) findViewById(R.id.tv_resident_city);
        companyTypeText = (TextView) findViewById(R.id.tv_company_type);
        housingText = (TextView) findViewById(R.id.tv_housing_conditions);
        carText = (TextView) findViewById(R.id.tv_car_conditions);
        healthText = (TextView) findViewById(R.id.tv_health_conditions);
        characterText = (TextView) findViewById(R.id.tv_character);
        zodiacText = (TextView) findViewById(R.id.tv_chinese_zodiac);
        declarationEdit = (EditText) findViewById(R.id.edt_declaration_of_love);
        voiceIntroText = (TextView) findViewById(R.id.tv_voice_introduce);
        voiceAnimView = (ImageView) findViewById(R.id.voice_anim);
        voiceTimeText = (TextView) findViewById(R.id.tv_voice_introduce_timeLen);
        mateRequirementEdit = (EditText) findViewById(R.id.edt_request_of_mate);
        agreementCheck = (CheckBox) findViewById(R.id.chk_agreement);
        submitButton = (TextView) findViewById(R.id.btn_submit);

        // Initialize state text views
        declarationStateText = (TextView) findViewById(R.id.tv_state_declaration_of_love);
        voiceStateText = (TextView) findViewById(R.id.tv_state_voice_introduce);
        mateStateText = (TextView) findViewById(R.id.tv_state_request_of_mate);

        // Users whose marital status is already non-zero never see the marriage row, which matches
        // the marital check in validateAndSubmit that only applies when the status is 0.
        if (loginManager.getUser().getMaritalStatus() != 0) {
            findViewById(R.id.ly_marriage).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_detail_info);

        setupToolbar();

        bindViews();

        loadUserInfo();

        bindClickListeners();
    }

    private void fillMatchMakingInfo() {
        // Nothing is filled unless the server marks the profile complete, which leaves the
        // agreement box unchecked and every row empty for first-time users.
        if (matchMaking == null || !matchMaking.isDataCompleted4BlindDate()) {
            return;
        }
        // Only display texts are set here, not tags, so saveDetailInfo leaves these loaded values
        // out of the request unless the user picks them again.
        weightText.setText(matchMaking.getWeight() + "kg");

        hukouProvinceId = matchMaking.getHukou_province();
        hukouCityId = matchMaking.getHukou_city();
        residentCityText.setText(RegionLoader.getRegionName(context, hukouProvinceId, hukouCityId));
        companyTypeText.setText(matchMaking.getTips_company_type());
        housingText.setText(matchMaking.getTips_housing());
        carText.setText(matchMaking.getTips_car());
        healthText.setText(matchMaking.getTips_health());
        characterText.setText(matchMaking.getTips_disposition());
        zodiacText.setText(matchMaking.getTips_zodiac());

        if (!StringUtils2.isEmpty(matchMaking.getLove_declaration())) {
            declarationEdit.setText(matchMaking.getLove_declaration());
            // Show review state for loaded data
            showReviewState(declarationStateText, matchMaking.getLove_declaration_verify(),
                    matchMaking.getLove_declaration_deny_reason());
        }
        if (!StringUtils2.isEmpty(matchMaking.getIntro_by_sound())) {
            voicePath = matchMaking.getIntro_by_sound();
            // 获取音频时长
            voiceDuration = TimeUtil.getAudioDuration(context, voicePath);
            showVoiceDuration();
            // Show review state for voice
            showReviewState(voiceStateText, matchMaking.getIntro_by_sound_verify(),
                    matchMaking.getIntro_by_sound_deny_reason());
        }
        if (!StringUtils2.isEmpty(matchMaking.getMate_requirement())) {
            mateRequirementEdit.setText(matchMaking.getMate_requirement());
            // Show review state for loaded data
            showReviewState(mateStateText, matchMaking.getMate_requirement_verify(),
                    matchMaking.getMate_requirement_deny_reason());
        }

        // Completed data: mark the agreement as checked
        agreementCheck.setChecked(true);
    }

    /**
     * Shows the length in whole seconds and turns the record label into a re-record prompt in
     * blue.
     */
    private void showVoiceDuration() {
        voiceTimeText.setText(voiceDuration + "s");
        voiceIntroText.setText("重新录制");
        voiceIntroText.setTextColor(context.getResources().getColor(R.color.image_color_blue));
    }

    private void showResidentCityPicker() {
        // Stores the picked division as the city and walks up its parents to find the province and
        // build the label.
        divisionPickerDialog = DivisionPickerDialog.newInstance("户口所在地",
                new DialogListener() {

                    @Override
                    public void onConfirm(BaseDialogFragment dialog) {
                        Division division = (Division) ((DivisionPickerDialog) dialog).getSelectedDivision();

                        // The picked id becomes the city; the province id starts out the same and
                        // is overwritten by each parent, so it ends as the id of the topmost
                        // ancestor.
                        hukouCityId = division.getId();

                        hukouProvinceId = division.getId();

                        StringBuilder regionDes = new StringBuilder(division.getText());
                        while (true) {
                            division = division.getParent();
                            if (division == null)
                                break;
                            // A parent is prepended only when its text differs from the whole
                            // label built so far, so a city whose parent has the same name, such
                            // as one named 北京 under 北京, shows the name once.
                            if (!division.getText().equals(regionDes.toString()))// 显示XX市
                                regionDes.insert(0, division.getText());
                            hukouProvinceId = division.getId();
                        }
                        residentCityText.setText(regionDes.toString());
                    }

                    @Override
                    public void onCancel(BaseDialogFragment dialog) {

                    }
                });
        divisionPickerDialog.show(getFragmentManager(), "dialog");
    }

    private void showMaritalStatusPicker() {
        // The single and non-single users get different dictionary lists, but both confirm
        // handlers store the chosen item's id in single.
        if (loginManager.getUser().isSingle()) {
            singlePickerDialog = SimplePickerDialog.newInstance(loadDictItems("231"), "单身",
                    new DialogListener() {
                        @Override
                        public void onConfirm(BaseDialogFragment dialog) {
                            marriageText.setText(((SimplePickerDialog) dialog).getSelectedItem().getText());
                            String id = ((SimplePickerDialog) dialog).getSelectedItem().getId();
                            // Item ids are expected to be numeric strings here; Integer.parseInt
                            // throws on anything else.
                            single = Integer.parseInt(id);
                        }

                        @Override
                        public void onCancel(BaseDialogFragment dialog) {
                        }
                    });
        } else {
            singlePickerDialog = SimplePickerDialog.newInstance(loadDictItems("235"), "非单身"
                    , new DialogListener() {
                        @Override
                        public void onConfirm(BaseDialogFragment dialog) {
                            marriageText.setText(((SimplePickerDialog) dialog).getSelectedItem().getText());
                            String id = ((SimplePickerDialog) dialog).getSelectedItem().getId();
                            single = Integer.parseInt(id);
                        }

                        @Override
                        public void onCancel(BaseDialogFragment dialog) {
                        }
                    });
        }
        singlePickerDialog.show(getFragmentManager(), "dialog");
    }

    private AnimationDrawable voiceAnimation;
    private boolean voicePlaying;
    private VoicePlayer voicePlayer;

    /**
     * Takes the animation from the image's current background, then starts a new player; the
     * finish listener clears the playing flag and resets the icon.
     */
    private void startVoicePlayback() {
        voiceAnimation = (AnimationDrawable) voiceAnimView.getBackground();
        voiceAnimation.start();

        voicePlaying = true;
        voicePlayer = null;
        voicePlayer = new VoicePlayer();
        voicePlayer.play(voicePath);
        voicePlayer.setOnFinishListener(() -> {
            voicePlaying = false;
            stopVoicePlayback();
        });
    }

    /**
     * Stops the frame animation, rewinds it to frame 0 and puts back the static play icon.
     */
    private void stopVoicePlayback() {
        voiceAnimation.stop();
        voiceAnimation.selectDrawable(0);
        voiceAnimView.setBackgroundResource(R.drawable.voice_play_left);
    }

    /**
     * Called once at the end of validateAndSubmit and again from each async success callback; only
     * the call that sees all three flags true posts the save.
     */
    private void trySaveDetails() {
        if (declarationValid && mateRequirementValid && voiceValid) {
            saveDetailInfo();
        }
    }

    /**
     * Sends only values that were picked or changed. Picker rows are included when their tag is
     * set, and texts or voice only when they differ from the loaded snapshot.
     */
    private void saveDetailInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", loginManager.getLoginInfo().accessToken);

        if (single > 0) {
            params.put("maritalStatus", String.valueOf(single));
        }
        if (weightText.getTag() != null) {
            params.put("weight", weightText.getTag().toString());
        }

        // The hukou pair is sent when no profile was loaded or the city id differs from the stored
        // one; a change of province alone with the same city id is not detected.
        if (matchMaking == null || matchMaking.getHukou_city() != hukouCityId) {
            params.put("hukou_province", hukouProvinceId + "");
            params.put("hukou_city", hukouCityId + "");
        }

        if (companyTypeText.getTag() != null) {
            params.put("company_type", companyTypeText.getTag().toString());
        }
        if (housingText.getTag() != null) {
            params.put("housing", housingText.getTag().toString());
        }
        if (carText.getTag() != null) {
            params.put("car", carText.getTag().toString());
        }
        if (healthText.getTag() != null) {
            params.put("health", healthText.getTag().toString());
        }
        if (characterText.getTag() != null) {
            params.put("disposition", characterText.getTag().toString());
        }
        if (zodiacText.getTag() != null) {
            params.put("zodiac", zodiacText.getTag().toString());
        }

        String declaration = declarationEdit.getText().toString().trim();
        // Reads the edit again instead of reusing the earlier value, because a successful text
        // check may have replaced its content with the checked text.
        if (!StringUtils2.isEmpty(declaration)) {
            if (matchMaking == null || !declaration.equals(matchMaking.getLove_declaration()))
                params.put("love_declaration", declaration);
        }
        // After an upload voicePath holds the server path, so this sends the uploaded location and
        // not the local file.
        if (!StringUtils2.isEmpty(voicePath)) {
            if (matchMaking == null || !voicePath.equals(matchMaking.getIntro_by_sound())) {
                params.put("intro_by_sound", voicePath);
            }
        }
        String mateRequirement = mateRequirementEdit.getText().toString().trim();
        if (!StringUtils2.isEmpty(mateRequirement)) {
            if (matchMaking == null || !mateRequirement.equals(matchMaking.getMate_requirement()))
                params.put("mate_requirement", mateRequirement);
        }

        HttpClient.newRequest()
                .url(loginManager.getConfig().detailInfoUpdateUrl)
                .params(params)
                .build()
                .execute(new JsonCallback<VerifyResult>(VerifyResult.class) {
                    @Override
                    public void onError(Call call, Exception e) {
                        DialogHelper.dismissProgressDialog();
                        ToastUtils.showNetworkError(context);
                    }

                    @Override
                    public void onResponse(ApiResponse<VerifyResult> response) {
                        // The progress dialog shown in validateAndSubmit is closed here on both
                        // outcomes.
                        DialogHelper.dismissProgressDialog();
                        if (response.getResultCode() == 1) {
                            setResult(RESULT_OK);
                            if (single > 0) {
                                setResult(RESULT_OK);
                                // The new marital status is written into the cached user so later
                                // screens and bindViews see it as already set.
                                User user = loginManager.getUser();
                                user.setMaritalStatus(single);
                                UserCache.getInstance().updateUser(user);
                            }
                            DialogHelper.showTipsDialog((Activity) context, getString(R.string.dialog_tittle_tips),
                                    "完善详细资料成功",
                                    v -> finish());

                            // The update event is posted only when the profile was incomplete
                            // before this save, so it fires on first completion and not on later
                            // edits.
                            if (matchMaking == null || !matchMaking.isDataCompleted4BlindDate()) {
                                EventBus.getDefault().post(new EventUserInfo(1));
                            }
                        } else {
                            DialogHelper.showMessageDialog((Activity) context, response.getResultMsg(),
                                    (View.OnClickListener) null);
                        }
                    }
                });
    }

    /**
     * Checks the required rows in display order and stops at the first empty one. It shows a toast
     * and opens that row's picker through onClick, with the throttle bypass flag set first.
     */
    private void validateAndSubmit() {
        if (loginManager.getUser().getMaritalStatus() == 0 && single == 0) {
            ToastUtils.showToast(context, "请选择你的婚况详情");
            // Auto-click marriage field for user correction
            requiredFieldClicked = true;
            onClick(findViewById(R.id.ly_marriage));
            return;
        }
        // These checks read the displayed text, so values filled from the loaded profile pass
        // without being picked again.
        if (StringUtils2.isEmpty(weightText.getText().toString())) {
            ToastUtils.showToast(context, "请选择你的体重");
            // Auto-click weight field for user correction
            requiredFieldClicked = true;
            onClick(findViewById(R.id.ly_weight));
            return;
        }
        if (StringUtils2.isEmpty(residentCityText.getText().toString())) {
            ToastUtils.showToast(context, "请选择你的户口所在地");
            // Auto-click resident city field for user correction
            requiredFieldClicked = true;
            onClick(findViewById(R.id.ly_resident_city));
            return;
        }
        if (StringUtils2.isEmpty(companyTypeText.getText().toString())) {
            ToastUtils.showToast(context, "请选择你的单位类型");
            // Auto-click company type field for user correction
            requiredFieldClicked = true;
            onClick(findViewById(R.id.ly_company_type));
            return;
        }
        if (StringUtils2.isEmpty(housingText.getText().toString())) {
            ToastUtils.showToast(context, "请选择你的住房情况");
            // Auto-click housing field for user correction
            requiredFieldClicked = true;
            onClick(findViewById(R.id.ly_housing_conditions));
            return;
        }
        if (StringUtils2.isEmpty(carText.getText().toString())) {
            ToastUtils.showToast(context, "请选择你的购车情况");
            // Auto-click car field for user correction
            requiredFieldClicked = true;
            onClick(findViewById(R.id.ly_car_conditions));
            return;
        }
        if (StringUtils2.isEmpty(healthText.getText().toString())) {
            ToastUtils.showToast(context, "请选择你的健康状况");
            // Auto-click health field for user correction
            requiredFieldClicked = true;
            onClick(findViewById(R.id.ly_health_conditions));
            return;
        }
        if (StringUtils2.isEmpty(characterText.getText().toString())) {
            ToastUtils.showToast(context, "请选择你的性格特点");
            // Auto-click character field for user correction
            requiredFieldClicked = true;
            onClick(findViewById(R.id.ly_character));
            return;
        }
        if (StringUtils2.isEmpty(zodiacText.getText().toString())) {
            ToastUtils.showToast(context, "请选择你的生肖");
            // Auto-click zodiac field for user correction
            requiredFieldClicked = true;
            onClick(findViewById(R.id.ly_chinese_zodiac));
            return;
        }
        if (!agreementCheck.isChecked()) {
            ToastUtils.showToast(context, "请勾选保证条款");
            return;
        }
        // From here on every early return and failure path must dismiss this progress dialog,
        // since saveDetailInfo is the only other place that closes it.
        DialogHelper.showProgressDialog(this);

        String declaration = declarationEdit.getText().toString().trim();
        if (!StringUtils2.isEmpty(declaration)) {
            // Length is counted in Java chars after trimming; a 9-character declaration stops the
            // submit, while an empty one is allowed and skips the check.
            if (declaration.length() < 10) {
                ToastUtils.showToast(context, "爱情宣言要求10个字以上~");
                declarationEdit.requestFocus();
                DialogHelper.dismissProgressDialog();
                return;
            }
            // Check if declaration hasn't changed - skip the text check
            if (matchMaking != null && declaration.equals(matchMaking.getLove_declaration())) {
                declarationValid = true;
            } else {
                declarationValid = false;
                // The flag is cleared before the check starts so trySaveDetails cannot save until
                // the checked text has been written back.
                uploadDeclaration(declaration);
            }
        } else {
            declarationValid = true;
        }

        String mateRequirement = mateRequirementEdit.getText().toString().trim();
        if (!StringUtils2.isEmpty(mateRequirement)) {
            if (mateRequirement.length() < 10) {
                ToastUtils.showToast(context, "择偶条件要求10个字以上~");
                mateRequirementEdit.requestFocus();
                DialogHelper.dismissProgressDialog();
                // A declaration check already on its way must not save this stopped attempt.
                mateRequirementValid = false;
                return;
            }
            // Check if mate requirement hasn't changed - skip the text check
            if (matchMaking != null && mateRequirement.equals(matchMaking.getMate_requirement())) {
                mateRequirementValid = true;
            } else {
                mateRequirementValid = false;
                uploadMateRequirement(mateRequirement);
            }
        } else {
            mateRequirementValid = true;
        }

        // The voice is optional. An unchanged server clip or an already uploaded one counts as
        // valid at once; a new local recording must be uploaded first.
        if (!StringUtils2.isEmpty(voicePath)) {
            // Check if voice hasn't changed - skip upload
            if ((matchMaking != null && voicePath.equals(matchMaking.getIntro_by_sound()))
                    || voicePath.equals(uploadedVoicePath)) {
                voiceValid = true;
            } else {
                voiceValid = false;
                uploadVoice();
            }
        } else {
            voiceValid = true;
        }

        // When nothing asynchronous was started, all three flags are true and this saves straight
        // away.
        trySaveDetails();
    }

    /**
     * Uploads the local recording; on success the returned server path replaces voicePath before
     * the save is retried. On failure the flag stays false, so no save happens until the next
     * submit.
     */
    private void uploadVoice() {
        File file = new File(voicePath);
        FileUploadHelper.uploadFile(context, loginManager.getLoginInfo().accessToken, file,
                new FileUploadHelper.UploadCallback() {
                    @Override
                    public void onSuccess(String result) {
                        voicePath = result;
                        uploadedVoicePath = result;
                        voiceValid = true;
                        trySaveDetails();
                    }

                    @Override
                    public void onFailure() {
                        ToastUtils.showToastRes(context, R.string.upload_failed);
                        DialogHelper.dismissProgressDialog();
                    }
                });
    }

    /**
     * Without any voice the icon opens the recorder. Otherwise each tap switches between stopping
     * and starting playback.
     */
    private void toggleVoicePlayback() {
        if (StringUtils2.isEmpty(voicePath)) {
            startVoiceRecord();
            return;
        }
        if (voicePlaying) {
            voicePlayer.stop();
            voicePlaying = false;
            stopVoicePlayback();
        } else {
            startVoicePlayback();
        }
    }

    /**
     * Started without a request code; the result comes back through onVoiceRecorded instead of
     * onActivityResult.
     */
    private void startVoiceRecord() {
        Intent intent = new Intent(context, VoiceRecordActivity2.class);
        intent.putExtra("isVoiceIntroduce", true);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the character chooser reports back here, under the request code given in onClick;
        // the shown label and the sent tag come from two separate extras.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 0x65) {
            characterText.setText(data.getStringExtra("valueStr"));
            characterText.setTag(data.getStringExtra("value"));
        }
    }

    @Override
    public void onClick(View v) {
        // Skip throttle check for required field clicks from validateAndSubmit
        if (ClickThrottle.isDuplicateCall() && !requiredFieldClicked) {
            return;
        }
        requiredFieldClicked = false;
        switch (v.getId()) {
            case R.id.ly_marriage: {
                showMaritalStatusPicker();
                break;
            }
            case R.id.ly_weight: {
                int defaultKgIndex = 0;
                // Sex 1 starts the weight wheel at index 25, which is 35+25 = 60kg; any other
                // value starts at index 15, which is 50kg.
                if (loginManager.getUser().getSex() == 1) {
                    defaultKgIndex = 25;//默认体重60KG, 25表示60kg停靠在滚轮中间
                } else {
                    defaultKgIndex = 15;//默认体重50KG, 15表示50kg停靠在滚轮中间
                }
                showOptionPicker("体重", createWeightItems(), defaultKgIndex, weightText);
                break;
            }
            case R.id.ly_resident_city: {
                showResidentCityPicker();
                break;
            }
            case R.id.ly_company_type: {
                showOptionPicker("单位类型", loadDictItems("301"), 0, companyTypeText);
                break;
            }
            case R.id.ly_housing_conditions: {
                showOptionPicker("住房情况", loadDictItems("320"), 0, housingText);
                break;
            }
            case R.id.ly_car_conditions: {
                showOptionPicker("购车情况", loadDictItems("324"), 0, carText);
                break;
            }
            case R.id.ly_health_conditions: {
                showOptionPicker("健康状况", loadDictItems("327"), 0, healthText);
                break;
            }
            case R.id.ly_character: {
                Intent intent = new Intent(context, HobbiesChooseActivity.class);
                intent.putExtra("type", 4);
                // Passes the loaded disposition ids as a comma list so the chooser can preselect
                // them; an empty string means none.
                intent.putExtra("selectedId", matchMaking != null ? joinIds(matchMaking.getDisposition()) : "");
                startActivityForResult(intent, 0x65);
                break;
            }
            case R.id.ly_chinese_zodiac: {
                showOptionPicker("生肖", loadDictItems("384"), 0, zodiacText);
                break;
            }
            case R.id.tv_voice_introduce:
                startVoiceRecord();
                break;
            case R.id.iv_voice_introduce:
            case R.id.tv_voice_introduce_timeLen:
            case R.id.voice_anim:
                toggleVoicePlayback();
                break;
            case R.id.btn_submit: {
                validateAndSubmit();
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (voicePlaying && voicePlayer != null) {
            voicePlayer.stop();
            voicePlaying = false;
            stopVoicePlayback();
        }
    }

    /**
     * Sends the text through the text check; on success the edit shows the returned text and the
     * save is retried. On failure only the progress dialog closes and the flag stays false.
     */
    private void uploadDeclaration(String text) {
        TextFilter.checkText(context, loginManager, text, new TextFilter.TextCheckCallback() {
            @Override
            public void onSuccess(String checkedText) {
                declarationEdit.setText(checkedText);
                declarationValid = true;
                trySaveDetails();
            }

            @Override
            public void onFailure() {
                DialogHelper.dismissProgressDialog();
            }
        });
    }

    /**
     * Same flow as uploadDeclaration but for the mate requirement edit and its flag.
     */
    private void uploadMateRequirement(String text) {
        TextFilter.checkText(context, loginManager, text, new TextFilter.TextCheckCallback() {
            @Override
            public void onSuccess(String checkedText) {
                mateRequirementEdit.setText(checkedText);
                mateRequirementValid = true;
                trySaveDetails();
            }

            @Override
            public void onFailure() {
                DialogHelper.dismissProgressDialog();
            }
        });
    }

    private List<DictItem> loadDictItems(String dictId) {
        return DictManager.getInstance().getDictItems(dictId);
    }

    /**
     * Joins ids with commas and no trailing separator, e.g. [3, 7, 12] gives "3,7,12"; a null or
     * empty list gives "".
     */
    private String joinIds(List<Integer> userId) {
        if (StringUtils2.isEmptyList(userId)) {
            return "";
        }
        StringBuilder buffer = new StringBuilder();
        int i = 0;
        while (true) {
            buffer.append(userId.get(i));
            i++;
            if (i == userId.size()) {
                break;
            }
            buffer.append(",");
        }
        return buffer.toString();
    }

    /**
     * Status 0 shows the pending-review note and -1 shows the rejection with its reason in red;
     * any other status leaves the label unchanged.
     */
    private void showReviewState(TextView stateText, int verifyStatus, String denyReason) {
        if (verifyStatus == 0) {
            // Pending review
            stateText.setVisibility(View.VISIBLE);
            stateText.setText(R.string.info_wait_for_review);
            stateText.setTextColor(getResources().getColor(R.color.zy_text_sec));
        } else if (verifyStatus == -1) {
            // Rejected
            stateText.setVisibility(View.VISIBLE);
            stateText.setText("此项审核不通过：" + denyReason);
            stateText.setTextColor(getResources().getColor(R.color.color_red));
        }
    }

    private void showOptionPicker(String title, List<DictItem> items, int defaultIndex, TextView target) {
        // The dialog opens at defaultIndex, and on confirm writes the item text as the label and a
        // tag that saveDetailInfo sends.
        singlePickerDialog = SimplePickerDialog.newInstanceAtPosition(items, title, defaultIndex, new DialogListener() {
            @Override
            public void onConfirm(BaseDialogFragment dialog) {
                target.setText(((SimplePickerDialog) dialog).getSelectedItem().getText());
                String id = ((SimplePickerDialog) dialog).getSelectedItem().getId();
                // A non-empty id is used as the tag. Otherwise the number is taken from the label,
                // so a weight entry "60kg" is tagged "60".
                if (!StringUtils2.isEmpty(id)) {
                    target.setTag(id);
                } else {
                    // 解析出kg数，设置为tag
                    target.setTag(target.getText().toString().replace("kg", ""));
                }
            }

            @Override
            public void onCancel(BaseDialogFragment dialog) {
            }
        });
        singlePickerDialog.show(getFragmentManager(), "dialog");
    }

    // Voice recording result handling
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onVoiceRecorded(VoiceRecordEvent event) {
        // The duration arrives in milliseconds and is truncated to whole seconds, so 2500 becomes
        // 2; the path is stored even when the label is not updated.
        voicePath = event.filePath;
        voiceDuration = (int) (event.duration / 1000);
        // A recording shorter than one second gives a duration of 0 and leaves the length label as
        // it was.
        if (!TextUtils.isEmpty(voicePath) && voiceDuration > 0) {
            showVoiceDuration();
        }
    }
}

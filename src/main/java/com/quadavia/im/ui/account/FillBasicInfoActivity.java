/*
 * Screen where a user fills in or edits basic profile data (avatar, nickname, gender, birthday,
 * marriage, height, education, profession, salary, work and birth regions, hobbies) and sends it
 * to the server. The launching intent picks the mode: register mode loads the user from the server
 * and loads the picker dictionary, while edit mode works on a clone of the locally known self.
 * Picker dialogs and child activities write each choice both into the working copy `user` and into
 * its TextView. The next-step button runs validateAndSubmit, then updateNickname, then
 * submitProfile, which sends only fields that differ from loginManager.getSelf(); onProfileSaved
 * caches the result and moves on. An ID-card-audited user cannot change gender, birthday or birth
 * region, and replaces the avatar through AvatarUpdateActivity.
 */
package com.quadavia.im.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quadavia.im.AppHelper;
import com.quadavia.im.MyApplication;
import com.quadavia.im.R;
import com.quadavia.im.bean.WXUserInfo;
import com.quadavia.im.bean.event.MessageLogin;
import com.quadavia.im.bean.me.DictItem;
import com.quadavia.im.bean.me.User;
import com.quadavia.im.db.I18n;
import com.quadavia.im.data.dict.DictManager;
import com.quadavia.im.db.dao.UserCache;
import com.quadavia.im.helper.DialogHelper;
import com.quadavia.im.helper.EventBusHelper;
import com.quadavia.im.helper.FileUploadHelper;
import com.quadavia.im.helper.ImageLoader2;
import com.quadavia.im.helper.TextFilter;
import com.quadavia.im.model.VerifyResult;
import com.quadavia.im.ui.MainActivity;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.util.ClickThrottle;
import com.quadavia.im.util.CropUtils;
import com.quadavia.im.util.PreferenceUtil;
import com.quadavia.im.util.SkinManager;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.TaskRunner;
import com.quadavia.im.util.TextInputFilter;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.util.log.AppLog;
import com.quadavia.im.view.ClearEditText;
import com.quadavia.im.view.pickView.BaseDialogFragment;
import com.quadavia.im.view.pickView.DatePickerDialog;
import com.quadavia.im.view.pickView.DialogListener;
import com.quadavia.im.view.pickView.Division;
import com.quadavia.im.view.pickView.DivisionPickerDialog;
import com.quadavia.im.view.pickView.MarriagePickerDialog;
import com.quadavia.im.view.pickView.SimplePickerDialog;
import com.quadavia.im.wxapi.WXUserInfoClient;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;
import network.http.okhttp.client.result.CountableData;

import me.nereo.multi_image_selector.MultiImageSelector;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;

public class FillBasicInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Of these request codes, CODE_THREE is the one the crop step is started with in
     * onActivityResult and matched against when the cropped image comes back.
     */
    public static final int CODE_ONE = 0x01;
    public static final int CODE_TWO = 0x02;
    public static final int CODE_THREE = 0x03;
    public static final int CODE_FOUR = 0x04;
    public static final int CODE_FIVE = 0x05;

    /**
     * Fetched on the first onClick and reused to hide the soft keyboard on every later click.
     */
    private InputMethodManager inputMethodManager;
    /**
     * 裁剪后输出图片的Uri
     */
    private Uri imageUri;

    /**
     * Defaults to true; only an explicit "isRegister" extra of false in onCreate switches to edit
     * mode. It chooses the user source, the submit URL, the exit confirmation and which fields
     * fillViews shows.
     */
    private boolean isRegister = true;

    /**
     * Written by fillViews, the third-party prefill, uploadAvatar and the AvatarUpdateActivity
     * result.
     */
    ImageView avatarView;

    private String unusedText;

    private TextView workRegionText;
    private TextView bornRegionText;
    private TextView hobbiesText;
    private ClearEditText nameEdit;
    private TextView genderText;
    private TextView birthdayText;
    private TextView marriageText;
    private TextView heightText;
    private TextView eduText;
    private TextView professionText;
    private TextView salaryText;
    private Button nextStepButton;


    /**
     * Only the most recent picker is kept; the gender, height, education and salary pickers all
     * share simplePickerDialog, and each show replaces the previous reference.
     */
    private BaseDialogFragment simplePickerDialog;
    private BaseDialogFragment datePickerDialog;
    private BaseDialogFragment marriagePickerDialog;

    private BaseDialogFragment divisionPickerDialog;

    /**
     * Working copy that every picker edits. submitProfile diffs it against loginManager.getSelf(),
     * so it has to be a different object than the self, or no change would be sent; edit mode
     * clones for this reason, register mode uses the server response object.
     */
    private User user;

    /**
     * Single flag recorded by fillViews; after a successful edit a different value makes
     * onProfileSaved restart MainActivity.
     */
    private int originalSingle;

    /**
     * Read from the user in fillViews. When true, clicks on gender, birthday and birth region only
     * show tipMessage, and avatar clicks open AvatarUpdateActivity instead of the image selector.
     */
    private boolean isIdcardAudited = false;

    public FillBasicInfoActivity() {
        disableLoginRequired();
    }

    /**
     * Shared by the title-bar back button, onBackPressed and interceptBack. In register mode the
     * required data is not saved yet, so the user must confirm leaving; edit mode closes right
     * away.
     */
    private void exitWithConfirm() {
        if (isRegister) {
            DialogHelper.showAlertDialog(this, I18n.getString("JX_Tip"), "基本资料必须填写，确认退出？", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            finish();
        }
    }

    /**
     * Read from the "thirdToken" extra in initData. When it is non-empty, the profile is prefilled
     * from the third party and registration goes to thirdRegisterUrl.
     */
    private String thirdToken;

    /**
     * Asks the server for the current user. Only resultCode 1 replaces `user`, fills the views and
     * starts the third-party prefill; a non-1 result or a network error falls back to a clone of
     * the local self without filling the views.
     */
    private void loadUserInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("access_token", loginManager.getSelfStatus().accessToken);
        HttpClient.newRequest().url(loginManager.getConfig().userGetUrl).params(params).build().execute(new JsonCallback<User>(User.class) {
            @Override
            public void onError(Call call, Exception e) {
                try {
                    user = (User) loginManager.getSelf().clone();
                } catch (CloneNotSupportedException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onResponse(ApiResponse<User> response) {
                if (response.getResultCode() == 1) {
                    User user = response.getData();
                    FillBasicInfoActivity.this.user = user;
                    // The prefill runs only after `user` has been set, because its UI-thread step
                    // writes into `user` and then calls fillViews again, which puts the
                    // third-party sex and nickname on screen.
                    fillViews();
                    prefillFromThirdParty();
                } else {
                    try {
                        user = (User) loginManager.getSelf().clone();
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Hides the system action bar in favour of the layout's own title bar. Edit mode adds a
     * right-hand menu that opens DetailInfoActivity under request 104; that result reruns
     * initData.
     */
    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitWithConfirm();
            }
        });
        ((TextView) findViewById(R.id.tv_title_center)).setText(I18n.getString("JX_BaseInfo"));
        if (!isRegister) {
            TextView tvMenuRight = (TextView) findViewById(R.id.tv_menu_right);
            tvMenuRight.setText("详细资料");
            tvMenuRight.setOnClickListener(v -> {
                startActivityForResult(new Intent(context, DetailInfoActivity.class), 104);
            });
        }
    }

    /**
     * Edit mode fills the views synchronously from a clone of self and hides the upload label.
     * Register mode starts the asynchronous loadUserInfo and the dictionary load. In both modes
     * thirdToken is then read from the intent.
     */
    private void initData() {
        if (!isRegister) {
            try {
                user = (User) loginManager.getSelf().clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

            findViewById(R.id.tv_upload).setVisibility(View.GONE);

            fillViews();
        } else {
            loadUserInfo();
            // A new account comes here before DataDownloadActivity, which is what stores the
            // dictionary the marriage, education, salary and A-Z pickers list.
            DictManager.getInstance().load(new DictManager.LoadCallback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure(String message) {
                }
            });
        }
        Intent intent = getIntent();
        if (intent != null) {
            thirdToken = getIntent().getStringExtra("thirdToken");
        }
        // In edit mode the prefill can run here because `user` is already set; register mode
        // starts it from loadUserInfo instead.
        if (!isRegister) {
            prefillFromThirdParty();
        }
    }

    /**
     * With a third-party token, that profile is fetched off the main thread once user is there (in
     * register mode after loadUserInfo), and its sex and nickname are copied into user and shown.
     * The avatar image loads on the UI thread.
     */
    private void prefillFromThirdParty() {
        if (!TextUtils.isEmpty(thirdToken)) {
            // The error handler reports any failure from the background step through AppHelper,
            // and no field is changed.
            TaskRunner.runAsync(this, e -> {
                AppHelper.reportError("获取第三方个人资料失败，", e);
            }, task -> {
                // The third-party profile is fetched on the background thread, and only the UI
                // step touches `user` and the views.
                WXUserInfo wxuserInfo = WXUserInfoClient.getUserInfo(thirdToken);
                task.uiThread(activity -> {
                    // WeChat's 2 (female) is the app's 0.
                    user.setSex(wxuserInfo.getSex() == 2 ? 0 : wxuserInfo.getSex());
                    user.setNickName(wxuserInfo.getNickname());
                    fillViews();
                    // The third-party picture is only shown; `user`'s avatar URL is not set here,
                    // so validateAndSubmit still asks for an uploaded avatar.
                    Glide.with(activity).load(wxuserInfo.getHeadimgurl()).into(activity.avatarView);
                });
            });
        }
    }

    /**
     * Shown as a toast whenever an audited user taps one of the three locked fields.
     */
    private final String tipMessage = "您已完成实名认证，无法修改性别、出生日期以及籍贯。";

    /**
     * Set when edit mode replaces the avatar, either by upload or through AvatarUpdateActivity,
     * and cleared by the next-step click. While it is true, onProfileSaved shows a toast and keeps
     * the screen open instead of showing the success dialog and finishing.
     */
    private boolean avatarChanged = false;

    /**
     * Each field's value TextView and its surrounding row both send clicks to onClick, where their
     * ids share one case. Setting these listeners after initData matters because the clicks read
     * `user`.
     */
    private void bindClickListeners() {
        avatarView.setOnClickListener(this);
        nextStepButton.setOnClickListener(this);
        genderText.setOnClickListener(this);
        birthdayText.setOnClickListener(this);
        marriageText.setOnClickListener(this);
        heightText.setOnClickListener(this);
        eduText.setOnClickListener(this);
        professionText.setOnClickListener(this);
        salaryText.setOnClickListener(this);
        workRegionText.setOnClickListener(this);
        bornRegionText.setOnClickListener(this);
        hobbiesText.setOnClickListener(this);
        findViewById(R.id.tv_upload).setOnClickListener(this);
        findViewById(R.id.ly_gender).setOnClickListener(this);
        findViewById(R.id.ly_birthday).setOnClickListener(this);
        findViewById(R.id.ly_marriage).setOnClickListener(this);
        findViewById(R.id.ly_height).setOnClickListener(this);
        findViewById(R.id.ly_edu).setOnClickListener(this);
        findViewById(R.id.ly_profession).setOnClickListener(this);
        findViewById(R.id.ly_salary).setOnClickListener(this);
        findViewById(R.id.ly_work_region).setOnClickListener(this);
        findViewById(R.id.ly_born_region).setOnClickListener(this);
        findViewById(R.id.ly_hobbies).setOnClickListener(this);
        TextInputFilter.attachTo(nameEdit);
        // root_view has no case in onClick, so tapping the background only hides the keyboard.
        findViewById(R.id.root_view).setOnClickListener(this);
    }

    /**
     * Copies `user` into the views and also refreshes isIdcardAudited and originalSingle, so every
     * rerun (third-party prefill, request 104) resets them. A value that is 0, empty or "0" leaves
     * its TextView untouched, so an empty view makes validateAndSubmit ask for that field.
     */
    private void fillViews() {
        isIdcardAudited = user.isIdcardAudit();
        originalSingle = user.getSingle();
        if (!StringUtils2.isEmpty(user.getAvatarUrl()))
            ImageLoader2.getInstance().displayAvatar(user.getUserId(), user.getAvatarUrl(), avatarView);

        if (!StringUtils2.isEmpty(user.getNickName())) {
            nameEdit.setText(user.getNickName());
            nameEdit.setClearIconVisible(false);
        }

        genderText.setText(user.getMyGenderStr());

        if (user.getBirthday() != 0)
            birthdayText.setText(user.getMyBirthdayStr());

        // Marriage and height are shown only when editing, so a new registration must pick them
        // even if the server already has values.
        if (!isRegister)
            marriageText.setText(user.getMyMarriageStr());

        if (user.getHeight() != 0 && (!isRegister))
            heightText.setText(user.getMyHeightStr());

        if (!StringUtils2.isEmpty(user.getEducationBackground()) && !user.getEducationBackground().equals("0"))
            eduText.setText(user.getMyEduStr());

        if (!StringUtils2.isEmpty(user.getProfession()) && !user.getProfession().equals("0"))
            professionText.setText(user.getMyProfessionStr());

        if (!StringUtils2.isEmpty(user.getMonthlySalary()) && !user.getMonthlySalary().equals("0"))
            salaryText.setText(user.getMySalaryStr());

        if (user.getProvinceId() != 0)
            bornRegionText.setText(user.getMyBordRegionStr(context));

        if (user.getWorkAreaProvinceId() != 0)
            workRegionText.setText(user.getMyWorkRegionStr(context));

        if (!StringUtils2.isEmpty(user.getHobbies()) && !user.getHobbies().equals("0"))
            hobbiesText.setText(user.getMyHobbiesStr());

        // There is no else branch, so once the lock labels are shown and the chevrons hidden, they
        // stay that way for the life of the activity.
        if (isIdcardAudited) {
            findViewById(R.id.tv_unmodifyable_gender).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_unmodifyable_birthday).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_unmodifyable_born_region).setVisibility(View.VISIBLE);


            findViewById(R.id.chevron_right_gender).setVisibility(View.GONE);
            findViewById(R.id.chevron_right_birthday).setVisibility(View.GONE);
            findViewById(R.id.chevron_right_born_region).setVisibility(View.GONE);
        }
    }

    private void findViews() {
        avatarView = (ImageView) findViewById(R.id.avatar_img);
        nameEdit = (ClearEditText) findViewById(R.id.name_edit);
        genderText = (TextView) findViewById(R.id.tv_gender);
        birthdayText = (TextView) findViewById(R.id.tv_birthday);
        marriageText = (TextView) findViewById(R.id.tv_marriage);
        heightText = (TextView) findViewById(R.id.tv_height);
        eduText = (TextView) findViewById(R.id.tv_edu);
        professionText = (TextView) findViewById(R.id.tv_profession);
        salaryText = (TextView) findViewById(R.id.tv_salary);
        workRegionText = (TextView) findViewById(R.id.tv_work_region);
        bornRegionText = (TextView) findViewById(R.id.tv_bord_region);
        hobbiesText = (TextView) findViewById(R.id.tv_hobbies);
        nextStepButton = (Button) findViewById(R.id.next_step_btn);
        nextStepButton.setBackgroundColor(SkinManager.getInstance(this).getPrimaryColor());
    }

    /**
     * Trims the field before storing it, so a name of only spaces becomes empty and fails the
     * nickname check.
     */
    private void readNickName() {
        user.setNickName(nameEdit.getText().toString().trim());
    }

    /**
     * Only year and month are shown. Calendar months start at 0, so a March 1990 date gives MONTH
     * 2 and is shown as "1990-03".
     */
    private String formatBirthday(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int monthOfYear = calendar.get(Calendar.MONTH);
        return String.format(Locale.getDefault(), "%d-%02d", year, monthOfYear + 1);
    }

    private void showBirthdayPicker() {
        datePickerDialog = DatePickerDialog.newInstance(new DialogListener() {
            @Override
            public void onConfirm(BaseDialogFragment fragment) {
                birthdayText.setText(formatBirthday(((DatePickerDialog) fragment).getSelectedDate()));
                // The birthday is stored as epoch seconds, not milliseconds.
                user.setBirthday(((DatePickerDialog) fragment).getSelectedDate().getTimeInMillis() / 1000);
            }

            @Override
            public void onCancel(BaseDialogFragment fragment) {
                //do nothing
            }
        });
        datePickerDialog.show(getFragmentManager(), "dialog");
    }

    /**
     * cityId gets the selected leaf's id, while provinceId is overwritten at each step up the tree
     * and ends as the top-most ancestor's id.
     */
    private void showBornRegionPicker() {
        divisionPickerDialog = DivisionPickerDialog.newInstance("籍贯", new DialogListener() {
            @Override
            public void onConfirm(BaseDialogFragment fragment) {
                Division division = (Division) ((DivisionPickerDialog) fragment).getSelectedDivision();
                AppLog.debug("Child id:"+division.getId());
                user.setCityId(division.getId());
                user.setProvinceId(division.getId());
                StringBuilder stringBuilder = new StringBuilder(division.getText());
                while ((division = division.getParent()) != null) {
                    // A parent name is prefixed unless it equals the whole label built so far. A
                    // leaf "X" under a parent "X" stays "X"; a leaf "X" under parent "P" becomes
                    // "PX".
                    if (!division.getText().equals(stringBuilder.toString()))
                        stringBuilder.insert(0, division.getText());
                    AppLog.debug("Parent id:"+division.getId());
                    user.setProvinceId(division.getId());
                }
                bornRegionText.setText(stringBuilder.toString());
            }

            @Override
            public void onCancel(BaseDialogFragment fragment) {

            }
        });
        divisionPickerDialog.show(getFragmentManager(),"dialog");

    }

    private void showEduPicker() {
        // Lists dictionary key "195" and opens at position 3; the item's string id goes into
        // educationBackground and its text goes into the view.
        simplePickerDialog = SimplePickerDialog.newInstanceAtPosition(DictManager.getInstance().getDictList("195"), "学历", 3, new DialogListener() {
            @Override
            public void onConfirm(BaseDialogFragment fragment) {
                eduText.setText(((SimplePickerDialog) fragment).getSelectedItem().getText());
                user.setEducationBackground(((SimplePickerDialog) fragment).getSelectedItem().getId());
            }

            @Override
            public void onCancel(BaseDialogFragment fragment) {

            }
        });
        simplePickerDialog.show(getFragmentManager(), "dialog");
    }

    /**
     * The ids are parsed with getIdInt: "1" for male and "0" for female, the same 0 that the
     * third-party prefill uses for female.
     */
    private void showGenderPicker() {
        List<DictItem> genders = new ArrayList<>();
        genders.add(new DictItem("1", "男"));
        genders.add(new DictItem("0", "女"));
        simplePickerDialog = SimplePickerDialog.newInstance(genders, "性别", new DialogListener() {
            @Override
            public void onConfirm(BaseDialogFragment fragment) {
                genderText.setText(((SimplePickerDialog) fragment).getSelectedItem().getText());
                user.setSex(((SimplePickerDialog) fragment).getSelectedItem().getIdInt());
            }

            @Override
            public void onCancel(BaseDialogFragment fragment) {
                //do nothing
            }
        });
        simplePickerDialog.show(getFragmentManager(), "dialog");
    }

    /**
     * Builds 50 entries from 150cm to 199cm. On confirm the suffix is stripped and parsed, so
     * "172cm" stores height 172.
     */
    private void showHeightPicker() {
        List<DictItem> heights = new ArrayList<>();
        for (int i = 150; i < 200; i++) {
            heights.add(new DictItem(i + "cm"));
        }
        simplePickerDialog = SimplePickerDialog.newInstance(heights, "身高", new DialogListener() {
            @Override
            public void onConfirm(BaseDialogFragment fragment) {
                String value = ((SimplePickerDialog) fragment).getSelectedItem().getText();
                heightText.setText(value);
                user.setHeight(Integer.valueOf(value.replace("cm", "")));
            }

            @Override
            public void onCancel(BaseDialogFragment fragment) {
                //do nothing
            }
        });
        simplePickerDialog.show(getFragmentManager(), "dialog");
    }

    /**
     * The only place marriage fields are written: directly, or from the confirmation dialogs in
     * showMarriagePicker.
     */
    private void saveMarriageStatus(int single, int status, String marriage) {
        user.setSingle(single);
        user.setMaritalStatus(status);
        marriageText.setText(marriage);
    }

    /**
     * The selected leaf's id becomes maritalStatus, the label is "parent-leaf", and the parent's
     * id decides the single flag.
     */
    private void showMarriagePicker() {
        marriagePickerDialog = MarriagePickerDialog.newInstance(new DialogListener() {
            @Override
            public void onConfirm(BaseDialogFragment fragment) {
                Division division = (Division) ((MarriagePickerDialog) fragment).getSelectedDivision();
                int marriageStatus = division.getId();

                StringBuilder stringBuilder = new StringBuilder(division.getText());
                division = division.getParent();
                stringBuilder.insert(0, division.getText() + "-");

                // 父级id为231时视为单身
                int single = String.valueOf(division.getId()).equals("231") ? 1 : 0;

                // Picking the same single flag and status as before changes nothing and shows no
                // dialog.
                if (single == user.getSingle() && marriageStatus == user.getMaritalStatus()) {
                    return;
                }

                // Leaving single always needs a confirmation. An audited user whose new state
                // counts as married first sees an extra warning, then the confirmation, before
                // anything is saved. Staying single saves directly.
                if (user.isSingle()) {
                    boolean isToNotSingle = !user.isSingle(single);
                    if (isToNotSingle) {
                        if (isIdcardAudited && user.isMarried(single, marriageStatus)) {
                            DialogHelper.showAlertDialog(FillBasicInfoActivity.this, context.getString(R.string.dialog_tittle_tips),
                                    "你确实已结婚了吗？修改后不可再随意更改哦~", view -> {

                                        DialogHelper.showConfirmDialog(FillBasicInfoActivity.this, getString(R.string.app_name),
                                                "恭喜你找到真爱，你还可以继续使用晴岚APP，认识更多志趣相投的朋友，分享生活的点点滴滴！",
                                                view1 -> saveMarriageStatus(single, marriageStatus, stringBuilder.toString()),
                                                false);
                                    });
                        } else {
                            DialogHelper.showConfirmDialog(FillBasicInfoActivity.this, getString(R.string.app_name),
                                    "恭喜你找到真爱，你还可以继续使用晴岚APP，认识更多志趣相投的朋友，分享生活的点点滴滴！",
                                    view -> saveMarriageStatus(single, marriageStatus, stringBuilder.toString()),
                                    false);
                        }
                    } else {
                        saveMarriageStatus(single, marriageStatus, stringBuilder.toString());

                    }


                } else {

                    // An audited, already-married user cannot change the status here; the alert
                    // leads to MarriageUpdateActivity and this selection is dropped.
                    if (isIdcardAudited && user.isMarried()) {
                        DialogHelper.showAlertDialog(FillBasicInfoActivity.this, context.getString(R.string.dialog_tittle_tips),
                                "已婚修改为其他状态，需上传相关证明图片哦~", view -> {
                                    startActivity(new Intent(context, MarriageUpdateActivity.class));
                                });
                        return;
                    }
                    // An audited user moving into a married state is warned, and the save happens
                    // only from the alert's button.
                    if (isIdcardAudited && user.isMarried(single, marriageStatus)) {
                        DialogHelper.showAlertDialog(FillBasicInfoActivity.this, context.getString(R.string.dialog_tittle_tips),
                                "你确实已结婚了吗？修改后不可再随意更改哦~", view -> {
                                    saveMarriageStatus(single, marriageStatus, stringBuilder.toString());
                                });
                        return;
                    }

                    saveMarriageStatus(single, marriageStatus, stringBuilder.toString());
                }
            }

            @Override
            public void onCancel(BaseDialogFragment fragment) {
                //do nothing
            }
        });
        marriagePickerDialog.show(getFragmentManager(), "dialog");
    }

    /**
     * Lists dictionary key "187" at position 3 and stores the item's string id as monthlySalary.
     */
    private void showSalaryPicker() {
        simplePickerDialog = SimplePickerDialog.newInstanceAtPosition(DictManager.getInstance().getDictList("187"), "月薪", 3, new DialogListener() {
            @Override
            public void onConfirm(BaseDialogFragment fragment) {
                salaryText.setText(((SimplePickerDialog) fragment).getSelectedItem().getText());
                user.setMonthlySalary(((SimplePickerDialog) fragment).getSelectedItem().getId());
            }

            @Override
            public void onCancel(BaseDialogFragment fragment) {
                //do nothing
            }
        });
        simplePickerDialog.show(getFragmentManager(), "dialog");
    }

    /**
     * Works like the birth region picker but writes workAreaCityId and workAreaProvinceId.
     */
    private void showWorkRegionPicker() {
        divisionPickerDialog = DivisionPickerDialog.newInstance("工作地区", new DialogListener() {
            @Override
            public void onConfirm(BaseDialogFragment fragment) {
                Division division = (Division) ((DivisionPickerDialog) fragment).getSelectedDivision();
                AppLog.debug("Child id:"+division.getId());
                user.setWorkAreaCityId(division.getId());
                user.setWorkAreaProvinceId(division.getId());
                StringBuilder stringBuilder = new StringBuilder(division.getText());
                while ((division = division.getParent()) != null) {
                    if (!division.getText().equals(stringBuilder.toString()))
                        stringBuilder.insert(0, division.getText());
                    AppLog.debug("Parent id:"+division.getId());
                    user.setWorkAreaProvinceId(division.getId());
                }
                workRegionText.setText(stringBuilder.toString());
            }

            @Override
            public void onCancel(BaseDialogFragment fragment) {

            }
        });

        divisionPickerDialog.show(getFragmentManager(),"dialog");

    }


    /**
     * Always sends the access token, plus only the fields that differ from loginManager.getSelf().
     * Sex is always sent in register mode. single goes out together with maritalStatus, and only
     * when maritalStatus changed. Each region's province id is sent along with its city id, and
     * only when the city id changed.
     */
    private void submitProfile() {
        Map<String, String> params = new HashMap<>();
        User oldUser = loginManager.getSelf();
        params.put("access_token", loginManager.getSelfStatus().accessToken);
        if (!user.getNickName().equals(oldUser.getNickName())) {
            params.put("nickname", user.getNickName());
        }
        if (!user.getAvatarUrl().equals(oldUser.getAvatarUrl())) {
            params.put("avatarUrl", user.getAvatarUrl());
        }
        if (user.getSex() != oldUser.getSex() || isRegister) {
            params.put("sex", String.valueOf(user.getSex()));
        }
        if (user.getBirthday() != oldUser.getBirthday()) {
            params.put("birthday", String.valueOf(user.getBirthday()));
        }
        if (user.getMaritalStatus() != oldUser.getMaritalStatus()) {
            params.put("single", String.valueOf(user.getSingle()));
            params.put("maritalStatus", String.valueOf(user.getMaritalStatus()));
        }
        if (user.getHeight() != oldUser.getHeight()) {
            params.put("height", String.valueOf(user.getHeight()));
        }
        if (!user.getEducationBackground().equals(oldUser.getEducationBackground())) {
            params.put("educationBackground", user.getEducationBackground());
        }
        if (!user.getProfession().equals(oldUser.getProfession())) {
            params.put("profession", user.getProfession());
        }
        if (!user.getMonthlySalary().equals(oldUser.getMonthlySalary())) {
            params.put("monthlySalary", user.getMonthlySalary());
        }
        if (!user.getHobbies().equals(oldUser.getHobbies())) {
            params.put("hobbies", user.getHobbies());
        }
        if (user.getWorkAreaCityId() != oldUser.getWorkAreaCityId()) {
            params.put("workAreaProvinceId", String.valueOf(user.getWorkAreaProvinceId()));
            params.put("workAreaCityId", String.valueOf(user.getWorkAreaCityId()));
        }
        if (user.getCityId() != oldUser.getCityId()) {
            params.put("provinceId", String.valueOf(user.getProvinceId()));
            params.put("cityId", String.valueOf(user.getCityId()));
        }

        // Three targets: plain registration, third-party registration (adds type "2" and the
        // openid parsed from thirdToken as loginInfo), or a profile update in edit mode.
        final String profileUrl;
        if (isRegister) {
            if (TextUtils.isEmpty(thirdToken)) {
                profileUrl = loginManager.getConfig().registerInfoUrl;
            } else {
                profileUrl = loginManager.getConfig().thirdRegisterUrl;
                params.put("type", "2");
                params.put("loginInfo", WXUserInfoClient.parseOpenid(thirdToken));
            }
        } else {
            profileUrl = loginManager.getConfig().userUpdateUrl;
        }

        // The wait dialog is dismissed at the start of both callbacks, before any result handling.
        DialogHelper.showWaitDialog(this);
        HttpClient.newRequest().url(profileUrl).params(params).build().execute(new JsonCallback<VerifyResult>(VerifyResult.class) {
            @Override
            public void onError(Call call, Exception e) {
                DialogHelper.dismissProgressDialog();
                ToastUtils.showNetError(context);
            }

            @Override
            public void onResponse(ApiResponse<VerifyResult> response) {
                DialogHelper.dismissProgressDialog();
                // When CountableData.checkResult rejects the response, this callback does nothing
                // further.
                if (!CountableData.checkResult(FillBasicInfoActivity.this, response)) {
                    return;
                }

                // resultCode 1 moves on to onProfileSaved. Any other code shows the server's
                // message in a tip dialog, or a generic toast when that message is empty.
                if (response.getResultCode() == 1) {
                    onProfileSaved();
                } else if (TextUtils.isEmpty(response.getResultMsg())) {
                    ToastUtils.showToast(context, "提交资料出错，请稍后再试");
                } else {
                    DialogHelper.showTipDialog((Activity) context, response.getResultMsg(), null);
                }
            }
        });


    }

    /**
     * Set just before validateAndSubmit calls onClick itself, so the fast-click throttle does not
     * swallow that call, which comes right after the next-step tap; onClick clears it again.
     */
    private boolean validationPending = false;

    /**
     * Checks fields in screen order and stops at the first one missing, showing a toast and
     * opening that field's picker. Nickname and avatar are checked on `user`; every other field is
     * checked through its TextView text, so what counts is what is displayed. The network check
     * comes last.
     */
    private void validateAndSubmit() {
        readNickName();
        if (TextUtils.isEmpty(user.getNickName())) {
            nameEdit.requestFocus();
            nameEdit.setError(StringUtils2.getErrorTip(this, R.string.name_empty_error));
            return;
        }
        if (StringUtils2.isEmpty(user.getAvatarUrl())) {
            ToastUtils.showToast(this, getString(R.string.must_select_avatar_can_register));
            validationPending = true;
            onClick(findViewById(R.id.avatar_img));
            return;
        }
        if (genderText.getText().toString().equals("")) {
            ToastUtils.showToast(this, "请选择你的性别");
            validationPending = true;
            onClick(findViewById(R.id.ly_gender));
            return;
        }
        if (birthdayText.getText().toString().equals("")) {
            ToastUtils.showToast(this, "请选择你的出生日期");
            validationPending = true;
            onClick(findViewById(R.id.ly_birthday));
            return;
        }


        if (marriageText.getText().toString().equals("")) {
            ToastUtils.showToast(this, "请选择你的婚况");
            validationPending = true;
            onClick(findViewById(R.id.ly_marriage));
            return;
        }

        if (heightText.getText().toString().equals("")) {
            ToastUtils.showToast(this, "请选择你的身高");
            validationPending = true;
            onClick(findViewById(R.id.ly_height));
            return;
        }
        if (eduText.getText().toString().equals("")) {
            ToastUtils.showToast(this, "请选择你的学历");
            validationPending = true;
            onClick(findViewById(R.id.ly_edu));
            return;
        }
        if (professionText.getText().toString().equals("")) {
            ToastUtils.showToast(this, "请选择你的职业");
            validationPending = true;
            onClick(findViewById(R.id.ly_profession));
            return;
        }
        if (salaryText.getText().toString().equals("")) {
            ToastUtils.showToast(this, "请选择你的月收入");
            validationPending = true;
            onClick(findViewById(R.id.ly_salary));
            return;
        }
        if (workRegionText.getText().toString().equals("")) {
            ToastUtils.showToast(this, "请选择你的工作地区");
            validationPending = true;
            onClick(findViewById(R.id.ly_work_region));
            return;
        }
        if (bornRegionText.getText().toString().equals("")) {
            ToastUtils.showToast(this, "请选择你的籍贯");
            validationPending = true;
            onClick(findViewById(R.id.ly_born_region));
            return;
        }
        if (hobbiesText.getText().toString().equals("")) {
            ToastUtils.showToast(this, "请选择你的兴趣");
            validationPending = true;
            onClick(findViewById(R.id.ly_hobbies));
            return;
        }
        if (!MyApplication.getInstance().isNetworkActive()) {
            ToastUtils.showToastRes(this, R.string.net_exception);
            return;
        }

        updateNickname();
    }

    /**
     * If the typed text differs from the stored self nickname, it goes through
     * TextFilter.checkText. On success the returned text replaces the field and `user`'s nickname,
     * and submission waits for the user to accept the truthfulness statement. An unchanged
     * nickname submits at once, without that statement.
     */
    private void updateNickname() {
        String text = nameEdit.getText().toString();
        String oldText = loginManager.getSelf().getNickName();
        if (!text.equals(oldText)) {
            TextFilter.checkText(this, loginManager, text, new TextFilter.TextCheckCallback() {
                @Override
                public void onSuccess(String data) {
                    nameEdit.setText(data);
                    user.setNickName(data);
                    DialogHelper.showAlertDialog(FillBasicInfoActivity.this, getString(R.string.dialog_tittle_tips), "本人保证所填资料属实，如有虚假，本人愿意承担一切法律责任!",
                            view -> submitProfile());
                }

                @Override
                public void onFailure() {

                }
            });
        } else {
            submitProfile();
        }
    }


    /**
     * Nothing else happens unless UserCache.saveUser returns true. Then the login manager gets
     * `user`, and status 7 is written both to the self status and to the application. A single
     * user gets skin 0 and the per-user "forbid_non_single" flag; anyone else gets skin 1.
     */
    private void onProfileSaved() {
        if (UserCache.getInstance().saveUser(user)) {
            loginManager.setUser(user);
            loginManager.getSelfStatus().userStatus = 7;
            MyApplication.getInstance().userStatus = 7;
            if (user.isSingle()) {
                SkinManager.applySkin(context, SkinManager.skins.get(0));
                PreferenceUtil.putBoolean(this, "forbid_non_single" + user.getUserId(), true);
            } else {
                SkinManager.applySkin(context, SkinManager.skins.get(1));
            }

            // Registration ends in DataDownloadActivity, still flagged as registration, after the
            // user dismisses the message.
            if (isRegister) {

                DialogHelper.showMessageDialog(this, getString(R.string.dialog_tittle_tips), "完善用户资料成功", view -> {
                    Intent intent = new Intent(context, DataDownloadActivity.class);
                    intent.putExtra("isRegister", true);
                    startActivity(intent);
                    finish();
                });

            } else {
                if (avatarChanged) {
                    ToastUtils.showToast(context, "修改用户头像成功!");
                } else {
                    DialogHelper.showMessageDialog(this, getString(R.string.dialog_tittle_tips), "修改用户资料成功!", view -> {

                        // A changed single flag sets MainActivity.singleStatusChanged and starts
                        // MainActivity before this screen finishes.
                        if (originalSingle != user.getSingle()) {
                            MainActivity.singleStatusChanged = true;
                            startActivity(new Intent(context, MainActivity.class));
                            finish();
                        } else {
                            finish();
                        }
                    });
                }
            }
        } else {
            ToastUtils.showToast(this, "保存用户资料出错，请稍后再试");
        }
    }

    /**
     * Used for audited users; the result comes back under request 103.
     */
    private void startAvatarUpdate() {
        startActivityForResult(new Intent(context, AvatarUpdateActivity.class), 103);
    }

    /**
     * Only RESULT_OK (-1) results are handled. Request 4 is the image selector, whose first path
     * is cropped 1:1 to 600x600 and returned under CODE_THREE for upload. 101 and 102 take the
     * "value" id and "valueStr" label for profession and hobbies. 103 is a new avatar URL. 104
     * reloads the data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != -1)
            return;
        if (requestCode == 4) {
            List<String> results = data.getStringArrayListExtra("select_result");
            // The crop output Uri is stored before cropping so the CODE_THREE branch can find the
            // file to upload.
            imageUri = CropUtils.getOutputMediaUri(this, 1);
            CropUtils.cropImage(this, results.get(0), imageUri, 1, 1, 600, 600, CODE_THREE);
        } else if (requestCode == CODE_THREE) {
            if (imageUri != null) {
                uploadAvatar(new File(imageUri.getPath()));
            } else {
                ToastUtils.showToastRes(this, R.string.c_crop_failed);
            }
        } else if (requestCode == 101) {
            professionText.setText(data.getStringExtra("valueStr"));
            user.setProfession(data.getStringExtra("value"));
        } else if (requestCode == 102) {
            hobbiesText.setText(data.getStringExtra("valueStr"));
            user.setHobbies(data.getStringExtra("value"));
        } else if (requestCode == 103) {
            String avatarUrl = data.getStringExtra("avatarUrl");
            ImageLoader2.getInstance().displayAvatar(user.getUserId(), avatarUrl, avatarView);
            user.setAvatarUrl(avatarUrl);
            // Unlike uploadAvatar, this path submits right away in both modes, through
            // updateNickname.
            avatarChanged = true;
            updateNickname();
        } else if (requestCode == 104) {
            initData();
        }
    }


    @Override
    public void onBackPressed() {
        exitWithConfirm();
    }



    /**
     * Rapid repeat clicks are dropped unless validationPending marks the call as coming from
     * validateAndSubmit. Every handled click clears that flag and hides the keyboard before
     * dispatching on the view id.
     */
    @Override
    public void onClick(View v) {
        if (ClickThrottle.isFastClick() && !validationPending) {
            return;
        }
        validationPending = false;
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
        }
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.avatar_img:
            case R.id.tv_upload:
                if (isIdcardAudited) {
                    startAvatarUpdate();
                } else {
                    MultiImageSelector.create()
                            .showCamera(true)
                            .single()
                            .start(this, 4);
                }
                break;
            case R.id.next_step_btn:
                // Cleared so that a save started from the button gets the normal success dialog,
                // not the avatar-only toast.
                avatarChanged = false;
                validateAndSubmit();
                break;
            case R.id.tv_gender:
            case R.id.ly_gender:
                if (isIdcardAudited) {
                    ToastUtils.showToast(context,tipMessage);
                } else {
                    showGenderPicker();
                }
                break;
            case R.id.tv_birthday:
            case R.id.ly_birthday:
                if (isIdcardAudited) {
                    ToastUtils.showToast(context,tipMessage);
                } else {
                    showBirthdayPicker();
                }
                break;
            case R.id.tv_marriage:
            case R.id.ly_marriage:
                showMarriagePicker();
                break;
            case R.id.tv_height:
            case R.id.ly_height:
                showHeightPicker();
                break;
            case R.id.ly_edu:
            case R.id.tv_edu:
                showEduPicker();
                break;
            case R.id.tv_profession:
            case R.id.ly_profession:
                // Profession and hobbies share HobbiesChooseActivity, told apart by "type" 0 or 3
                // and by request 101 or 102; the current selection goes along as "selectedId".
                Intent intent = new Intent(context, HobbiesChooseActivity.class);
                intent.putExtra("type", 0);
                intent.putExtra("selectedId", "" + user.getProfession());
                startActivityForResult(intent, 101);
                break;
            case R.id.tv_salary:
            case R.id.ly_salary:
                showSalaryPicker();
                break;
            case R.id.tv_work_region:
            case R.id.ly_work_region:
                showWorkRegionPicker();
                break;
            case R.id.tv_bord_region:
            case R.id.ly_born_region:
                if (isIdcardAudited) {
                    ToastUtils.showToast(context,tipMessage);
                } else {
                    showBornRegionPicker();
                }
                break;
            case R.id.tv_hobbies:
            case R.id.ly_hobbies:
                Intent intent1 = new Intent(context, HobbiesChooseActivity.class);
                intent1.putExtra("type", 3);
                intent1.putExtra("selectedId", user.getHobbies());
                startActivityForResult(intent1, 102);
                break;
        }
    }

    /**
     * isRegister must be read before initTitleBar and initData, which both branch on it. findViews
     * must run before initData because fillViews can write into the views synchronously.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_user_basic_info);
        isRegister = getIntent().getBooleanExtra("isRegister", true);
        initTitleBar();
        findViews();
        initData();
        bindClickListeners();
        EventBusHelper.registerEventBus(this);
    }

    protected boolean initLoginManager() {
        return false;
    }

    /**
     * Sends the base class's back interception through the same exit confirmation and returns
     * true.
     */
    @Override
    protected boolean interceptBack() {
        exitWithConfirm();
        return true;
    }

    /**
     * On success the new URL is shown and stored in `user`. Edit mode marks the avatar changed and
     * submits at once; register mode keeps the URL until the next-step submit. A failed upload
     * changes nothing.
     */
    private void uploadAvatar(File path) {
        FileUploadHelper.uploadFileP1(this, loginManager, path, new FileUploadHelper.UploadCallback() {
            @Override
            public void onSuccess(String url) {
                ImageLoader2.getInstance().displayAvatar(user.getUserId(), url, avatarView);
                user.setAvatarUrl(url);
                if (!isRegister) {
                    avatarChanged = true;
                    updateNickname();
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * A MessageLogin event on the event bus closes this screen on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onMessageLogin(MessageLogin login) {
        finish();
    }
}

/*
 * Checks in an attendee's ticket for an order passed in the intent extras under "data", optionally
 * completing identity checks. If the order's ID card is already audited, the identity inputs are
 * disabled or hidden, and the verify button sends the name and number as shown. Otherwise the user
 * can edit name, ID number, sex and birthday and capture two ID photos and one real-time avatar,
 * whose upload URLs are kept in fields. The shared photoType field records which photo is being
 * captured and is read back by onActivityResult, drawWatermark and saveAndUploadIdPhoto.
 * submitVerify posts the result and, on any server response, opens the result screen and closes
 * this one.
 */
package com.quadavia.im.ui.activities.manage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.maning.cameralibrary.c.b_2;
import com.quadavia.im.MyApplication;
import com.quadavia.im.R;
import com.quadavia.im.bean.me.account.IdCardInfo;
import com.quadavia.im.bean.meet.activities.ActivityOrderDetail;
import com.quadavia.im.helper.ActivityPictureHelper;
import com.quadavia.im.helper.DialogHelper;
import com.quadavia.im.helper.FileUploadHelper;
import com.quadavia.im.helper.ImageLoader2;
import com.quadavia.im.helper.TipsDialog;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.ui.meet.UserInfoActivity;
import com.quadavia.im.util.ClickThrottle;
import com.quadavia.im.util.DateFormatUtil;
import com.quadavia.im.util.ImageUtil;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.view.pickView.BaseDialogFragment;
import com.quadavia.im.view.pickView.DatePickerDialog;
import com.quadavia.im.view.pickView.DialogListener;
import com.quadavia.im.ui.base.AppContext;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;
import network.http.okhttp.client.result.CountableData;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.Call;

public class ActivitiesTicketVerifyActivity extends BaseActivity implements View.OnClickListener {

    private RoundedImageView avatarImage;
    private TextView nameText;
    private TextView dateText;
    private TextView locationText;
    private TextView ticketNumText;
    private TextView nicknameText;
    private EditText realNameEdit;
    private EditText idNumberEdit;
    private CheckBox agreeCheck;
    private RadioGroup sexGroup;
    private RadioButton maleRadio;
    private RadioButton femaleRadio;
    private LinearLayout birthdayLayout;
    private TextView birthdayText;
    private LinearLayout authLayout;
    private ImageView idBackImage;
    private ImageView idFrontImage;
    private ImageView realAvatarImage;
    private ImageView verifyButton;

    /**
     * Created lazily by openPhotoPicker on the first avatar capture; the 10048 and 10049 branches
     * of onActivityResult use this same instance to crop and read the image path.
     */
    private ActivityPictureHelper photoPicker;
    /**
     * Upload URLs of the three photos, set only in upload success callbacks; validateAndSubmit
     * treats empty values as not uploaded.
     */
    private String idBackUrl;
    private String idFrontUrl;
    private String realAvatarUrl;
    /**
     * 0 is the ID photo stored in idBackUrl, 1 the one in idFrontUrl, 2 the real-time avatar; set
     * by the click listeners before capture and read when results come back.
     */
    private int photoType;
    private ActivityOrderDetail orderDetail;
    /**
     * Values written by the date picker and by ID recognition are seconds, milliseconds divided by
     * 1000; submitVerify sends this as "birthday".
     */
    private long birthdayMillis = 0;
    private BaseDialogFragment datePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activities_ticket_verify);
        setupToolbar();
        bindViews();
        loadOrderDetail();
        setupClickListeners();
    }

    private void setupToolbar() {
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText("验票签到");
    }

    private void bindViews() {
        avatarImage = findViewById(R.id.iv_user_avatar);
        nameText = findViewById(R.id.tv_activities_name);
        dateText = findViewById(R.id.tv_activities_date);
        locationText = findViewById(R.id.tv_activities_location);
        ticketNumText = findViewById(R.id.tv_ticket_num);
        nicknameText = findViewById(R.id.tv_user_nickname);
        realNameEdit = findViewById(R.id.edt_real_name);
        idNumberEdit = findViewById(R.id.edt_ids_num);
        agreeCheck = findViewById(R.id.chk_read_id_info);
        sexGroup = findViewById(R.id.ly_sex);
        maleRadio = findViewById(R.id.rdo_male);
        femaleRadio = findViewById(R.id.rdo_female);
        birthdayLayout = findViewById(R.id.ly_birthday);
        birthdayText = findViewById(R.id.tv_birthday);
        authLayout = findViewById(R.id.ly_auth);
        idBackImage = findViewById(R.id.iv_id_card_back);
        idFrontImage = findViewById(R.id.iv_id_card);
        realAvatarImage = findViewById(R.id.iv_real_avatar);
        verifyButton = findViewById(R.id.btn_verify);
    }

    private void loadOrderDetail() {
        // When the extra is missing, a tip dialog closes the screen and the return skips filling
        // every view.
        orderDetail = (ActivityOrderDetail) getIntent().getExtras().getSerializable("data");
        if (orderDetail == null) {
            DialogHelper.showTipDialog(this, getString(R.string.dialog_tittle_tips), "数据异常", view -> finish());
            return;
        }

        // Audited orders lock the identity inputs; only unaudited ones get the sex, birthday and
        // photo handlers.
        if (orderDetail.isIdcardAudit()) {
            disableEditing();
        } else {
            initBirthdayAndPhotos();
        }

        ImageLoader2.getInstance().displayImage(orderDetail.getAvatarUrl(), avatarImage);
        nameText.setText(orderDetail.getPartyTitle());
        dateText.setText("时间：" + orderDetail.getActivityTimeTips());
        locationText.setText("地点：" + orderDetail.getLocation());
        ticketNumText.setText("编号：" + orderDetail.getRegNumber() + " (" + orderDetail.getTicketTitle() + ")");
        nicknameText.setText("昵称：" + orderDetail.getUserNickName());

        nicknameText.setOnClickListener(v -> {
            UserInfoActivity.start(mContext, orderDetail.getUserId() + "");
        });

        realNameEdit.setText(orderDetail.getRealName());
        idNumberEdit.setText(orderDetail.getIdNumber());
    }

    private void disableEditing() {
        // Backgrounds cleared and fields disabled so audited values cannot be edited; the agree
        // row, sex, birthday and photo sections are hidden.
        realNameEdit.setBackground(null);
        realNameEdit.setEnabled(false);
        idNumberEdit.setBackground(null);
        idNumberEdit.setEnabled(false);
        findViewById(R.id.ly_read_id_info).setVisibility(View.GONE);
        sexGroup.setVisibility(View.GONE);
        birthdayLayout.setVisibility(View.GONE);
        authLayout.setVisibility(View.GONE);
    }

    private void initBirthdayAndPhotos() {
        // Sex 0 checks the female button; any other value leaves the group as the layout set it.
        if (orderDetail.getMatchMaking().getSex() == 0) {
            femaleRadio.setChecked(true);
        }

        birthdayMillis = orderDetail.getMatchMaking().getBirthday();
        birthdayText.setText(DateFormatUtil.formatDate(birthdayMillis, "yyyy-MM"));
        birthdayText.setOnClickListener(v -> showDatePicker());

        // Both ID photos use request code 100, whose result onActivityResult watermarks and
        // uploads; the avatar goes through the picture helper instead.
        idBackImage.setOnClickListener(v -> {
            photoType = 0;
            b_2.a().a(this, 100);
        });

        idFrontImage.setOnClickListener(v -> {
            photoType = 1;
            b_2.a().a(this, 100);
        });

        realAvatarImage.setOnClickListener(v -> {
            photoType = 2;
            openPhotoPicker();
        });
    }

    private void openPhotoPicker() {
        if (photoPicker == null) {
            photoPicker = new ActivityPictureHelper(this);
        }
        photoPicker.takePicture();
    }

    private void setupClickListeners() {
        verifyButton.setOnClickListener(this);
    }

    /**
     * Name and number are checked first, then photos: no photos submits a basic check, all three
     * submit a full one, and a partial set asks for confirmation and then submits a basic check.
     * For example, with only idBackUrl set, the dialog lists the two missing photos.
     */
    private void validateAndSubmit() {
        String realName = realNameEdit.getText().toString().trim();
        if (StringUtils2.isEmpty(realName)) {
            ToastUtils.showToast(mContext, "请输入真实姓名");
            return;
        }

        String idNumber = idNumberEdit.getText().toString().trim();
        if (StringUtils2.isEmpty(idNumber)) {
            ToastUtils.showToast(mContext, "请输入身份证号");
            return;
        }

        if (StringUtils2.isEmpty(idBackUrl) && StringUtils2.isEmpty(idFrontUrl) && StringUtils2.isEmpty(realAvatarUrl)) {
            submitVerify(realName, idNumber, false);
        } else if (!StringUtils2.isEmpty(idBackUrl) && !StringUtils2.isEmpty(idFrontUrl) && !StringUtils2.isEmpty(realAvatarUrl)) {
            submitVerify(realName, idNumber, true);
        } else {
            String tips = "";
            if (StringUtils2.isEmpty(idBackUrl)) {
                tips += "未上传身份证人面照；";
            }
            if (StringUtils2.isEmpty(idFrontUrl)) {
                tips += "未上传身份证国徽面照；";
            }
            if (StringUtils2.isEmpty(realAvatarUrl)) {
                tips += "未上传真人照；";
            }
            tips += "\n将无法完成身份认证，是否继续？";

            DialogHelper.showConfirmDialog(this, getString(R.string.dialog_tittle_tips), tips, view -> {
                submitVerify(realName, idNumber, false);
            });
        }
    }

    private void recognizeIdCard(String url) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppContext.getSelfStatus().accessToken);
        params.put("url", url);

        // A network error or a result code other than 1 shows a tip; success fills the form from
        // the card data.
        HttpClient.get().url(AppContext.getConfig().idCardRecognizeUrl).params(params).build().execute(new JsonCallback<IdCardInfo>(IdCardInfo.class) {
            @Override
            public void onError(Call call, Exception e) {
                showErrorTip(getString(R.string.net_exception));
            }

            @Override
            public void onResponse(ApiResponse<IdCardInfo> response) {
                if (response.getResultCode() == 1) {
                    IdCardInfo idCard = response.getData();
                    fillFromIdCard(idCard);
                } else {
                    showErrorTip(response.getResultMsg());
                }
            }
        });
    }

    private void showDatePicker() {
        datePicker = DatePickerDialog.newInstance(new DialogListener() {
            @Override
            public void onConfirm(BaseDialogFragment dialog) {
                DatePickerDialog pickerDialog = (DatePickerDialog) dialog;
                birthdayText.setText(formatYearMonth(pickerDialog.getSelectedDate()));
                // Stored in seconds to match the other writers of birthdayMillis.
                birthdayMillis = pickerDialog.getSelectedDate().getTimeInMillis() / 1000;
            }

            @Override
            public void onCancel(BaseDialogFragment dialog) {
            }
        });
        datePicker.show(this.getFragmentManager(), "dialog");
    }

    private String formatYearMonth(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so +1 is needed: MONTH 0 prints as "01".
        int month = calendar.get(Calendar.MONTH);
        return String.format(Locale.getDefault(), "%d-%02d", year, month + 1);
    }

    private void showErrorTip(String errorMessage) {
        // A null or empty message falls back to the default recognition-failure text;
        // fillFromIdCard passes null to get it.
        if (StringUtils2.isEmpty(errorMessage)) {
            errorMessage = "获取身份证信息失败，请注意核对";
        }
        new TipsDialog(mContext).showTips(errorMessage);
    }

    private Bitmap drawWatermark(Bitmap bitmap, String watermarkText) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Draws onto a new ARGB_8888 bitmap of the same size, so the passed bitmap is left
        // unchanged.
        Bitmap watermarkedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(watermarkedBitmap);
        canvas.drawBitmap(bitmap, 0, 0, null);

        Paint paint = new Paint();
        // Red text at alpha 80 out of 255, size 30 px, so the mark stays partly see-through.
        paint.setColor(0xFFFF0000);
        paint.setAlpha(80);
        paint.setTextSize(30);

        // For an 856×540 image, type 0 text starts at (28, 405) from width/30 and 3/4 height;
        // other types start at (122, 297) from width/7 and 11/20 height, using integer division.
        if (photoType == 0) {
            canvas.drawText(watermarkText, 1 * width / 30, 3 * height / 4, paint);
        } else {
            canvas.drawText(watermarkText, 1 * width / 7, 11 * height / 20, paint);
        }

        canvas.save();
        canvas.restore();
        return watermarkedBitmap;
    }

    private void fillFromIdCard(IdCardInfo idCardInfo) {
        // A missing name or number shows the default tip and changes no field.
        if (StringUtils2.isEmpty(idCardInfo.getName()) || StringUtils2.isEmpty(idCardInfo.getIdSerialNumber())) {
            showErrorTip(null);
            return;
        }

        realNameEdit.setText(idCardInfo.getName());
        idNumberEdit.setText(idCardInfo.getIdSerialNumber());
        // Gender "女" checks the female button; any other value unchecks it.
        femaleRadio.setChecked(idCardInfo.getGender().equals("女"));

        String birthDay = idCardInfo.getBirthDay();
        // Expects 8 characters: four for the year, two for the month and two for the day. The
        // label shows year-month, and the full date is parsed in the default time zone into
        // seconds.
        if (birthDay.length() == 8) {
            birthdayText.setText(birthDay.substring(0, 4) + "-" + birthDay.substring(4, 6));
            String birthDayStr = birthDay.substring(0, 4) + "-" + birthDay.substring(4, 6) + "-" + birthDay.substring(6, 8);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                birthdayMillis = sdf.parse(birthDayStr).getTime() / 1000;
            } catch (ParseException e) {
                e.printStackTrace();
                new TipsDialog(mContext).showTips("解析出生日期失败，请注意核对");
            }
        } else {
            new TipsDialog(mContext).showTips("获取出生日期失败，请注意核对");
        }
    }

    /**
     * The basic check sends token, order id, name and number; a full check adds birthday, sex ("1"
     * if male is checked, else "0") and the three photo URLs.
     */
    private void submitVerify(String realName, String idNumber, boolean isFullVerification) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", AppContext.getSelfStatus().accessToken);
        params.put("orderId", orderDetail.getOrderId() + "");
        params.put("realName", realName);
        params.put("idNumber", idNumber);

        if (isFullVerification) {
            params.put("birthday", birthdayMillis + "");
            params.put("sex", maleRadio.isChecked() ? "1" : "0");
            params.put("photoHead", idBackUrl);
            params.put("photoNation", idFrontUrl);
            params.put("realTimeAvatar", realAvatarUrl);
        }

        HttpClient.post().url(AppContext.getConfig().ticketVerifyUrl).params(params).build().execute(new JsonCallback<CountableData>(CountableData.class) {
            @Override
            public void onError(Call call, Exception e) {
                ToastUtils.showNetError(mContext);
            }

            @Override
            public void onResponse(ApiResponse<CountableData> response) {
                // Any server response, success or failure, opens the result screen with resultCode
                // 1 or 0 (plus the message on failure) and closes this one; a network error only
                // shows a toast and stays.
                Intent intent = new Intent(mContext, ActivitiesTicketVerifyResultActivity.class);
                if (response.getResultCode() == 1) {
                    intent.putExtra("resultCode", 1);
                } else {
                    intent.putExtra("resultCode", 0);
                    intent.putExtra("resultMsg", response.getResultMsg());
                }
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results return early and leave photoType as it was set.
        if (resultCode != RESULT_OK) return;

        if (requestCode == 10048) {
            // picture taken: crop it to the id card or avatar size
            if (photoType != 2) {
                // The 856×540 crop matches the size used to load the cropped ID photo in the 10049
                // branch.
                photoPicker.cropImage(856, 540);
            } else {
                photoPicker.cropImage(600, 600);
            }
        } else if (requestCode == 10049) {
            // picture cropped
            if (photoType != 2) {
                // Loaded at the crop size, watermarked, then saved and uploaded as the photo
                // selected by photoType.
                Bitmap original = ImageUtil.loadScaledBitmap(photoPicker.getImagePath(), 856, 540);
                Bitmap watermarked = drawWatermark(original, "此证件仅供真约身份审核用，其他用途无效");
                saveAndUploadIdPhoto(watermarked);
            } else {
                uploadRealAvatar(photoPicker.getImagePath());
            }
        } else if (requestCode == 100) {
            // The captured file's path arrives under "IntentKeyFilePath"; the bitmap returned for
            // it is watermarked and uploaded like a cropped ID photo.
            String imagePath = data.getStringExtra("IntentKeyFilePath");
            Bitmap original = com.maning.cameralibrary.c.a_2.a(new File(imagePath));
            Bitmap watermarked = drawWatermark(original, "此证件仅供真约身份审核用，其他用途无效");
            saveAndUploadIdPhoto(watermarked);
        }
    }

    /**
     * On success the avatar is shown and its URL stored; on failure only a toast appears and any
     * earlier URL stays.
     */
    private void uploadRealAvatar(String imagePath) {
        File imageFile = new File(imagePath);
        FileUploadHelper.uploadFileP1(mContext, loginManager, imageFile, new FileUploadHelper.UploadCallback() {
            @Override
            public void onSuccess(String url) {
                ImageLoader2.getInstance().displayImage(url, realAvatarImage);
                realAvatarUrl = url;
            }

            @Override
            public void onFailure() {
                ToastUtils.showToast(mContext, "上传图片失败");
            }
        });
    }

    private void saveAndUploadIdPhoto(Bitmap bitmap) {
        // Type 0 is written to idBack.jpg and any other type to idFront.jpg in the app directory,
        // replacing the previous file of that type.
        String savePath = MyApplication.getInstance().appDir + (photoType == 0 ? "/idBack.jpg" : "/idFront.jpg");
        boolean success = ImageUtil.saveBitmap(bitmap, savePath);
        if (!success) {
            ToastUtils.showToast(mContext, "图像保存失败");
            return;
        }

        File imageFile = new File(savePath);
        final int uploadType = photoType;
        FileUploadHelper.uploadFileP1(mContext, loginManager, imageFile, new FileUploadHelper.UploadCallback() {
            @Override
            public void onSuccess(String url) {
                // The photo type is taken when the upload starts, not when it finishes. Recognition
                // runs only for the type 0 photo, and only when the agree box is checked.
                if (uploadType == 0) {
                    ImageLoader2.getInstance().displayImage(url, idBackImage);
                    idBackUrl = url;
                    if (agreeCheck.isChecked()) {
                        recognizeIdCard(url);
                    }
                } else {
                    // Any type other than 0 fills the photo stored in idFrontUrl, with no
                    // recognition.
                    ImageLoader2.getInstance().displayImage(url, idFrontImage);
                    idFrontUrl = url;
                }
            }

            @Override
            public void onFailure() {
                ToastUtils.showToast(mContext, "上传图片失败");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped before any submit, so one tap sends one request.
        if (ClickThrottle.isFastDoubleClick()) return;

        if (v.getId() == R.id.btn_verify) {
            // Audited orders skip validation and send the field text untrimmed as a basic check.
            if (orderDetail.isIdcardAudit()) {
                submitVerify(realNameEdit.getText().toString(), idNumberEdit.getText().toString(), false);
            } else {
                validateAndSubmit();
            }
        }
    }
}

/*
 * Collects partner-search conditions through pickers and chooser screens, then starts
 * SearchResultActivity with a map of request parameters and a readable summary of the chosen
 * conditions. onCreate loads the unlimited label, sets up the title bar, binds views and routes
 * each row and text view to onClick, which opens the matching picker or chooser. Pickers write
 * their selection into the text views, and some also keep a dictionary id or region id in fields.
 * submitSearch reads the text views first and uses those fields only when the text is set and is
 * not the unlimited label. Age and height are range pairs checked against each other on every
 * pick, and one shared flag lets a row tap chain the minimum picker into the maximum picker; a
 * separate path searches by a typed user number alone.
 */
package com.quadavia.im.ui.meet;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.bean.me.DictItem;
import com.quadavia.im.data.dict.DictManager;
import com.quadavia.im.helper.TipsDialog;
import com.quadavia.im.ui.account.HobbiesChooseActivity;
import com.quadavia.im.ui.account.auth.AuthActivity;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.util.SkinManager;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.util.log.AppLog;
import com.quadavia.im.view.pickView.BaseDialogFragment;
import com.quadavia.im.view.pickView.DialogListener;
import com.quadavia.im.view.pickView.Division;
import com.quadavia.im.view.pickView.DivisionPickerDialog;
import com.quadavia.im.view.pickView.SimplePickerDialog;
import com.quadavia.im.ui.base.AppContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 综合条件搜索
 */
public class ConditionSearchActivity extends BaseActivity implements View.OnClickListener
{

    /**
     * Free-text user number, read only by searchByUserId; resetConditions leaves it untouched.
     */
    private EditText zyIdInput;
    private TextView searchButton;

    /**
     * Selected condition labels; submitSearch derives each request parameter from these texts, so
     * an empty text or the unlimited label means the condition is left out.
     */
    private TextView genderView;
    private TextView minAgeView;
    private TextView maxAgeView;
    private TextView marriageView;
    private TextView minHeightView;
    private TextView maxHeightView;
    private TextView eduView;
    /**
     * When checked, education is sent as the value returned by getIdsAtLeast instead of the single
     * chosen id; salaryAboveCheck does the same for salary.
     */
    private CheckBox eduAboveCheck;

    private TextView professionView;
    private TextView salaryView;
    private CheckBox salaryAboveCheck;
    private TextView workRegionView;

    private TextView bornRegionView;


    private TextView hobbiesView;

    private Button nextStepButton;

    /**
     * Set together by the work region picker: the city id is the selected division's own id and
     * the province id is its topmost ancestor's id, so both are equal when a division without a
     * parent is chosen.
     */
    private int workProvinceId;
    private int workCityId;

    /**
     * Same scheme as the work ids, filled by the birthplace picker.
     */
    private int bornProvinceId;
    private int bornCityId;

    /**
     * Ids of the last confirmed education and salary items and the values returned by the
     * profession and hobby choosers; each is sent only when its text view shows a real selection,
     * so values left over after a reset are not used.
     */
    private String educationId;
    private String salaryId;
    private String professionValue;
    private String hobbiesValue;

    /**
     * Label of the no-limit choice, loaded in onCreate before any picker can be built; every
     * picker lists it first, and comparing a text against it decides whether a condition is
     * skipped.
     */
    private String unlimitedText;
    /**
     * Hold the most recently shown dialog of each kind; each show method overwrites its field.
     */
    private BaseDialogFragment pickerDialog;
    private BaseDialogFragment divisionDialog;
    /**
     * True while a tap on the age or height row should open the maximum picker right after the
     * minimum is confirmed; one flag serves both ranges and is consumed only by a minimum
     * selection.
     */
    private boolean awaitingRangeCompletion = false;

    /**
     * Hides the platform action bar and uses the layout's own title bar, whose right-hand item
     * clears the conditions.
     */
    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                onBackPressed();
            }
        });

        TextView tvTitle = (TextView) findViewById(R.id.tv_title_center);
        tvTitle.setText("综合条件搜索");

        TextView tvMenuRight = (TextView) findViewById(R.id.tv_menu_right);
        tvMenuRight.setText("重置");
        tvMenuRight.setOnClickListener(rightClickListener);
    }

    private View.OnClickListener rightClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            resetConditions();
        }
    };

    /**
     * Row containers and the text views inside them both route to onClick; for most conditions the
     * two ids do the same thing, but age and height rows behave differently from their separate
     * min and max text views.
     */
    private void bindClickListeners() {
        searchButton.setOnClickListener(this);
        genderView.setOnClickListener(this);
        minAgeView.setOnClickListener(this);
        maxAgeView.setOnClickListener(this);
        marriageView.setOnClickListener(this);
        minHeightView.setOnClickListener(this);
        maxHeightView.setOnClickListener(this);
        eduView.setOnClickListener(this);
        professionView.setOnClickListener(this);
        salaryView.setOnClickListener(this);
        bornRegionView.setOnClickListener(this);
        workRegionView.setOnClickListener(this);
        hobbiesView.setOnClickListener(this);
        nextStepButton.setOnClickListener(this);

        findViewById(R.id.ly_gender).setOnClickListener(this);
        findViewById(R.id.ly_age).setOnClickListener(this);
        findViewById(R.id.ly_marriage).setOnClickListener(this);
        findViewById(R.id.ly_height).setOnClickListener(this);
        findViewById(R.id.ly_edu).setOnClickListener(this);
        findViewById(R.id.ly_profession).setOnClickListener(this);
        findViewById(R.id.ly_salary).setOnClickListener(this);
        findViewById(R.id.ly_work_region).setOnClickListener(this);
        findViewById(R.id.ly_born_region).setOnClickListener(this);
        findViewById(R.id.ly_hobbies).setOnClickListener(this);
    }

    private void bindViews() {
        // 用户号
        zyIdInput = (EditText) findViewById(R.id.edt_zy_id);
        searchButton = (TextView) findViewById(R.id.btn_search);

        genderView = (TextView) findViewById(R.id.tv_gender);
        minAgeView = (TextView) findViewById(R.id.tv_age_min);
        maxAgeView = (TextView) findViewById(R.id.tv_age_max);
        marriageView = (TextView) findViewById(R.id.tv_marriage);
        minHeightView = (TextView) findViewById(R.id.tv_height_min);
        maxHeightView = (TextView) findViewById(R.id.tv_height_max);
        eduView = (TextView) findViewById(R.id.tv_edu);
        eduAboveCheck = (CheckBox) findViewById(R.id.chk_edu_above);

        professionView = (TextView) findViewById(R.id.tv_profession);
        salaryView = (TextView) findViewById(R.id.tv_salary);
        salaryAboveCheck = (CheckBox) findViewById(R.id.chk_edu_salary_above);
        workRegionView = (TextView) findViewById(R.id.tv_work_region);

        bornRegionView = (TextView) findViewById(R.id.tv_bord_region);

        hobbiesView = (TextView) findViewById(R.id.tv_hobbies);
        nextStepButton = (Button) findViewById(R.id.next_step_btn);

        // The submit button is tinted with the current theme color from SkinManager.
        nextStepButton.setBackgroundColor(SkinManager.getInstance(this).getThemeColor());
    }

    /**
     * Birthplace picker with an unlimited option; on confirm it builds the label from the selected
     * division up through its ancestors.
     */
    private void showBornRegionPicker() {
        divisionDialog = DivisionPickerDialog.newInstanceWithUnlimited("籍贯地区", true, new DialogListener() {
            @Override public void onConfirm(BaseDialogFragment dialog) {
                Division chlid = (Division) ((DivisionPickerDialog) dialog).getSelectedDivision();
                com.quadavia.im.util.log.AppLog.debug("Child id:" + chlid.getId());
                bornCityId = chlid.getId();
                bornProvinceId = chlid.getId();
                // Example: picking a city whose parent is a province sets bornCityId to the city
                // id, then the loop climbs once, prepends the province text to give the province
                // name followed by the city name, and sets bornProvinceId to the province id; with
                // a deeper chain the province id ends as the root's id.
                StringBuilder builder = new StringBuilder(chlid.getText());

                Division parent = chlid;
                while (parent.getParent() != null) {
                    parent = parent.getParent();
                    builder.insert(0, parent.getText());
                    com.quadavia.im.util.log.AppLog.debug("Parent id:" + parent.getId());
                    bornProvinceId = parent.getId();
                }
                bornRegionView.setText(builder.toString());
            }

            @Override public void onCancel(BaseDialogFragment dialog) {

            }
        });

        divisionDialog.show(getFragmentManager(), "dialog");
    }

    private void showEducationPicker() {
        // Lists the unlimited label first, then the items of dictionary "195"; position 1 passed
        // below is the first dictionary item after the unlimited entry.
        List<DictItem> data = new ArrayList<>();
        data.add(new DictItem(unlimitedText));
        data.addAll(DictManager.getInstance().getDictItems("195"));
        pickerDialog = SimplePickerDialog.newInstanceAtPosition(data, "学历", 1, new DialogListener() {
            @Override public void onConfirm(BaseDialogFragment dialog) {
                eduView.setText(((SimplePickerDialog) dialog).getSelectedItem().getText());
                // Kept for submitSearch, which passes it on to getIdsAtLeast when the at-least box
                // is checked.
                educationId = ((SimplePickerDialog) dialog).getSelectedItem().getId();
            }

            @Override public void onCancel(BaseDialogFragment dialog) {

            }
        });
        pickerDialog.show(getFragmentManager(), "dialog");
    }

    /**
     * Gender and marriage pickers store only the label; submitSearch maps the label back to "1" or
     * "0" when building the request.
     */
    private void showGenderPicker() {
        List<DictItem> data = new ArrayList<>();
        data.add(new DictItem(unlimitedText));
        data.add(new DictItem("1", "男"));
        data.add(new DictItem("0", "女"));
        pickerDialog = SimplePickerDialog.newInstanceAtPosition(data, "性别", 1, new DialogListener() {
            @Override public void onConfirm(BaseDialogFragment dialog) {
                genderView.setText(((SimplePickerDialog) dialog).getSelectedItem().getText());
            }

            @Override public void onCancel(BaseDialogFragment dialog) {

            }
        });
        pickerDialog.show(getFragmentManager(), "dialog");
    }

    private void showMarriagePicker() {
        List<DictItem> data = new ArrayList<>();
        data.add(new DictItem(unlimitedText));
        data.add(new DictItem("1", "单身"));
        data.add(new DictItem("0", "非单身"));
        pickerDialog = SimplePickerDialog.newInstanceAtPosition(data, "婚况", 1, new DialogListener() {
            @Override public void onConfirm(BaseDialogFragment dialog) {
                marriageView.setText(((SimplePickerDialog) dialog).getSelectedItem().getText());
            }

            @Override public void onCancel(BaseDialogFragment dialog) {

            }
        });
        pickerDialog.show(getFragmentManager(), "dialog");
    }

    /**
     * Same pattern as the education picker, using dictionary "187" and storing salaryId.
     */
    private void showSalaryPicker() {
        List<DictItem> data = new ArrayList<>();
        data.add(new DictItem(unlimitedText));
        data.addAll(DictManager.getInstance().getDictItems("187"));
        pickerDialog = SimplePickerDialog.newInstanceAtPosition(data, "月薪", 1, new DialogListener() {
            @Override public void onConfirm(BaseDialogFragment dialog) {
                salaryView.setText(((SimplePickerDialog) dialog).getSelectedItem().getText());
                salaryId = ((SimplePickerDialog) dialog).getSelectedItem().getId();
            }

            @Override public void onCancel(BaseDialogFragment dialog) {

            }
        });
        pickerDialog.show(getFragmentManager(), "dialog");

    }

    /**
     * Mirrors showBornRegionPicker but writes workCityId, workProvinceId and the work region view.
     */
    private void showWorkRegionPicker() {
        divisionDialog = DivisionPickerDialog.newInstanceWithUnlimited("工作地区", true, new DialogListener() {
            @Override public void onConfirm(BaseDialogFragment dialog) {
                Division chlid = (Division) ((DivisionPickerDialog) dialog).getSelectedDivision();
                com.quadavia.im.util.log.AppLog.debug("Child id:" + chlid.getId());
                workCityId = chlid.getId();
                workProvinceId = chlid.getId();
                StringBuilder builder = new StringBuilder(chlid.getText());

                Division parent = chlid;
                while (parent.getParent() != null) {
                    parent = parent.getParent();
                    builder.insert(0, parent.getText());
                    com.quadavia.im.util.log.AppLog.debug("Parent id:" + parent.getId());
                    workProvinceId = parent.getId();
                }
                workRegionView.setText(builder.toString());
            }

            @Override public void onCancel(BaseDialogFragment dialog) {

            }
        });

        divisionDialog.show(getFragmentManager(), "dialog");
    }

    /**
     * Clears only the shown labels and checkboxes; stored ids and chooser values remain, but
     * submitSearch ignores them while their labels are empty.
     */
    private void resetConditions() {
        genderView.setText("");
        minAgeView.setText("");
        maxAgeView.setText("");
        marriageView.setText("");
        minHeightView.setText("");
        maxHeightView.setText("");
        eduView.setText("");
        eduAboveCheck.setChecked(false);
        professionView.setText("");
        salaryView.setText("");
        salaryAboveCheck.setChecked(false);
        workRegionView.setText("");
        bornRegionView.setText("");
        hobbiesView.setText("");
    }

    /**
     * Builds the parameter map and the summary condition by condition; this fixed order also sets
     * the order of the summary text.
     */
    private void submitSearch() {

        // Users without identity verification get a confirm dialog instead; accepting opens
        // AuthActivity and finishes this screen, and no search is started in either case.
        if (!AppContext.getUser().isIdcardAudit()) {
            new TipsDialog(mContext).showConfirmTips("你还未身份认证，认证后再来搜索！", "去认证", new View.OnClickListener() {
                @Override public void onClick(View view) {
                    startActivity(new Intent(mContext, AuthActivity.class));
                    finish();
                }
            });
            return;
        }

        Map<String, String> params = new HashMap<>();
        StringBuilder builder = new StringBuilder();

        // Only the two exact labels produce a sex parameter, so an empty label or the unlimited
        // label sends none.
        String gender = genderView.getText().toString();
        if (!StringUtils2.isEmpty(gender) && gender.equals("男")) {
            params.put("sex", "1");
            builder.append("性别:").append(gender).append(" ");
        } else if (gender.equals("女")) {
            params.put("sex", "0");
            builder.append("性别:").append(gender).append(" ");
        }

        String minAge = minAgeView.getText().toString();
        if (!StringUtils2.isEmpty(minAge) && !minAge.equals(unlimitedText)) {
            // Age labels look like "25岁"; removing the suffix sends "25". Height below does the
            // same with "cm", so "170cm" becomes "170".
            params.put("minAge", minAge.replace("岁", ""));
            builder.append("最小年龄:").append(minAge).append(" ");
        }

        String maxAge = maxAgeView.getText().toString();
        if (!StringUtils2.isEmpty(maxAge) && !maxAge.equals(unlimitedText)) {
            params.put("maxAge", maxAge.replace("岁", ""));
            builder.append("最大年龄:").append(maxAge).append(" ");
        }

        String marryStatus = marriageView.getText().toString();
        if (!StringUtils2.isEmpty(marryStatus) && !marryStatus.equals(unlimitedText)) {
            // Any selected label other than "单身" and the unlimited label is sent as single=0.
            if (marryStatus.equals("单身")) {
                params.put("single", "1");
            } else {
                params.put("single", "0");
            }
            builder.append("婚况:").append(marryStatus).append(" ");
        }

        String minHeight = minHeightView.getText().toString();
        if (!StringUtils2.isEmpty(minHeight) && !minHeight.equals(unlimitedText)) {
            params.put("minHeight", minHeight.replace("cm", ""));
            builder.append("最低身高:").append(minHeight).append(" ");
        }

        String maxHeight = maxHeightView.getText().toString();
        if (!StringUtils2.isEmpty(maxHeight) && !maxHeight.equals(unlimitedText)) {
            params.put("maxHeight", maxHeight.replace("cm", ""));
            builder.append("最高身高:").append(maxHeight).append(" ");
        }

        String education = eduView.getText().toString();
        if (!StringUtils2.isEmpty(education) && !education.equals(unlimitedText)) {
            // Without the checkbox the single chosen id is sent; with it, the value comes from
            // DictManager for dictionary "195" and the chosen id.
            if (!eduAboveCheck.isChecked()) {
                params.put("educationBackground", educationId + "");
                builder.append("学历:").append(education).append(" ");
            } else {
                params.put("educationBackground", DictManager.getInstance().getIdsAtLeast("195", educationId));
                builder.append("最低学历:").append(education).append(" ");
            }
        }

        String profession = professionView.getText().toString();
        if (!StringUtils2.isEmpty(profession) && !profession.equals(unlimitedText)) {
            params.put("professions", professionValue);
            builder.append("职业:").append(profession).append(" ");
        }

        String salary = salaryView.getText().toString();
        if (!StringUtils2.isEmpty(salary) && !salary.equals(unlimitedText)) {
            if (!salaryAboveCheck.isChecked()) {
                params.put("monthlySalary", salaryId + "");
                builder.append("月入:").append(salary).append(" ");
            } else {
                params.put("monthlySalary", DictManager.getInstance().getIdsAtLeast("187", salaryId));
                builder.append("最低月入:").append(salary).append(" ");
            }
        }

        // The province id is sent for any real region label, while the city id below is sent only
        // when the label does not contain the unlimited label; if the selected division's text is
        // the unlimited label, the joined label ends with it, so only workAreaProvinceId goes out.
        String workRegion = workRegionView.getText().toString();
        if (!StringUtils2.isEmpty(workRegion) && !workRegion.equals(unlimitedText)) {
            params.put("workAreaProvinceId", workProvinceId + "");
            builder.append("工作地区:").append(workRegion).append(" ");
        }

        if (!StringUtils2.isEmpty(workRegion) && !workRegion.contains(unlimitedText)) {
            params.put("workAreaCityId", workCityId + "");
        }

        // Same province and city rule as the work region, under the keys provinceId and cityId.
        String bornRegion = bornRegionView.getText().toString();
        if (!StringUtils2.isEmpty(bornRegion) && !bornRegion.equals(unlimitedText)) {
            params.put("provinceId", bornProvinceId + "");
            builder.append("籍贯:").append(bornRegion).append(" ");
        }

        if (!StringUtils2.isEmpty(bornRegion) && !bornRegion.contains(unlimitedText)) {
            params.put("cityId", bornCityId + "");
        }

        String hobbies = hobbiesView.getText().toString();
        if (!StringUtils2.isEmpty(hobbies) && !hobbies.equals(unlimitedText)) {
            params.put("hobbies", hobbiesValue);
            builder.append("兴趣:").append(hobbies).append(" ");
        }

        // When no condition produced a parameter, including when every label is empty or
        // unlimited, the user is asked to pick at least one and nothing is started.
        if (params.size() == 0) {
            ToastUtils.show(mContext, "请至少选择一个条件");
            return;
        }

        Intent intent = new Intent(mContext, SearchResultActivity.class);
        Bundle bundle = new Bundle();
        // The map travels as a Serializable under "params" and the summary under "condition"; the
        // cast holds because HashMap implements Serializable.
        bundle.putSerializable("params", (Serializable) params);
        intent.putExtras(bundle);
        intent.putExtra("condition", builder.toString());

        startActivity(intent);
        // Parameters are logged under the HTTP tag after the result screen has been started.
        AppLog.debugWithTag("HTTP", "params:" + params.toString());
    }


    /**
     * Searches by user number alone; trimmed input shorter than 5 characters is rejected with a
     * toast, and the map carries only "userId".
     */
    private void searchByUserId() {
        String userId = zyIdInput.getText().toString().trim();
        if (StringUtils2.isEmpty(userId) || userId.length() < 5) {
            ToastUtils.show(mContext, "请输入5位数以上的星缘号");
            return;
        }

        Map<String, String> param = new HashMap<>();
        param.put("userId", userId);
        String condition = "星缘号：" + userId;

        Intent intent = new Intent(mContext, SearchResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("params", (Serializable) param);
        intent.putExtras(bundle);
        intent.putExtra("condition", condition + "");

        startActivity(intent);
    }

    /**
     * Handles HobbiesChooseActivity results: request 101 is the profession chooser and 102 the
     * hobby chooser; each returns "valueStr" for display and "value" for the request. Results
     * other than RESULT_OK are ignored, so the previous selection stays.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 101) {
                professionView.setText(data.getStringExtra("valueStr"));
                professionValue = data.getStringExtra("value");
            } else if (requestCode == 102) {
                hobbiesView.setText(data.getStringExtra("valueStr"));
                hobbiesValue = data.getStringExtra("value");
            }

        }
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ly_gender:
        case R.id.tv_gender:
            showGenderPicker();
            break;
        // A row tap opens the minimum picker when no minimum is set, otherwise the maximum picker
        // when no maximum is set, and nothing when both are set; the flag makes a minimum pick
        // chain into the maximum picker.
        case R.id.ly_age: {
            awaitingRangeCompletion = true;
            if (StringUtils2.isEmpty(minAgeView.getText().toString())) {
                showAgePicker(true);
            } else if (StringUtils2.isEmpty(maxAgeView.getText().toString())) {
                showAgePicker(false);
            }
        }
        break;
        case R.id.tv_age_min:
            // Tapping the minimum text itself clears the flag, so editing only the minimum never
            // pops up the maximum picker.
            awaitingRangeCompletion = false;
            showAgePicker(true);
            break;
        case R.id.tv_age_max:
            // Leaves the flag as it is, since only a minimum selection reads it.
            showAgePicker(false);
            break;
        case R.id.ly_marriage:
        case R.id.tv_marriage:
            showMarriagePicker();
            break;
        case R.id.ly_height: {
            awaitingRangeCompletion = true;
            if (StringUtils2.isEmpty(minHeightView.getText().toString())) {
                showHeightPicker(true);
            } else if (StringUtils2.isEmpty(maxHeightView.getText().toString())) {
                showHeightPicker(false);
            }
        }
        break;
        case R.id.tv_height_min:
            awaitingRangeCompletion = false;
            showHeightPicker(true);
            break;
        case R.id.tv_height_max:
            showHeightPicker(false);
            break;
        case R.id.ly_edu:
        case R.id.tv_edu:
            showEducationPicker();
            break;
        // Profession and hobbies both use HobbiesChooseActivity, with type 1 and 3, and the
        // request codes that onActivityResult matches.
        case R.id.ly_profession:
        case R.id.tv_profession: {
            Intent intent = new Intent(this, HobbiesChooseActivity.class);
            intent.putExtra("type", 1);
            startActivityForResult(intent, 101);
        }
        break;
        case R.id.ly_salary:
        case R.id.tv_salary:
            showSalaryPicker();
            break;
        case R.id.ly_work_region:
        case R.id.tv_work_region:
            showWorkRegionPicker();
            break;
        case R.id.ly_born_region:
        case R.id.tv_bord_region:
            showBornRegionPicker();
            break;
        case R.id.ly_hobbies:
        case R.id.tv_hobbies: {
            Intent intent = new Intent(this, HobbiesChooseActivity.class);
            intent.putExtra("type", 3);
            startActivityForResult(intent, 102);
        }
        break;
        case R.id.next_step_btn:
            submitSearch();
            break;
        case R.id.btn_search:
            searchByUserId();
            break;
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meet_search_condition);
        // Must run before any click can build a picker or submitSearch can compare against it.
        unlimitedText = getResources().getString(R.string.register_unlimited);
        initTitleBar();
        bindViews();
        bindClickListeners();
    }

    /**
     * The height list has 51 entries: index 0 is the unlimited label and index i is (149 + i)cm
     * for 150 to 199, so position 21 passed to the dialog matches 170cm.
     */
    private void showHeightPicker(final boolean isMin) {
        List<DictItem> data = new ArrayList<>();
        data.add(new DictItem(unlimitedText));
        for (int i = 150; i < 200; i++) {
            data.add(new DictItem(i + "cm"));
        }
        pickerDialog = SimplePickerDialog.newInstanceAtPosition(data, isMin ? "最低身高" : "最高身高", 21, new DialogListener() {
            @Override public void onConfirm(BaseDialogFragment dialog) {
                ConditionSearchActivity.this.onHeightSelected(isMin, ((SimplePickerDialog) dialog).getSelectedItem().getText());
            }

            @Override public void onCancel(BaseDialogFragment dialog) {

            }
        });
        pickerDialog.show(getFragmentManager(), "dialog");
    }

    /**
     * The age list has 63 entries: index 0 is the unlimited label and index i is (17 + i)岁 for 18
     * to 79, so position 21 matches 38岁.
     */
    private void showAgePicker(final boolean isMin) {
        List<DictItem> data = new ArrayList<>();
        data.add(new DictItem(unlimitedText));
        for (int i = 18; i < 80; i++) {
            data.add(new DictItem(i + "岁"));
        }
        pickerDialog = SimplePickerDialog.newInstanceAtPosition(data, isMin ? "最小年龄" : "最大年龄", 21, new DialogListener() {
            @Override public void onConfirm(BaseDialogFragment dialog) {
                ConditionSearchActivity.this.onAgeSelected(isMin, ((SimplePickerDialog) dialog).getSelectedItem().getText());
            }

            @Override public void onCancel(BaseDialogFragment dialog) {

            }
        });
        pickerDialog.show(getFragmentManager(), "dialog");
    }

    /**
     * A picked value is accepted directly when it is the unlimited label or the opposite bound is
     * empty or unlimited; otherwise both labels are parsed by dropping the two-character "cm"
     * suffix and compared. Example: with a maximum of 165cm, picking a minimum of 180cm gives 180
     * > 165, so a toast appears and the minimum becomes the unlimited label rather than keeping
     * its old value.
     */
    private void onHeightSelected(boolean isMin, String text) {
        if (isMin) {
            if (text.equals(unlimitedText) || maxHeightView.getText().toString().equals(unlimitedText) || StringUtils2.isEmpty(maxHeightView.getText().toString())) {
                minHeightView.setText(text);
            } else {
                int min = Integer.valueOf(text.substring(0, text.length() - 2));
                String maxStr = maxHeightView.getText().toString();
                int max = Integer.valueOf(maxStr.substring(0, maxStr.length() - 2));
                if (min > max) {
                    ToastUtils.show(mContext, "最低身高不能大于最高身高");
                    minHeightView.setText(unlimitedText);
                } else {
                    minHeightView.setText(text);
                }
            }
        } else {
            if (text.equals(unlimitedText) || minHeightView.getText().toString().equals(unlimitedText) || StringUtils2.isEmpty(minHeightView.getText().toString())) {
                maxHeightView.setText(text);
            } else {
                int max = Integer.valueOf(text.substring(0, text.length() - 2));
                // In this branch maxStr holds the minimum's label.
                String maxStr = minHeightView.getText().toString();
                int min = Integer.valueOf(maxStr.substring(0, maxStr.length() - 2));
                if (max < min) {
                    ToastUtils.show(mContext, "最高身高不能小于最低身高");
                    maxHeightView.setText(unlimitedText);
                } else {
                    maxHeightView.setText(text);
                }
            }
        }

        // After a minimum pick started from the row, the flag is cleared and the maximum picker
        // opens only if no maximum is set yet; a rejected minimum, now shown as unlimited, still
        // triggers it.
        if (isMin && awaitingRangeCompletion) {
            awaitingRangeCompletion = false;
            if (StringUtils2.isEmpty(maxHeightView.getText().toString())) {
                showHeightPicker(false);
            }
        }
    }

    /**
     * Same rules as onHeightSelected, but labels end in the single character "岁", so one character
     * is removed before parsing; for example "30岁" parses as 30.
     */
    private void onAgeSelected(boolean isMin, String text) {
        if (isMin) {
            if (text.equals(unlimitedText) || maxAgeView.getText().toString().equals(unlimitedText) || StringUtils2.isEmpty(maxAgeView.getText().toString())) {
                minAgeView.setText(text);
            } else {
                int min = Integer.valueOf(text.substring(0, text.length() - 1));
                String maxStr = maxAgeView.getText().toString();
                int max = Integer.valueOf(maxStr.substring(0, maxStr.length() - 1));
                if (min > max) {
                    ToastUtils.show(mContext, "最小年龄不能大于最大年龄");
                    minAgeView.setText(unlimitedText);
                } else {
                    minAgeView.setText(text);
                }
            }
        } else {
            if (text.equals(unlimitedText) || minAgeView.getText().toString().equals(unlimitedText) || StringUtils2.isEmpty(minAgeView.getText().toString())) {
                maxAgeView.setText(text);
            } else {
                int max = Integer.valueOf(text.substring(0, text.length() - 1));
                String maxStr = minAgeView.getText().toString();
                int min = Integer.valueOf(maxStr.substring(0, maxStr.length() - 1));
                if (max < min) {
                    ToastUtils.show(mContext, "最大年龄不能小于最小年龄");
                    maxAgeView.setText(unlimitedText);
                } else {
                    maxAgeView.setText(text);
                }
            }
        }
        // Same chaining as for height: a row-started minimum pick opens the maximum picker when
        // the maximum is still empty.
        if (isMin && awaitingRangeCompletion) {
            awaitingRangeCompletion = false;
            if (StringUtils2.isEmpty(maxAgeView.getText().toString())) {
                showAgePicker(false);
            }
        }
    }
}

/*
 * Runs one registration flow twice through Robolectric's parameterized runner: once as a plain
 * sign-up and once with a WeChat token handed to the profile form. The test registers a number
 * from the login screen and builds the basic-profile form from the intent that screen started. It
 * sets the name and avatar, fills every other row through picker dialogs or the A-Z list, and
 * submits. It then follows the form through DataDownloadActivity to MainActivity and compares the
 * server's stored user record with the choices made. The WeChat base-URL setting points at the
 * test's server, so the form's WeChat lookups are answered there.
 */
package com.quadavia.im.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.ui.MainActivity;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.ui.me.MeSupport;
import com.quadavia.im.ui.tool.CropImageActivity;
import com.quadavia.im.wxapi.WXUserInfoClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Map;

import stub.server.ApiServer;
import top.defaults.view.PickerView;

/** A new account fills in the whole basic profile and submits it, plainly or after a WeChat login. */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterTest {
    /**
     * Each row gives the variant label, the token extra or null, the name typed into the form, and
     * the nickname the server should store; the label also names the run.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> variants() {
        return Arrays.asList(new Object[][]{
                {"plain", null, "林小雨", "林小雨"},                   // registerInfoUrl; the user types a name
                // thirdRegisterUrl; WeChat's name, kept, goes through the text filter, which masks "微信"
                {"wechat", "{\"access_token\":\"wx_token_01\",\"openid\":\"oWx_test_openid_01\"}", "微信小雨", "**小雨"}});
    }

    /**
     * Null for the plain variant; otherwise a JSON object holding an access token and an openid,
     * passed to the form as the thirdToken extra.
     */
    private final String thirdToken;
    private final String name;
    private final String storedName;
    private ApiServer server;

    /**
     * The variant label serves only to name the run and is not kept.
     */
    public RegisterTest(String variant, String thirdToken, String name, String storedName) {
        this.thirdToken = thirdToken;
        this.name = name;
        this.storedName = storedName;
    }

    @Before
    public void startServer() {
        server = MeSupport.startServer();
        // commit writes synchronously, so the setting is in place before any screen reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(WXUserInfoClient.KEY_WX_BASE_URL, server.getBaseUrl()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Taps a row of the screen and returns the picker dialog it shows. */
    private static Dialog pick(Activity screen, int row) {
        MeSupport.pause();
        screen.findViewById(row).performClick();
        screen.getFragmentManager().executePendingTransactions();
        return ((DialogFragment) screen.getFragmentManager().findFragmentByTag("dialog")).getDialog();
    }

    /** Turns each column of a picker (the children of pickerId, or pickerId itself) to the given rows, then confirms. */
    private static void choose(Dialog dialog, int pickerId, String... rows) {
        View picker = dialog.findViewById(pickerId);
        for (int c = 0; c < rows.length; c++) {
            // A single-column picker is itself the PickerView, so every row string goes to it; a
            // multi-column picker gives column c for the c-th string.
            PickerView column = (PickerView) (picker instanceof PickerView ? picker : ((android.view.ViewGroup) picker).getChildAt(c));
            int row = Arrays.asList(column.getDisplayedValues()).indexOf(rows[c]);
            // A missing label fails here, listing what the column showed, instead of selecting row
            // -1.
            assertTrue(rows[c] + " not in " + String.join(",", column.getDisplayedValues()), row >= 0);
            column.setSelectedItemPosition(row);
        }
        dialog.findViewById(R.id.done).performClick();
    }

    /** Opens the A-Z list from a row, ticks the named entries and hands the result back. */
    private static void chooseInList(FillBasicInfoActivity fill, int row, String... names) {
        MeSupport.pause();
        fill.findViewById(row).performClick();
        // The request is peeked, not taken, so TestApp.next can still open the list and the intent
        // stays available for receiveResult.
        ShadowActivity.IntentForResult started = shadowOf(fill).peekNextStartedActivityForResult();
        HobbiesChooseActivity choose = TestApp.next(fill, HobbiesChooseActivity.class);
        ListView list = choose.findViewById(R.id.pull_refresh_list);
        for (String n : names) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View item = list.getAdapter().getView(i, null, list);
                if (n.equals(((TextView) item.findViewById(R.id.tv_item)).getText().toString())) {
                    item.findViewById(R.id.chk_item).performClick();
                }
            }
        }
        choose.findViewById(R.id.tv_menu_right).performClick();
        // The list's own result code and intent are passed back unchanged.
        shadowOf(fill).receiveResult(started.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
    }

    @Test
    public void aNewAccountFillsInTheBasicProfileAndGoesOn() {
        LoginHistoryActivity login = Robolectric.buildActivity(LoginHistoryActivity.class).setup().get();
        login.findViewById(R.id.tv_register).performClick();
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800029997");
        ((EditText) login.findViewById(R.id.et_password)).setText(TestApp.PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        // A one-element array lets the lambda below store the intent it finds, since a lambda can
        // only capture effectively final locals.
        Intent[] started = new Intent[1];
        TestApp.await(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(FillBasicInfoActivity.class.getName(), started[0].getComponent().getClassName());
        // The extra is added before the form is built, so the form sees the token when it is
        // created.
        if (thirdToken != null) {
            started[0].putExtra("thirdToken", thirdToken);      // the WeChat login hands on its OAuth result
        }
        FillBasicInfoActivity fill = Robolectric.buildActivity(FillBasicInfoActivity.class, started[0]).setup().get();
        // The plain form starts with 用户 plus the phone's last four digits, and the WeChat form
        // starts with the WeChat name, so what the test waits for depends on the variant.
        TestApp.await(() -> (thirdToken == null ? "用户9997" : name).equals(MeSupport.text(fill, R.id.name_edit)));
        ((EditText) fill.findViewById(R.id.name_edit)).setText(name);

        // Avatar: the image picker, the app's crop screen, the upload.
        MeSupport.pause();
        fill.findViewById(R.id.avatar_img).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(fill).getNextStartedActivityForResult();
        // The picker's answer is a one-element "select_result" list holding a photo path;
        // accepting it makes the form start the crop screen.
        shadowOf(fill).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result",
                new ArrayList<>(Collections.singletonList(MeSupport.photo(fill, "me.jpg")))));
        ShadowActivity.IntentForResult cropping = shadowOf(fill).getNextStartedActivityForResult();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropping.intent).setup().get();
        // The crop screen's progress bar hides once the image is ready, and only after that does
        // confirming produce a result.
        TestApp.await(() -> crop.findViewById(R.id.pb_crop).getVisibility() == View.GONE);
        crop.findViewById(R.id.tv_menu_right).performClick();
        TestApp.await(crop::isFinishing);
        // The crop's own result code and intent go back to the form, which then uploads the
        // avatar.
        shadowOf(fill).receiveResult(cropping.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        shadowOf(fill).clearNextStartedActivities();           // the picker and crop screens were driven above
        // The upload shows a dialog; waiting for it to close keeps the form steps below from
        // overlapping the upload.
        Dialog uploading = ShadowDialog.getLatestDialog();
        TestApp.await(() -> !uploading.isShowing());

        // Each call opens the row's dialog, selects the labels and confirms with done; the rows
        // are filled from top to bottom of the form.
        choose(pick(fill, R.id.ly_birthday), R.id.datePicker, "1995年", "6月");
        choose(pick(fill, R.id.ly_marriage), R.id.linkagePicker, "单身", "未婚");
        choose(pick(fill, R.id.ly_height), R.id.pickerView, "172cm");
        choose(pick(fill, R.id.ly_edu), R.id.pickerView, "本科");
        chooseInList(fill, R.id.ly_profession, "设计");
        choose(pick(fill, R.id.ly_salary), R.id.pickerView, "5000-8000");
        choose(pick(fill, R.id.ly_work_region), R.id.divisionPicker, "浙江省", "宁波市");
        choose(pick(fill, R.id.ly_born_region), R.id.divisionPicker, "广东省", "深圳市");
        chooseInList(fill, R.id.ly_hobbies, "摄影", "读书");

        MeSupport.pause();
        fill.findViewById(R.id.next_step_btn).performClick();
        MeSupport.ok(MeSupport.awaitAlert("本人保证所填资料属实"));
        MeSupport.ok(MeSupport.awaitAlert("完善用户资料成功"));
        // After the success alert, the form starts the data download screen, which in turn starts
        // the main screen.
        DataDownloadActivity download = TestApp.next(fill, DataDownloadActivity.class);
        TestApp.next(download, MainActivity.class);

        JSONObject me = MeSupport.me(server);
        // The plain run stores the typed name; the WeChat run's name passes through the server's
        // text filter and comes back masked.
        assertEquals(storedName, me.getString("nickname"));
        assertTrue(me.getString("avatarUrl"), me.getString("avatarUrl").startsWith(server.getBaseUrl() + "/files/"));
        assertEquals(0, me.getIntValue("sex"));                  // 女: the default, and WeChat's 2
        // GregorianCalendar counts months from 0, so 6月 is month 5; with day 1 and the
        // milliseconds divided by 1000, this is the stored birthday in seconds.
        assertEquals(new GregorianCalendar(1995, 5, 1).getTimeInMillis() / 1000, me.getLongValue("birthday"));
        // The single flag and the five list choices are compared as one slash-joined string, so a
        // mismatch shows every stored value at once.
        assertEquals("1/2311/172/1953/7507/1873", me.getIntValue("single") + "/" + me.getString("maritalStatus") + "/"
                + me.getIntValue("height") + "/" + me.getString("educationBackground") + "/" + me.getString("profession") + "/"
                + me.getString("monthlySalary"));
        // The two ticked hobbies are stored as comma-separated ids.
        assertEquals("602,606", me.getString("hobbies"));
        assertEquals("33/3302/44/4403", me.getIntValue("workAreaProvinceId") + "/" + me.getIntValue("workAreaCityId") + "/"
                + me.getIntValue("provinceId") + "/" + me.getIntValue("cityId"));
        Map<Integer, JSONObject> users = MeSupport.stored(server, "users");
        // The user record is keyed by the session's user id as an Integer; its wxOpenId holds the
        // token's openid only when the run passed a WeChat token, and is null otherwise.
        assertEquals(thirdToken == null ? null : "oWx_test_openid_01",
                users.get(Integer.valueOf(AppContext.getSelf().getUserId())).getString("wxOpenId"));
    }
}

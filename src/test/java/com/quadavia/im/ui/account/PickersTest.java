/*
 * Exercises the picker dialogs on two screens: the basic-profile form, reached from the Me tab,
 * and the condition search, reached from the meet tab's left menu. Each picker is opened by
 * tapping a row and found as the fragment tagged "dialog". It is then turned column by column to a
 * displayed label and confirmed with its done button. The first test checks what the profile's
 * date, marriage and area pickers show, and that their values reach the server as epoch seconds
 * and numeric ids. The second checks that only the search's area picker offers "不限", and that
 * choosing it sends a province without a city.
 */
package com.quadavia.im.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.ui.MainActivity;
import com.quadavia.im.ui.fragment.MeFragment;
import com.quadavia.im.ui.me.MeSupport;
import com.quadavia.im.ui.meet.ConditionSearchActivity;
import com.quadavia.im.ui.meet.SearchResultActivity;
import com.quadavia.im.view.pickView.LinkagePickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.GregorianCalendar;
import java.util.Map;

import stub.server.ApiServer;
import top.defaults.view.PickerView;

/** The area, date, marriage and option pickers of the profile and the condition search. */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {
    private ApiServer server;

    @Before
    public void startServer() {
        server = MeSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static FillBasicInfoActivity openBasicInfo(MainActivity main) {
        main.selectTab(R.id.rb_tab_me);
        // The Me tab's fragment is registered under the tab's id as a string, so this lookup
        // depends on selectTab having added it first.
        MeFragment me = (MeFragment) main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.rb_tab_me));
        MeSupport.pause();
        me.getView().findViewById(R.id.info_rl).performClick();
        return TestApp.next(main, FillBasicInfoActivity.class);
    }

    /** Taps a row of the screen and returns the picker dialog it shows. */
    private static Dialog pick(Activity screen, int row) {
        MeSupport.pause();
        screen.findViewById(row).performClick();
        // Showing a DialogFragment commits a transaction that does not run at once; without
        // running it here, the tag lookup would return null.
        screen.getFragmentManager().executePendingTransactions();
        return ((DialogFragment) screen.getFragmentManager().findFragmentByTag("dialog")).getDialog();
    }

    /** Column i of a picker row (date, division or linkage picker). */
    private static PickerView column(Dialog dialog, int pickerId, int i) {
        // Each column is a direct child of the picker's layout, in left-to-right order, so index 0
        // is the first column.
        return (PickerView) ((android.view.ViewGroup) dialog.findViewById(pickerId)).getChildAt(i);
    }

    private static String[] shown(PickerView column) {
        return column.getDisplayedValues();
    }

    /** Turns a column to the given row, as a swipe does. */
    private static void turn(PickerView column, String text) {
        String[] values = shown(column);
        // The first row whose label equals the text is chosen, so a label listed twice always
        // resolves to its earlier row.
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(text)) {
                column.setSelectedItemPosition(i);
                return;
            }
        }
        // The failure lists every label the column showed, which tells a wrong label apart from a
        // wrong column.
        throw new AssertionError("no " + text + " in " + String.join(",", values));
    }

    /** Birthday (year and month, 1950 to 2001), marriage and work area picked on the profile reach the server. */
    @Test
    public void theProfilePickersSendBirthdayMarriageAndWorkArea() {
        FillBasicInfoActivity fill = openBasicInfo(MeSupport.login("13800020005"));

        Dialog date = pick(fill, R.id.ly_birthday);
        assertEquals(2, ((android.view.ViewGroup) date.findViewById(R.id.datePicker)).getChildCount()); // no day column
        String[] years = shown(column(date, R.id.datePicker, 0));
        // The year column runs from 1950 to 2001 inclusive, so 2001年 is its last row.
        assertEquals("1950年", years[0]);
        assertEquals("2001年", years[years.length - 1]);
        turn(column(date, R.id.datePicker, 0), "2001年");
        turn(column(date, R.id.datePicker, 1), "12月");
        date.findViewById(R.id.done).performClick();
        assertEquals("2001-12", MeSupport.text(fill, R.id.tv_birthday));

        Dialog marriage = pick(fill, R.id.ly_marriage);
        LinkagePickerView linkage = marriage.findViewById(R.id.linkagePicker);
        turn(linkage.getParentPicker(), "非单身");
        turn(linkage.getChildPicker(), "恋爱中");
        marriage.findViewById(R.id.done).performClick();
        // Choosing a non-single status raises a confirmation alert, which must be accepted before
        // the label appears.
        MeSupport.ok(MeSupport.awaitAlert("恭喜你找到真爱"));
        assertEquals("非单身-恋爱中", MeSupport.text(fill, R.id.tv_marriage));

        Dialog area = pick(fill, R.id.ly_work_region);
        turn(column(area, R.id.divisionPicker, 0), "浙江省");
        turn(column(area, R.id.divisionPicker, 1), "宁波市");
        area.findViewById(R.id.done).performClick();
        assertEquals("浙江省宁波市", MeSupport.text(fill, R.id.tv_work_region));

        MeSupport.pause();
        fill.findViewById(R.id.next_step_btn).performClick();
        MeSupport.ok(MeSupport.awaitAlert("修改用户资料成功"));
        JSONObject me = MeSupport.me(server);
        // The month column counts from 1, while GregorianCalendar counts months from 0: 12月
        // becomes month 11, the day is 1, and dividing the milliseconds by 1000 gives the seconds
        // the server stores.
        assertEquals(new GregorianCalendar(2001, 11, 1).getTimeInMillis() / 1000, me.getLongValue("birthday"));
        // The marriage pair and the area pair are each stored as numeric ids, and single drops to
        // 0 for the non-single choice.
        assertEquals(2352, me.getIntValue("maritalStatus"));
        assertEquals(0, me.getIntValue("single"));
        assertEquals(33, me.getIntValue("workAreaProvinceId"));
        assertEquals(3302, me.getIntValue("workAreaCityId"));
    }

    /**
     * The condition search's area picker leads each province's cities with "不限" (a province alone is
     * searched); the profile's area picker, opened afterwards, offers real cities only.
     */
    @Test
    public void onlyTheSearchAreaPickerOffersUnlimited() {
        MainActivity main = MeSupport.login("13800020001");
        // The meet tab's fragment is found by its tab id, in the same way as the Me tab's.
        android.support.v4.app.Fragment meet = main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.rb_tab_meet));
        MeSupport.pause();
        meet.getView().findViewById(R.id.iv_menu_left).performClick();
        ConditionSearchActivity search = TestApp.next(main, ConditionSearchActivity.class);

        Dialog area = pick(search, R.id.ly_work_region);
        turn(column(area, R.id.divisionPicker, 0), "广东省");
        // Only the first four labels are compared; copyOf would pad with nulls if the column had
        // fewer.
        assertEquals("不限,广州市,韶关市,深圳市", String.join(",", java.util.Arrays.copyOf(shown(column(area, R.id.divisionPicker, 1)), 4)));
        turn(column(area, R.id.divisionPicker, 1), "不限");
        area.findViewById(R.id.done).performClick();
        assertEquals("广东省不限", MeSupport.text(search, R.id.tv_work_region));
        MeSupport.pause();
        search.findViewById(R.id.next_step_btn).performClick();
        // The intent is peeked rather than taken, so TestApp.next can still start
        // SearchResultActivity while the test keeps the intent to read its params.
        Intent started = shadowOf(search).peekNextStartedActivity();
        SearchResultActivity result = TestApp.next(search, SearchResultActivity.class);
        assertEquals("工作地区:广东省不限 ", MeSupport.text(result, R.id.tv_condition));
        @SuppressWarnings("unchecked")
        Map<String, String> params = (Map<String, String>) started.getExtras().getSerializable("params");
        assertEquals("44", params.get("workAreaProvinceId"));
        // With 不限 chosen, only the province id is sent; the city key is absent altogether rather
        // than empty.
        assertFalse(params.containsKey("workAreaCityId"));

        FillBasicInfoActivity fill = openBasicInfo(main);
        Dialog own = pick(fill, R.id.ly_work_region);
        turn(column(own, R.id.divisionPicker, 0), "广东省");
        // Here the same province lists real cities from its first row, so the search picker's
        // extra row does not carry over.
        assertEquals("广州市,韶关市,深圳市", String.join(",", java.util.Arrays.copyOf(shown(column(own, R.id.divisionPicker, 1)), 3)));
        // The dialog is left open and the test ends without confirming it.
        assertTrue(own.isShowing());
    }
}

/*
 * Covers dates arranged through matchmakers from three seeded phones, a member, an order manager
 * and a matchmaker, each test against a fresh stub API server. Tests mix driving screens with
 * direct API calls through Accounts.call, which both move the seeded date along (assigning a
 * matchmaker, arranging the date) and read the stored order back to check what the screens did.
 * Helpers count and build the rows of a PullToRefreshListView without its header and footer views,
 * read tab labels with their counts, and find the message of the latest dialog that has one.
 * Several tests take the one seeded date from the first page of the manager's order list.
 */
package com.quadavia.im.ui.date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.ui.Accounts;
import com.quadavia.im.ui.MainActivity;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.ui.contacts.SignIn;
import com.quadavia.im.ui.date.manage.ChooseMatchmakerActivity;
import com.quadavia.im.ui.date.manage.ManageOrderListActivity;
import com.quadavia.im.ui.date.manage.OrderRecordActivity;
import com.quadavia.im.ui.message.MucChatActivity;
import com.quadavia.im.xmpp.CoreService;
import com.quadavia.im.xmpp.XmppState;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChatManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.server.ApiServer;

/** Video dates with matchmakers: asking for one, my dates, and the staff's order screens. */
@RunWith(RobolectricTestRunner.class)
public class DateTest {
    /**
     * Three seeded phone numbers; loginToken signs any of them in with the password "123456".
     */
    private static final String MEMBER = "13800020001", MANAGER = "13900014000", MATCHMAKER = "13900013000";
    private ApiServer server;

    @Before
    public void startServer() {
        server = TestApp.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The message of the latest dialog shown (the app's own dialogs or an AlertDialog). */
    public static String shownDialog() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest shown dialog back to the oldest; the first one holding either text
        // view wins, so newer dialogs with neither are passed over, and null means no shown dialog
        // has one.
        for (int i = shown.size() - 1; i >= 0; i--) {
            TextView content = shown.get(i).findViewById(R.id.tv_content);
            if (content == null) {
                content = shown.get(i).findViewById(android.R.id.message);
            }
            if (content != null) {
                return content.getText().toString();
            }
        }
        return null;
    }

    /** A user's tap, after the 600 ms in which the app drops a second click. */
    public static void click(View view) {
        // Idling the main looper moves the clock past the repeat window before the click, so
        // back-to-back calls are never dropped.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        view.performClick();
    }

    private static ListView list(Activity screen) {
        // The pull-to-refresh widget wraps the ListView that holds the adapter.
        return ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    private static int rows(Activity screen) {
        ListView list = list(screen);
        // The adapter count includes header and footer views, so both are subtracted; for example
        // one header, one date and no footer give a count of 2 and 1 row. A null adapter, before
        // the first load, counts as 0.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static View row(Activity screen, int i) {
        ListView list = list(screen);
        // The index is shifted past the headers so 0 is the first data row; with a null
        // convertView, getView builds a new row view, which is enough to read and click its
        // buttons.
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    private static String label(Activity screen, int id) {
        // Tab labels carry their counts, as in "新约会(1)".
        return ((RadioButton) screen.findViewById(id)).getText().toString();
    }

    /** The staff row of the Me tab, shown once the profile says the user is an employee. */
    private static ManageOrderListActivity openOrders(MainActivity main, int rowId) {
        main.selectTab(R.id.rb_tab_me);
        // The row stays hidden until the profile loads, so its visibility is awaited before the
        // click.
        TestApp.await(() -> main.findViewById(rowId).getVisibility() == View.VISIBLE);
        click(main.findViewById(rowId));
        return TestApp.next(main, ManageOrderListActivity.class);
    }

    /** The seeded date of 李明 and 王芳 as the order manager's list shows it. */
    private JSONObject seededDate(String token) {
        // First page of up to 20 orders in mode 1; the seeded date must be the first entry of the
        // list.
        JSONObject page = Accounts.call(server, token, "DATE_ORDER_LIST", "mode", "1", "pageSize", "20", "pageIndex", "1");
        return ((JSONArray) page.get("list")).getJSONObject(0);
    }

    @Test
    public void aMemberAsksForADateAndPaysOnlyWhenTheServerTakesIt() {
        MainActivity main = Accounts.login(server, MEMBER);
        // The request is made only once the member's own profile reports the ID card audit flag.
        TestApp.await(() -> AppContext.getSelf().isIdcardAudit());
        VideoMatchmakerActivity.start(main, "20003");
        VideoMatchmakerActivity ask = TestApp.next(main, VideoMatchmakerActivity.class);
        TextView prompt = ask.findViewById(R.id.tv_un_auth_tips);
        TestApp.await(() -> prompt.getText().length() > 0);
        assertEquals("“陈静”是非认证会员，你是否确定视频约见她？", prompt.getText().toString());

        click(ask.findViewById(R.id.btn_date_confirm));
        // After the accepted request the server reports a coin balance of 100.
        TestApp.await(() -> "您的约见申请正在审核中，请耐心等待".equals(shownDialog()));
        JSONObject balance = Accounts.call(server, null, "coinBalanceUrl");
        assertEquals(100, balance.getIntValue("coinBalance"));

        // 王芳 already has a date in progress with 李明: the server's refusal is shown, nothing is paid
        VideoMatchmakerActivity.startWithDetails(main, "20002", "王芳", null, true);
        // The second request names 20002 directly through startWithDetails.
        VideoMatchmakerActivity again = TestApp.next(main, VideoMatchmakerActivity.class);
        assertEquals("你是否要视频约见“王芳”？", ((TextView) again.findViewById(R.id.tv_un_auth_tips)).getText().toString());
        click(again.findViewById(R.id.btn_date_confirm));
        TestApp.await(() -> "你们已有进行中的约见申请".equals(shownDialog()));
        // On a refusal the screen stays open and the balance stays at 100, so nothing was charged.
        assertFalse(again.isFinishing());
        assertEquals(100, ((JSONObject) Accounts.call(server, null, "coinBalanceUrl")).getIntValue("coinBalance"));
    }

    @Test
    public void theManagerAssignsAMatchmakerAndTheMemberSeesTheDate() {
        MainActivity main = Accounts.login(server, MANAGER);
        ManageOrderListActivity orders = openOrders(main, R.id.ll_date_order_manage);
        TextView badge = main.findViewById(R.id.tv_date_order_manage);
        // The Me tab's badge must show one new order before the list is checked.
        TestApp.await(() -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()));
        assertEquals("约见管理", ((TextView) orders.findViewById(R.id.tv_title_center)).getText().toString());
        TestApp.await(() -> rows(orders) == 1);
        assertEquals("新约会(1)", label(orders, R.id.rdo_new));
        View date = row(orders, 0);
        assertEquals("王芳", ((TextView) date.findViewById(R.id.tv_nickname2)).getText().toString());
        // The green button of a new order opens the matchmaker chooser.
        click(date.findViewById(R.id.btn_green));

        ChooseMatchmakerActivity choose = TestApp.next(orders, ChooseMatchmakerActivity.class);
        assertEquals("“李明”申请约见“王芳”", ((TextView) choose.findViewById(R.id.tv_tittle)).getText().toString());
        RecyclerView matchmakers = choose.findViewById(R.id.recyclerView);
        TestApp.await(() -> matchmakers.getAdapter() != null && matchmakers.getAdapter().getItemCount() == 1);
        // The seeded data offers one matchmaker, and the title bar's right action assigns it.
        click(choose.findViewById(R.id.tv_menu_right));
        TestApp.await(() -> "红娘分配成功！".equals(shownDialog()));
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        JSONObject stored = seededDate(null);
        // After assignment the stored order has status 1 and matchmaker 13000.
        assertEquals(1, stored.getIntValue("orderStatus"));
        assertEquals(13000, stored.getIntValue("serviceUserId"));

        // The chooser's result is not delivered on its own here, so it is fed back to the order
        // list; the assertions right after, made without waiting, require the list and tab labels
        // to update within that call.
        shadowOf(orders).receiveResult(shadowOf(orders).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(0, rows(orders));
        assertEquals("新约会(0)", label(orders, R.id.rdo_new));
        assertEquals("服务中(1)", label(orders, R.id.rdo_going));
        assertEquals(View.INVISIBLE, badge.getVisibility());

        // A login as the member on the same server gives a new main screen.
        main = Accounts.login(server, MEMBER);
        click(main.findViewById(R.id.tv_date));
        MyDateActivity mine = TestApp.next(main, MyDateActivity.class);
        TestApp.await(() -> rows(mine) == 1);
        // With one date in progress, ly_root is gone and the count line reads one pair.
        assertEquals(View.GONE, mine.findViewById(R.id.ly_root).getVisibility());
        assertEquals("有1对男女正在约会", ((TextView) mine.findViewById(R.id.tv_date_num)).getText().toString());
    }

    @Test
    public void theManagerRejectsADateAndTheCoinsGoBack() {
        // The starting balance is read with the member's own token, before any screen is opened.
        int before = ((JSONObject) Accounts.call(server, loginToken(MEMBER), "coinBalanceUrl")).getIntValue("coinBalance");
        ManageOrderListActivity orders = openOrders(Accounts.login(server, MANAGER), R.id.ll_date_order_manage);
        TestApp.await(() -> rows(orders) == 1);
        // The violet button opens the record screen used to reject a new order.
        click(row(orders, 0).findViewById(R.id.btn_violet));
        OrderRecordActivity record = TestApp.next(orders, OrderRecordActivity.class);
        assertEquals("新约见订单", ((TextView) record.findViewById(R.id.tv_title_center)).getText().toString());
        click(record.findViewById(R.id.btn_submit));
        // A submit with no reason entered changes nothing: no order has status -1 afterwards.
        assertEquals(0, Accounts.<JSONObject>call(server, null, "DATE_ORDER_LIST", "mode", "1", "orderStatus", "-1")
                .getJSONArray("list").size());

        ((EditText) record.findViewById(R.id.edt_content)).setText("对方暂不考虑");
        // With a reason filled in, the same submit goes through.
        click(record.findViewById(R.id.btn_submit));
        TestApp.await(() -> "提交成功！".equals(shownDialog()));
        assertEquals(-1, seededDate(null).getIntValue("orderStatus"));
        assertEquals("对方暂不考虑", seededDate(null).getString("examineReason"));
        // Rejection returns 100 coins to the member.
        assertEquals(before + 100, ((JSONObject) Accounts.call(server, loginToken(MEMBER), "coinBalanceUrl")).getIntValue("coinBalance"));
    }

    /**
     * 安排约会 on the matchmaker's phone: the date room comes to it, the intro is said there and 王芳's
     * phone is invited; at his next login 李明 enters the room from 我的约会.
     */
    @Test
    public void theMatchmakerArrangesTheDateInItsRoomAndADaterEntersIt() throws Exception {
        String manager = loginToken(MANAGER);
        // The matchmaker is assigned by a direct call, so only the arranging step goes through the
        // screens.
        Accounts.call(server, manager, "DATE_ASSIGN_MATCHMAKER", "dateId", seededDate(manager).getString("id"), "serviceUserId", "13000");
        XMPPTCPConnection wang = SignIn.peer("20002");
        List<String> heard = new CopyOnWriteArrayList<>();
        // A plain XMPP client as 20002 joins any room it is invited to; the message listener is
        // added before join so messages sent at once are caught, the list is copy-on-write because
        // listener threads append while the test thread reads, and join's checked exception is
        // rethrown unchecked since the listener cannot throw it.
        MultiUserChatManager.getInstanceFor(wang).addInvitationListener((c, room, inviter, reason, password, message) -> {
            room.addMessageListener(m -> heard.add(m.getBody()));
            try {
                room.join("20002");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        SignIn matchmaker = SignIn.as(MATCHMAKER).chat();
        ManageOrderListActivity tasks = openOrders(matchmaker.main, R.id.ll_date_order_matchmaker);
        TestApp.await(() -> rows(tasks) == 1);
        // The pink button arranges the date: the room chat screen opens and the task list
        // finishes.
        click(row(tasks, 0).findViewById(R.id.btn_pink));
        TestApp.next(matchmaker.main, MucChatActivity.class);
        assertTrue(tasks.isFinishing());
        TestApp.await(() -> heard.stream().anyMatch(body -> body != null && body.contains("我是红娘，这是一对一私密约会室")));
        // The peer and the matchmaker's service are stopped before the member signs in, since the
        // member's wait below reads the static XmppState.
        wang.disconnect();
        matchmaker.stop();

        MainActivity main = Accounts.login(server, MEMBER);
        // The member's own chat service is started and waited on, then destroyed at the end of the
        // test.
        ServiceController<CoreService> chat = Robolectric.buildService(CoreService.class, CoreService.createIntent(main)).create().startCommand(0, 1);
        TestApp.await(() -> XmppState.state == XmppState.AUTHENTICATED);
        click(main.findViewById(R.id.tv_date));
        MyDateActivity mine = TestApp.next(main, MyDateActivity.class);
        TestApp.await(() -> rows(mine) == 1);
        click(row(mine, 0));
        MucChatActivity room = TestApp.next(mine, MucChatActivity.class);
        // The room's chat id is "date" followed by the order's chatRoomId.
        assertEquals("date" + seededDate(manager).getString("chatRoomId"), room.getIntent().getStringExtra("userId"));
        chat.destroy();
    }

    @Test
    public void theMatchmakerRecordsTheArrangedDatesSuccess() {
        String manager = loginToken(MANAGER);
        String dateId = seededDate(manager).getString("id");
        Accounts.call(server, manager, "DATE_ASSIGN_MATCHMAKER", "dateId", dateId, "serviceUserId", "13000");
        // Assignment and arrangement are direct calls, so the matchmaker's list opens with the
        // date already in progress.
        Accounts.call(server, loginToken(MATCHMAKER), "DATE_ARRANGE", "dateId", dateId);

        ManageOrderListActivity tasks = openOrders(Accounts.login(server, MATCHMAKER), R.id.ll_date_order_matchmaker);
        assertEquals("红娘服务", ((TextView) tasks.findViewById(R.id.tv_title_center)).getText().toString());
        // The matchmaker's screen hides the refusal tab.
        assertEquals(View.GONE, tasks.findViewById(R.id.rdo_refuse).getVisibility());
        // the first tab's answer comes before the switch: arriving later, it would replace the list
        TestApp.await(() -> "服务中(1)".equals(label(tasks, R.id.rdo_going)));
        ((RadioButton) tasks.findViewById(R.id.rdo_going)).setChecked(true);
        TestApp.await(() -> rows(tasks) == 1);
        // The green button of an arranged date opens the record screen set to success.
        click(row(tasks, 0).findViewById(R.id.btn_green));
        OrderRecordActivity record = TestApp.next(tasks, OrderRecordActivity.class);
        assertEquals("约见成功", ((TextView) record.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(View.VISIBLE, record.findViewById(R.id.ly_result_pic).getVisibility());
        ((EditText) record.findViewById(R.id.edt_content)).setText("两人相谈甚欢");
        click(record.findViewById(R.id.btn_submit));
        TestApp.await(() -> "提交成功！".equals(shownDialog()));
        JSONObject stored = seededDate(manager);
        // After the success record the stored order has status 9, and its first log entry holds
        // the remark.
        assertEquals(9, stored.getIntValue("orderStatus"));
        assertEquals("两人相谈甚欢", stored.getJSONArray("logs").getJSONObject(0).getString("remark"));

        // The record screen's result is fed back by hand; the tab counts must change right away,
        // one date moving from in progress to success.
        shadowOf(tasks).receiveResult(shadowOf(tasks).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals("服务中(0)", label(tasks, R.id.rdo_going));
        assertEquals("成功(1)", label(tasks, R.id.rdo_success));
    }

    /** A token of the seeded phone, without opening any screen. */
    private String loginToken(String phone) {
        // An empty token is passed for the login call itself.
        JSONObject data = Accounts.call(server, "", "loginUrl", "telephone", phone, "password", "123456");
        return data.getString("access_token");
    }
}

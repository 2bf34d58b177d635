/*
 * Drives the Meet screen's group tab through Robolectric, against a local API server that is
 * started before each test and stopped after it. A chain of private helpers reaches the tab.
 * groupTab taps the discovery entry and switches the hub to its group page, groups picks the
 * GroupFragment out of the hub's fragments, and grid unwraps the pull-to-refresh grid. The tests
 * wait on that grid's adapter count. They cover creating a group with a friend, paying coins and
 * seeing the list grow from two to three, searching for and applying to a group, and the
 * verification prompt an unverified user gets.
 */
package com.quadavia.im.ui.groupchat;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.db.dao.FriendDao;
import com.quadavia.im.ui.Accounts;
import com.quadavia.im.ui.MainActivity;
import com.quadavia.im.ui.contacts.SignIn;
import com.quadavia.im.ui.fragment.NewMeetFragment;
import com.quadavia.im.ui.meet.MeetSingleClassifyActivity;
import com.quadavia.im.ui.meet.SimpleGroupInfoActivity;
import com.quadavia.im.ui.meet.fragment.GroupFragment;
import com.quadavia.im.xmpp.CoreService;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.MultiUserChatManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.server.ApiServer;

/** Browse and search the interest groups, a group's details and applying, create one (verified, 30 coins). */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {
    private ApiServer server;

    @Before
    public void startServer() {
        server = TestApp.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The Meet tab's discovery entry opens a single's hub; then its group tab. */
    private static MeetSingleClassifyActivity groupTab(MainActivity main) {
        // The fragment tag is the tab's view id turned into a string; if no fragment carries that
        // tag, findFragmentByTag gives null and getView then throws NullPointerException.
        NewMeetFragment meet = (NewMeetFragment) main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.rb_tab_meet));
        SignIn.tap(meet.getView().findViewById(R.id.tv_classify));
        MeetSingleClassifyActivity hub = TestApp.next(main, MeetSingleClassifyActivity.class);
        // The hub is switched to its group page here, before groups() searches the hub's fragments
        // for a GroupFragment.
        hub.findViewById(R.id.rdo_group).performClick();
        return hub;
    }

    private static GroupFragment groups(MeetSingleClassifyActivity hub) {
        // Returns the first GroupFragment found, and throws AssertionError instead of returning
        // null, so a missing tab stops the test at this point.
        for (Fragment f : hub.getSupportFragmentManager().getFragments()) {
            if (f instanceof GroupFragment) {
                return (GroupFragment) f;
            }
        }
        throw new AssertionError("no group tab");
    }

    private static GridView grid(GroupFragment tab) {
        // The layout id names a PullToRefreshGridView wrapper; getRefreshableView gives the inner
        // GridView whose adapter the tests count.
        return ((PullToRefreshGridView) tab.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    /** The friend picked is invited to the new room on prosody: 王芳's phone hears of it. */
    @Test
    public void aVerifiedUserCreatesAGroupWithAFriendAndFindsItInTheList() throws Exception {
        // The friend is signed in as a separate XMPP peer before the creator logs in, so the
        // invitation listener is in place before any invite can be sent.
        XMPPTCPConnection wang = SignIn.peer("20002");
        List<String> invited = new CopyOnWriteArrayList<>();
        // Invitations may arrive on a Smack thread while the test thread reads the list, hence the
        // CopyOnWriteArrayList; each entry is the room's address.
        MultiUserChatManager.getInstanceFor(wang).addInvitationListener((c, room, inviter, reason, password, message) -> invited.add(room.getRoom()));
        SignIn signIn = SignIn.as("13800020001").chat();

        MeetSingleClassifyActivity hub = groupTab(signIn.main);
        GroupFragment tab = groups(hub);
        // Two groups are seeded, so a count of 2 shows the list has loaded before the coin balance
        // is read and creation starts.
        TestApp.await(() -> grid(tab).getAdapter() != null && grid(tab).getAdapter().getCount() == 2);

        // The balance is read before creating so that the later check is relative: with 100 coins
        // before, 70 must remain.
        int coins = Accounts.<JSONObject>call(server, null, "coinBalanceUrl").getIntValue("coinBalance");
        SignIn.tap(tab.getView().findViewById(R.id.btn_create_group));
        SelectContactsActivity select = TestApp.next(hub, SelectContactsActivity.class);
        ListView friends = select.findViewById(R.id.list_view);
        // The creator has exactly one friend, so item 0 is the only possible pick.
        assertEquals(1, friends.getAdapter().getCount());
        friends.performItemClick(null, 0, 0);
        SignIn.tap(select.findViewById(R.id.tv_title_right));
        // The name typed here is the one later matched against the creator's stored rooms.
        SignIn.confirm("爬山小组");
        TestApp.await(select::isFinishing);
        // The new room's id is found in user 20001's local rooms by matching its nickname; get()
        // throws NoSuchElementException if the room was never stored.
        String jid = FriendDao.getInstance().getRooms("20001").stream()
                .filter(room -> "爬山小组".equals(room.getNickName())).findFirst().get().getUserId();
        // The invitation is expected for the room id at the MUC service domain, the same form the
        // listener recorded.
        TestApp.await(() -> invited.contains(jid + "@" + CoreService.MUC_SERVICE));
        wang.disconnect();
        signIn.stop();
        // Creating a group costs exactly 30 coins.
        assertEquals(coins - 30, Accounts.<JSONObject>call(server, null, "coinBalanceUrl").getIntValue("coinBalance"));

        // Reopening the hub reloads the list, which now holds the two seeded groups plus the new
        // one.
        MeetSingleClassifyActivity again = groupTab(signIn.main);
        GroupFragment list = groups(again);
        TestApp.await(() -> grid(list).getAdapter() != null && grid(list).getAdapter().getCount() == 3);
    }

    @Test
    public void aSearchedGroupOpensItsDetailsAndTakesAnApplication() {
        SignIn signIn = SignIn.as("13800020002");
        MeetSingleClassifyActivity hub = groupTab(signIn.main);
        GroupFragment tab = groups(hub);
        // The search only runs after the initial two groups have loaded, so the drop to one comes
        // from the search.
        TestApp.await(() -> grid(tab).getAdapter() != null && grid(tab).getAdapter().getCount() == 2);
        ((android.widget.EditText) tab.getView().findViewById(R.id.edt_key)).setText("读书");
        SignIn.tap(tab.getView().findViewById(R.id.btn_search));
        // The keyword matches a single seeded group.
        TestApp.await(() -> grid(tab).getAdapter().getCount() == 1);

        // A row view built from the adapter is tapped directly; the hub is the activity expected
        // to start the details screen.
        SignIn.tap(grid(tab).getAdapter().getView(0, null, grid(tab)));
        SimpleGroupInfoActivity info = TestApp.next(hub, SimpleGroupInfoActivity.class);
        android.widget.TextView action = info.findViewById(R.id.btn_action);
        // The apply label appears only after the details load, so it is awaited before the group
        // name is checked.
        TestApp.await(() -> "申请进群".contentEquals(action.getText()));
        assertEquals("群名：读书会", ((android.widget.TextView) info.findViewById(R.id.tv_group_name)).getText().toString());
        SignIn.tap(action);
        // Applying ends with a toast saying the request was sent and is waiting for review.
        TestApp.await(() -> "发送进群申请成功，请耐心等待审核".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anUnverifiedUserIsAskedToVerifyBeforeCreating() {
        // This account is not verified, so the create button opens a prompt dialog instead of the
        // contact picker.
        SignIn signIn = SignIn.as("13800020003");
        MeetSingleClassifyActivity hub = groupTab(signIn.main);
        GroupFragment tab = groups(hub);
        TestApp.await(() -> grid(tab).getAdapter() != null && grid(tab).getAdapter().getCount() == 2);
        SignIn.tap(tab.getView().findViewById(R.id.btn_create_group));
        android.widget.TextView content = SignIn.dialog().findViewById(R.id.tv_content);
        assertEquals("非认证用户不能创建群组\n马上去认证?", content.getText().toString());
    }
}

/*
 * Robolectric tests that log in seeded users through MeetUser, open the single's discovery hub or
 * the nearby screen, and compare the nicknames each page shows with the expected seed users. A
 * stub ApiServer is started before each test and stopped after it. names reads the grid of any
 * page view through its adapter, and awaitNames waits until those names match as a set;
 * MeetSearchTest reuses both on its result screens. hub taps the Meet tab's discovery entry and
 * then one of the hub's tab buttons, and page finds the view of the hub fragment of a given class.
 * Only the nearby test checks the order of the list.
 */
package com.quadavia.im.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.ui.MainActivity;
import com.quadavia.im.ui.meet.fragment.CountryMenFragment;
import com.quadavia.im.ui.meet.fragment.HobbiesFragment;
import com.quadavia.im.ui.meet.fragment.MeetLoveFragment;
import com.quadavia.im.ui.meet.fragment.NearbyPersonFragment;
import com.quadavia.im.ui.meet.fragment.PhotoFragment;
import com.quadavia.im.ui.meet.fragment.SecondContactsFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import stub.server.ApiServer;

/** The people lists of the discovery hub and the nearby screen. */
@RunWith(RobolectricTestRunner.class)
public class MeetPeopleTest {
    /**
     * Replaced before each test and stopped after it, so no server outlives its test.
     */
    private ApiServer server;

    @Before
    public void startServer() {
        server = TestApp.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The nicknames the user grid of a page shows. */
    static List<String> names(View page) {
        // The pull-to-refresh wrapper holds the real GridView, and that grid's adapter holds what
        // the page has loaded.
        GridView grid = ((PullToRefreshGridView) page.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        Adapter adapter = grid.getAdapter();
        List<String> names = new ArrayList<>();
        // A null adapter, meaning nothing is loaded yet, gives an empty list instead of throwing,
        // so awaitNames can keep polling.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Each row is built afresh through getView with no recycled view, so this reads every
            // item in the adapter, not only the rows currently on screen.
            names.add(((TextView) adapter.getView(i, null, grid).findViewById(R.id.tv_nickname)).getText().toString());
        }
        return names;
    }

    static void awaitNames(View page, String... expected) {
        // Compares as sets, so order and repeats are ignored, but a single extra or missing name
        // keeps the wait from succeeding.
        TestApp.await(() -> new HashSet<>(names(page)).equals(new HashSet<>(Arrays.asList(expected))));
    }

    /** The Meet tab's discovery entry opens a single's hub; then the given tab of it. */
    private static MeetSingleClassifyActivity hub(MainActivity main, int tab) {
        // MeetUser.tap first idles past the app's click throttle, so this click is not swallowed
        // after the login clicks.
        MeetUser.tap(MeetUser.meetTab(main).getView().findViewById(R.id.tv_classify));
        // TestApp.next takes the screen that main started and expects it to be the single's hub.
        MeetSingleClassifyActivity hub = TestApp.next(main, MeetSingleClassifyActivity.class);
        // The tab is clicked on the hub itself, which brings up the page the test reads next.
        hub.findViewById(tab).performClick();
        return hub;
    }

    private static <T extends Fragment> View page(MeetSingleClassifyActivity hub, Class<T> type) {
        // Returns the view of the first added fragment of the requested class; that view can still
        // be null if the fragment has not created it.
        for (Fragment f : hub.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        // An AssertionError makes a missing page count as a test failure.
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void theHubOpensOnRecommendedWomenAndSwitchesToMenAndNearby() {
        MeetSingleClassifyActivity hub = hub(MeetUser.login("13800020001"), R.id.rdo_meet_love);
        assertTrue(((RadioButton) hub.findViewById(R.id.rdo_meet_love)).isChecked());
        View love = page(hub, MeetLoveFragment.class);
        // Resolves the id of whichever button the page's RadioGroup has checked on entry; the
        // default is expected to be the women's button.
        RadioButton checked = love.findViewById(((android.widget.RadioGroup) love.findViewById(R.id.rdoGroup)).getCheckedRadioButtonId());
        assertEquals("女士", checked.getText().toString());
        awaitNames(love, "王芳", "陈静");
        ((RadioButton) love.findViewById(R.id.rdo_mr)).setChecked(true);
        // Checking the men's button is expected to reload the same grid with the men only.
        assertEquals("男士", ((RadioButton) love.findViewById(R.id.rdo_mr)).getText().toString());
        awaitNames(love, "赵强", "刘洋");
        ((RadioButton) love.findViewById(R.id.rdo_nearby)).setChecked(true);
        // The nearby choice shows both genders, so the set is the union of the four names above.
        awaitNames(love, "王芳", "陈静", "赵强", "刘洋");
    }

    @Test
    public void peopleNearbyAreSortedByDistanceFromTheDevice() {
        // A fixed network location; the expected order in the assertion below is by distance from
        // this point.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(39.94);
        here.setLongitude(116.45);
        // The location permissions and the fake last-known location are both set up before login
        // starts any screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

        MainActivity main = MeetUser.login("13800020004");
        MeetUser.tap(MeetUser.meetTab(main).getView().findViewById(R.id.tv_nearby));
        NearbyClassifyActivity nearby = TestApp.next(main, NearbyClassifyActivity.class);
        View all = null;
        for (Fragment f : nearby.getSupportFragmentManager().getFragments()) {
            // Takes the first NearbyPersonFragment whose view already exists; fragments without a
            // view are skipped.
            if (f instanceof NearbyPersonFragment && f.getView() != null && all == null) {
                all = f.getView();
            }
        }
        // Copied into an effectively final local so that the lambdas below can capture it.
        View everyone = all;
        // Waits until all four people have loaded, because a partial list would fail the ordered
        // comparison.
        TestApp.await(() -> names(everyone).size() == 4);
        // Unlike awaitNames, this compares Lists, so the order (nearest first) matters.
        assertEquals(Arrays.asList("刘洋", "陈静", "王芳", "李明"), names(everyone));
    }

    /** A married user's discovery entry opens the other hub, on its first page: the groups. */
    @Test
    public void aMarriedUsersHubOpensOnTheGroups() {
        MainActivity main = MeetUser.login("13800020004");
        MeetUser.tap(MeetUser.meetTab(main).getView().findViewById(R.id.tv_classify));
        // A married user's discovery entry is expected to start the non-single hub instead of the
        // single's one.
        MeetNonSingleClassifyActivity hub = TestApp.next(main, MeetNonSingleClassifyActivity.class);
        assertTrue(((RadioButton) hub.findViewById(R.id.rdo_group)).isChecked());
    }

    @Test
    public void peopleSharingMyFirstHobbyAreListed() {
        View hobbies = page(hub(MeetUser.login("13800020001"), R.id.rdo_hobbies), HobbiesFragment.class);
        awaitNames(hobbies, "陈静");
    }

    @Test
    public void peopleFromMyHomeTownAreListed() {
        View town = page(hub(MeetUser.login("13800020001"), R.id.rdo_country_men), CountryMenFragment.class);
        awaitNames(town, "王芳", "刘洋");
        // The condition line names the shared home region that the list is filtered by.
        assertEquals("相同籍贯：北京市", ((TextView) town.findViewById(R.id.tv_condition)).getText().toString());
    }

    @Test
    public void peopleIMayKnowAreTheContactsOfMyContacts() {
        View known = page(hub(MeetUser.login("13800020001"), R.id.rdo_second_contacts), SecondContactsFragment.class);
        awaitNames(known, "陈静");
    }

    @Test
    public void thePhotoWallShowsEveryonesPhotosButMine() {
        View wall = page(hub(MeetUser.login("13800020001"), R.id.rdo_pics), PhotoFragment.class);
        RecyclerView rows = wall.findViewById(R.id.recyclerView);
        // Rows exist only after data has arrived, so this wait keeps the loop from reading an
        // empty wall.
        TestApp.await(() -> rows.getChildCount() > 0);
        List<String> captions = new ArrayList<>();
        for (int r = 0; r < rows.getChildCount(); r++) {
            // Each row has up to three photo slots, each with its own caption view.
            for (int id : new int[]{R.id.tv_info1, R.id.tv_info2, R.id.tv_info3}) {
                TextView caption = rows.getChildAt(r).findViewById(id);
                // Hidden slots, such as those in a short last row, are skipped, so only real
                // photos are counted.
                if (caption.isShown()) {
                    // Keeps the text before the first full-width comma, which is the nickname; a
                    // caption "A，B" gives "A".
                    captions.add(caption.getText().toString().split("，")[0]);
                }
            }
        }
        // The set check proves that only two other users appear, and the size check proves there
        // are three photos, so one of those users has two.
        assertEquals(new HashSet<>(Arrays.asList("王芳", "陈静")), new HashSet<>(captions));
        assertEquals(3, captions.size());
    }
}

/*
 * Checks renaming a company on ModifyCompanyName against a local API server that MeSupport sets up
 * before each test. The screen is started with the company id and its current name as extras.
 * Submitting the unchanged name must show a toast and leave the screen open. A new name must
 * finish the screen and change the company record in the server's store.
 */
package com.quadavia.im.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.quadavia.im.R;
import com.quadavia.im.TestApp;
import com.quadavia.im.ui.company.ModifyCompanyName;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stub.server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class CompanyNameTest {
    private ApiServer server;

    @Before
    public void startServer() {
        server = MeSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The owner renames the company; the same name is refused on screen. */
    @Test
    public void theOwnerRenamesTheCompany() {
        MeSupport.login("13800020004");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModifyCompanyName.class)
                .putExtra("companyId", "1").putExtra("companyName", "强盛贸易有限公司");
        // Built directly from an intent after logging in, so the request runs with a session.
        ModifyCompanyName screen = Robolectric.buildActivity(ModifyCompanyName.class, intent).setup().get();
        EditText name = screen.findViewById(R.id.department_edit);
        assertEquals("强盛贸易有限公司", name.getText().toString());

        screen.findViewById(R.id.create_department_btn).performClick();
        // Resubmitting the current name is refused with a toast, and the screen stays open.
        assertEquals(screen.getString(R.string.company_name_connot_same), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        name.setText("强盛国际贸易有限公司");
        screen.findViewById(R.id.create_department_btn).performClick();
        // The screen finishes only after the rename succeeds, so the toast and stored name are
        // checked after this.
        TestApp.await(screen::isFinishing);
        assertEquals(screen.getString(R.string.modify_succ), ShadowToast.getTextOfLatestToast());
        // No endpoint reads companies back, so the server's store is read by reflection; key 1
        // matches the companyId extra.
        Map<Integer, JSONObject> companies = MeSupport.stored(server, "companies");
        assertEquals("强盛国际贸易有限公司", companies.get(1).getString("companyName"));
    }
}

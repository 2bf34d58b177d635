package com.quadavia.im.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * The root of the app's screens: an action bar with a back arrow (screens with a title bar of their
 * own hide it), the screen as a Context, and the login facade under the names the screens use.
 */
public abstract class ActionBackActivity extends AppCompatActivity {
    public Context context;
    protected Context mContext;

    protected final AppContext coreManager = new AppContext(this, null);
    protected final AppContext appState = coreManager;
    protected final AppContext appSession = coreManager;
    protected final AppContext appContext = coreManager;
    protected final AppContext userSession = coreManager;
    protected final AppContext currentUser = coreManager;
    protected final AppContext loginUser = coreManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        mContext = this;
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * A screen returns true when it handles the back key itself.
     */
    protected boolean interceptBack() {
        return false;
    }

    /**
     * A screen returns true when it handles the action bar's back arrow itself.
     */
    protected boolean onHomeAsUp() {
        return false;
    }

    @Override
    public void onBackPressed() {
        if (!interceptBack()) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (!onHomeAsUp()) {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

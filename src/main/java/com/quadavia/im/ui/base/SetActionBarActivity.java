package com.quadavia.im.ui.base;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * The action bar of the app's screens: a back arrow that closes the screen (screens with a title
 * bar of their own hide the action bar), and the hooks for screens that handle back themselves.
 */
public abstract class SetActionBarActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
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

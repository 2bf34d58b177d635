package com.quadavia.im.ui.base;

import android.content.Context;
import android.os.Bundle;

/**
 * The root of the app's screens: kept on the activity stack, with the action bar of
 * SetActionBarActivity, the screen as a Context, and the login facade under the names the screens
 * use.
 */
public abstract class ActionBackActivity extends StackActivity {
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
    }
}

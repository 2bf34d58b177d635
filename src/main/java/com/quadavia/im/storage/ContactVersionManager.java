package com.quadavia.im.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The version of each owner's contact list, kept in preferences ("contact_version", one key per
 * owner id). New Friend rows are stamped with it.
 */
public class ContactVersionManager {
    private static final String PREFS = "contact_version";

    private static ContactVersionManager instance;

    private final Context appContext;

    private ContactVersionManager(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * The manager of the application; a new Application (as each Robolectric test makes) gets a
     * new one.
     */
    public static synchronized ContactVersionManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new ContactVersionManager(appContext);
        }
        return instance;
    }

    private SharedPreferences preferences() {
        return appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The owner's contact version; 0 when none is stored.
     */
    public int getVersion(String ownerId) {
        return preferences().getInt(String.valueOf(ownerId), 0);
    }

    /**
     * Forgets the owner's contact version.
     */
    void clear(String ownerId) {
        preferences().edit().remove(String.valueOf(ownerId)).apply();
    }
}

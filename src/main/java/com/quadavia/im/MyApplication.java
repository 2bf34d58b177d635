package com.quadavia.im;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.LruCache;

import com.alibaba.fastjson.JSON;
import com.danikula.videocache.i;
import com.quadavia.im.bean.me.PrivacySetting;
import com.quadavia.im.ui.base.ActivityStack;
import com.quadavia.im.util.PreferenceUtil;
import com.quadavia.im.volley.RequestManager;

/**
 * The app: holds the app-wide state and the folders the app writes to.
 */
public class MyApplication extends Application {
    private static MyApplication instance;

    /** The room being joined, so that its own join notice is not shown as news. */
    public static String joiningRoomJid;

    /** The login state of this run: 1 the profile is still to fill in, 2 logged out, 7 filled in. */
    public int userStatus;
    /** The app's own folder on external storage, or its files folder. */
    public String appDir;
    /** The app's external storage root. */
    public String basePath;

    private i proxy;
    private RequestManager requestManager;

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    /** The video cache handing back playable addresses. */
    public static i getProxy(Context context) {
        if (instance.proxy == null) {
            instance.proxy = new i(context.getApplicationContext());
        }
        return instance.proxy;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        java.io.File external = getExternalFilesDir(null);
        appDir = (external != null ? external : getFilesDir()).getAbsolutePath();
        basePath = external != null ? external.getParent() : getFilesDir().getAbsolutePath();
    }

    public boolean isNetworkActive() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The last known place of the device, or (0, 0) when it has none. */
    public Location getLocation() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        try {
            location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (SecurityException | IllegalArgumentException e) {
            // no permission or no such provider: no known place
        }
        return location != null ? location : new Location(LocationManager.NETWORK_PROVIDER);
    }

    /** Remembers whether the user has set a pay password (1 set). */
    public void savePayPassword(String userId, int payPassword) {
        PreferenceUtil.putBoolean(this, "isPayPasswordSet" + userId, payPassword == 1);
    }

    public void savePrivacySetting(String userId, PrivacySetting setting) {
        PreferenceUtil.putString(this, "privacy_setting" + userId, JSON.toJSONString(setting));
    }

    /** The app's Volley queue. */
    public synchronized RequestManager getRequestManager() {
        if (requestManager == null) {
            requestManager = new RequestManager(this);
        }
        return requestManager;
    }

    /** Decoded bitmaps (video thumbnails) by path, up to an eighth of the heap, sized in KB. */
    private final LruCache<String, Bitmap> bitmapCache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount() / 1024;
                }
            };

    /** The cached bitmap for key, or null. */
    public Bitmap getBitmapFromCache(String key) {
        return bitmapCache.get(key);
    }

    public void putBitmapToCache(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            bitmapCache.put(key, bitmap);
        }
    }

    /** Closes every screen still open. */
    public void exit() {
        ActivityStack.getInstance().finishAll();
    }
}

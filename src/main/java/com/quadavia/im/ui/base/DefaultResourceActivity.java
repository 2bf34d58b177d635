/*
 * Re-applies one shared, unmodified Configuration to the resources on every getResources call, so
 * each lookup goes through that default configuration.
 */
package com.quadavia.im.ui.base;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v7.app.AppCompatActivity;

/**
 * 使用默认配置，不受手机字体显示设置影响
 */
public abstract class DefaultResourceActivity  extends AppCompatActivity {

    private static Configuration configuration = new Configuration();

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }
}

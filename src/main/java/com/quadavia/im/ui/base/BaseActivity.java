/*
 * Locks every subclass to portrait and ties a swipe-back helper to the activity lifecycle, with
 * helper calls in onCreate, onPostCreate and onDestroy.
 */
package com.quadavia.im.ui.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.jude.swipbackhelper.SwipeBackHelper;

/**
 * 基础 activity
 */
public abstract class BaseActivity extends BaseLoginActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 禁止转屏

        if (isSwipeBackEnabled()) {
            SwipeBackHelper.d(this); // 开启侧滑
        }
    }

    /**
     * 是否启用侧滑返回
     */
    protected boolean isSwipeBackEnabled() {
        // A subclass returning false skips all three SwipeBackHelper calls; the value should stay
        // constant for the activity's lifetime so those calls stay paired.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (isSwipeBackEnabled()) {
            SwipeBackHelper.e(this);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        if (isSwipeBackEnabled()) {
            SwipeBackHelper.f(this); // 开启侧滑
        }
    }
}

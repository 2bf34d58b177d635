package com.quadavia.im.ui.circle;

import android.os.Bundle;

import com.quadavia.im.R;
import com.quadavia.im.ui.base.BaseActivity;

/**
 * The life circle (生活圈), opened from the meet tab. The first commit holds no code for this
 * screen, so it shows only its title bar.
 */
public class CircleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.life_circle);
    }
}

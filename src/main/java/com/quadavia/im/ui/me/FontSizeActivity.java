/*
 * Lets the user pick a font size level on a ControlFontSize slider, previews it live on two sample
 * texts, and stores it under the "font_size" preference only when the Done item is tapped. The
 * level loaded in initFontSizeViews seeds both the slider and the previews. Each slider result
 * then updates mSize, which Done saves. Leaving by the back button discards the change.
 */
package com.quadavia.im.ui.me;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.util.PreferenceUtil;
import com.quadavia.im.view.ControlFontSize;

public class FontSizeActivity extends BaseActivity {

    /** Added to the stored size level to get the preview text size. */
    public static final int FONT_SIZE_OFFSET = 15;

    private TextView mTextOne, mTextTwo;

    /**
     * Current level; the 1 here is only the fallback passed to PreferenceUtil when nothing has
     * been saved yet.
     */
    private int mSize = 1;

    private ControlFontSize mSeekBar;

    protected boolean initLoginManager() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font_size);
        initActionBar();
        initFontSizeViews();
    }

    private void initActionBar() {
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.tv_title_center);
        title.setText(getString(R.string.font_size));

        TextView btnDone = (TextView) findViewById(R.id.tv_menu_right);
        btnDone.setText(getString(R.string.finish));
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the level, not the sp size, so a stored 3 is shown as 18 sp the next time
                // this screen opens.
                PreferenceUtil.putInt(FontSizeActivity.this, "font_size", mSize);
                finish();
            }
        });
    }

    private void initFontSizeViews() {
        mTextOne = (TextView) findViewById(R.id.tv1);
        mTextTwo = (TextView) findViewById(R.id.tv2);
        mSeekBar = (ControlFontSize) findViewById(R.id.control_font);
        mSize = PreferenceUtil.getInt(this, "font_size", mSize);
        mTextOne.setTextSize(mSize + FONT_SIZE_OFFSET);
        mTextTwo.setTextSize(mSize + FONT_SIZE_OFFSET);
        mSeekBar.setCurrentProgress(mSize);
        mSeekBar.setOnPointResultListener(new ControlFontSize.PointResultListener() {
            @Override
            public void onPointResult(int result) {
                // mSize is updated on every slider result, but it only reaches the preference if
                // Done is tapped afterwards.
                mSize = result;
                updatePreviewSize(mSize + FONT_SIZE_OFFSET);
            }
        });
    }

    private void updatePreviewSize(int size) {
        mTextOne.setTextSize(size);
        mTextTwo.setTextSize(size);
    }
}

/*
 * Shows a notice screen with a custom title bar, a cover image sized from the screen width, a
 * paragraph with two red phrases, and three buttons. onCreate sets the layout, then the title bar,
 * views and listeners in that order. One throttled onClick routes the buttons to
 * FillBasicInfoActivity, ReportActivity or CancelAccountActivity.
 */
package com.quadavia.im.ui.account;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.ui.me.ReportActivity;
import com.quadavia.im.util.ClickThrottle;

public class CancelAccountTipsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView coverImage;
    private TextView contentText, switchToSingleButton, reportButton, cancelAccountButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_cancel_tips);
        setupTitleBar();
        // Must run before bindClickListeners, because the button fields stay null until initViews
        // assigns them.
        initViews();
        bindClickListeners();
    }

    private void setupTitleBar() {
        // The layout supplies its own back button and centered title, so the default action bar is
        // hidden.
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText("温馨提示");
    }

    private void bindClickListeners() {
        switchToSingleButton.setOnClickListener(this);
        reportButton.setOnClickListener(this);
        cancelAccountButton.setOnClickListener(this);
    }

    private void initViews() {
        coverImage       = findViewById(R.id.iv_cover);
        contentText      = findViewById(R.id.tv_content);
        switchToSingleButton = findViewById(R.id.btn_switch_to_single);
        reportButton         = findViewById(R.id.btn_report);
        cancelAccountButton     = findViewById(R.id.btn_cancel_account);

        // Cover takes three quarters of the screen width, aspect ratio 1.53
        WindowManager windowManager = getWindowManager();
        // The cast requires the cover's parent in the layout to be a LinearLayout; any other
        // parent throws ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) coverImage.getLayoutParams();
        // Integer division runs before the multiply, so a 1080 px screen gives 270 * 3 = 810 px,
        // and the next line gives 810 / 1.53 ≈ 529 px tall.
        layoutParams.width = windowManager.getDefaultDisplay().getWidth() / 4 * 3;
        layoutParams.height = (int) (layoutParams.width / 1.53);
        SpannableString spannableString = new SpannableString("　　亲！如果你找到对象了，可以修改个人资料，把“单身”改为“非单身”，即可自动转换到“兴趣社交”版块，继续留下来结识更多志趣相投的朋友、拓展人脉、丰富业余生活。如果是离异的，也可把“非单身”改为“单身”，转换到单身相亲版块。悦聚APP-综合社交平台，在不断改进和完善中！");
        // Highlight "非单身" and "兴趣社交"
        spannableString.setSpan(new ForegroundColorSpan(Color.RED), 30, 33, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // Span bounds are fixed character offsets into the text above, so any edit to that text
        // before them moves the red highlight onto other characters.
        spannableString.setSpan(new ForegroundColorSpan(Color.RED), 43, 47, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        contentText.setText(spannableString);
    }

    @Override
    public void onClick(View v) {
        // Drops rapid repeat taps so a double tap cannot open two screens.
        if (ClickThrottle.isDuplicateCall()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_switch_to_single:   // switch to the single option
                Intent intent = new Intent(mContext, FillBasicInfoActivity.class);
                // Passes isRegister as false to the info screen.
                intent.putExtra("isRegister", false);
                startActivity(intent);
                finish();
                break;
            case R.id.btn_report:  // report
                startActivity(new Intent(mContext, ReportActivity.class));
                finish();
                break;
            case R.id.btn_cancel_account: // cancel the account
                // Unlike the other two buttons, this one does not finish, so pressing back returns
                // to these tips.
                startActivity(new Intent(mContext, CancelAccountActivity.class));
                break;
        }
    }

}

/*
 * Shows the outcome of checking an event ticket code on one screen, chosen by the integer extra
 * "resultCode" from the launching intent. onCreate runs a fixed order: hide the action bar and
 * wire the top back button, look up the views, fill them for the chosen outcome, then attach the
 * large back button's listener. Each show method sets the icon, the headline and up to three tip
 * lines. Unused lines are hidden with INVISIBLE so they keep their space in the layout. Both back
 * buttons finish the screen.
 */
package com.quadavia.im.ui.activities.manage;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.util.ClickThrottle;
import com.quadavia.im.util.DateFormatUtil;

public class ActivitiesTicketVerifyResultActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivVerifyResult;
    private TextView tvVerifyResult;
    private TextView tvVerifyResultTips1;
    private TextView tvVerifyResultTips2;
    private TextView tvVerifyResultTips3;
    private TextView btnBackHuge;
    /**
     * Set and read only in showResult: 1 means success, 0 an invalid code, -1 expired and -2
     * already used.
     */
    private int resultCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activities_ticket_verify_result);
        initTitleBar();
        // initViews must run before showResult and setListeners, because both use the view fields
        // it assigns and would dereference null fields otherwise.
        initViews();
        showResult();
        setListeners();
    }

    /**
     * 设置标题栏
     */
    private void initTitleBar(){
        // The screen uses the title bar views in its own layout, so the platform action bar is
        // hidden.
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(view -> finish());
        ((TextView)findViewById(R.id.tv_title_center)).setText("签到结果");
    }

    /**
     * 显示结果
     */
    private void showResult() {
        //验证结果码
        resultCode = getIntent().getIntExtra("resultCode", 0);
        // A missing extra reads as 0, so an intent without resultCode shows the invalid-code
        // screen with whatever resultMsg holds. Any code other than the four handled leaves the
        // layout's default content untouched.
        if (resultCode == 1) {
            //签到成功
            showSuccess();
        }else if (resultCode == 0) {
            //无效验证码
            showInvalid(getIntent().getStringExtra("resultMsg"));
        }else if (resultCode == -1) {
            //已失效
            showExpired(getIntent().getLongExtra("invalidTime",0));
        }else if (resultCode == -2) {
            //已核销
            showUsed(getIntent().getStringExtra("signName")
                    , getIntent().getStringExtra("telephone")
                    , getIntent().getLongExtra("signTime",0));
        }


    }

    /**
     * 设置监听
     */
    private void setListeners() {
        btnBackHuge.setOnClickListener(this);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        ivVerifyResult = (ImageView) findViewById(R.id.iv_verify_result);
        tvVerifyResult = (TextView) findViewById(R.id.tv_verify_result);
        tvVerifyResultTips1 = (TextView) findViewById(R.id.tv_verify_result_tips1);
        tvVerifyResultTips2 = (TextView) findViewById(R.id.tv_verify_result_tips2);
        tvVerifyResultTips3 = (TextView) findViewById(R.id.tv_verify_result_tips3);
        btnBackHuge = (TextView) findViewById(R.id.btn_back_huge);
    }


    /**
     * 签到成功
     */
    private void showSuccess(){
        ivVerifyResult.setImageResource(R.drawable.ic_activities_verify_success);
        tvVerifyResult.setText("签到成功");
        tvVerifyResultTips1.setText("请嘉宾入场");
        tvVerifyResultTips2.setVisibility(View.INVISIBLE);
        tvVerifyResultTips3.setVisibility(View.INVISIBLE);
        // Replaces tips1's layout params with wrap-content, horizontally centred ones, which drops
        // any margins or weight set in the XML; this relies on the parent being a LinearLayout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        tvVerifyResultTips1.setLayoutParams(params);
    }
    /**
     * 已核销
     */
    private void showUsed(String signName, String telephone, long signTime){
        ivVerifyResult.setImageResource(R.drawable.ic_activities_verify_used);
        tvVerifyResult.setText("该券已核销");
        tvVerifyResult.setTextColor(getResources().getColor(R.color.zy_red));
        tvVerifyResultTips1.setText("签到人："+signName);
        tvVerifyResultTips2.setText("手机号："+telephone);
        // The time extras go straight to DateFormatUtil with a year-month-day hour:minute pattern;
        // a missing extra arrives as 0.
        tvVerifyResultTips3.setText("签到时间："+ DateFormatUtil.formatTime(signTime,"yyyy年MM月dd日 HH:mm"));
    }

    /**
     * 已过期
     */
    private void showExpired(long invalidTime){
        ivVerifyResult.setImageResource(R.drawable.ic_activities_verify_invaild);
        tvVerifyResult.setText("该券已失效");
        tvVerifyResult.setTextColor(getResources().getColor(R.color.zy_red));
        tvVerifyResultTips1.setText("失效时间："+DateFormatUtil.formatTime(invalidTime,"yyyy年MM月dd日 HH:mm"));
        tvVerifyResultTips2.setVisibility(View.INVISIBLE);
        tvVerifyResultTips3.setVisibility(View.INVISIBLE);
    }


    /**
     * 无效验证码
     */
    private void showInvalid(String msg){
        ivVerifyResult.setImageResource(R.drawable.ic_activities_verify_invaild);
        // The headline shows the resultMsg extra as it was passed, and all three tip lines are
        // hidden.
        tvVerifyResult.setText(msg);
        tvVerifyResult.setTextColor(getResources().getColor(R.color.zy_red));
        tvVerifyResultTips1.setVisibility(View.INVISIBLE);
        tvVerifyResultTips2.setVisibility(View.INVISIBLE);
        tvVerifyResultTips3.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Ignores a click that ClickThrottle judges a repeat, so a rapid double tap does not run
        // finish twice.
        if (ClickThrottle.isDuplicateCall()) {
            return;
        }
        switch (view.getId()) {
            case R.id.btn_back_huge:
                finish();
                break;
        }
    }
}

/*
 * Shows the outcome of a coin gift using the "amount" and "nickname" extras that
 * ZYCoinPresentCallback puts on the intent. It also shows the cached coin balance, which that
 * callback lowers before starting this screen. The back button and the finish button both close
 * it.
 */
package com.quadavia.im.ui.me.coin;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.ui.base.BaseActivity;

/**
 * 用真约币转赠好友成功
 */

public class ZYCoinResultActivity extends BaseActivity {

    private TextView resultText;
    private TextView actionText;
    private TextView balanceText;
    private TextView finishButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_zycoin_result);

        setupActionBar();
        findViews();
        // findViews must run first, since showTransferInfo writes to actionText and balanceText.
        showTransferInfo();
        bindListeners();
    }

    private void setupActionBar() {
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(view -> finish());
        TextView titleView = (TextView) findViewById(R.id.tv_title_center);
        titleView.setText("转赠成功");
    }

    private void showTransferInfo() {
        // A missing extra is concatenated as the text "null" rather than throwing.
        String action = "成功给“" + getIntent().getStringExtra("nickname") + "”转赠约币：";
        String amount = getIntent().getStringExtra("amount");
        SpannableString ss = new SpannableString(action + amount);
        // Span begins at action.length(), so only the amount after the sentence is red; e.g.
        // amount "30" colours just "30".
        ss.setSpan(new ForegroundColorSpan(0xffff0000), action.length(), ss.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        actionText.setText(ss);

        SpannableString ss2 = new SpannableString("我的约币：" + loginManager.getSelf().getZyCoinFormatStr());
        // Index 5 is the length of the prefix "我的约币：", so only the formatted coin value is red.
        ss2.setSpan(new ForegroundColorSpan(0xffff0000), 5, ss2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        balanceText.setText(ss2);
    }

    private void bindListeners() {
        finishButton.setOnClickListener(view -> finish());
    }

    private void findViews() {
        resultText = (TextView) findViewById(R.id.tv_result);
        actionText = (TextView) findViewById(R.id.tv_result_action);
        balanceText = (TextView) findViewById(R.id.tv_balance);
        finishButton = (TextView) findViewById(R.id.btn_finish);
    }
}

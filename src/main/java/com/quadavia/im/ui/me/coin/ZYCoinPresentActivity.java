/*
 * Sends coins from the user to a friend passed in the "friend" intent extra. onCreate shows the
 * user's coin balance and the friend's avatar and name, then wires the amount field and the
 * confirm button. Confirming checks the entered amount against the coin balance held in the shared
 * user info, then opens a pay-password dialog. Entering the password builds a signed request and
 * posts it, and ZYCoinPresentCallback handles the reply.
 */
package com.quadavia.im.ui.me.coin;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.quadavia.im.R;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.helper.ImageLoader2;
import com.quadavia.im.helper.DialogHelper;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.ui.me.redpacket.PayPasswordDialog;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.TimeUtil;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.util.Md5Util;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.result.CountableData;

import java.util.HashMap;
import java.util.Map;

public class ZYCoinPresentActivity extends BaseActivity {
    private TextView currencyText;
    private RoundedImageView avatarImage;
    private TextView actionText;
    private EditText amountEdit;
    private TextView confirmButton;

    /**
     * Read from the intent in showPresentDialog's caller chain; it stays null when the extra is
     * absent, and the password listener reads its user id.
     */
    Friend friend;

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText("转赠约币");
    }

    private void showFriendInfo() {
        currencyText.setText(appState.getUserInfo().getZyCoinFormatStr());
        friend = (Friend) getIntent().getSerializableExtra("friend");
        if (friend != null) {
            ImageLoader2.getInstance().display(friend, avatarImage);
            actionText.setText("给好友“" + friend.getNickName() + "”赠送约币");
        }
    }

    private void bindListeners() {
        confirmButton.setOnClickListener(v -> {
            String amount = amountEdit.getText().toString().trim();
            if (StringUtils2.isEmpty(amount)) {
                ToastUtils.showToast(context, "请输入充值金额");
                return;
            }
            // Integer.valueOf parses the whole text, and the result is compared with the coin
            // balance that MyZYCoinActivity writes into user info after each balance fetch.
            if (Integer.valueOf(amount) > appState.getUserInfo().getZyCoin()) {
                ToastUtils.showToast(context, "转赠金额不能大于你的真约币余额");
                return;
            }
            showPresentDialog(amount);
        });
        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = amountEdit.getText().toString();
                // matches tests the whole string, so only an entry of exactly "0" is cleared,
                // while text such as "05" stays.
                if (str.matches("^0")) {
                    amountEdit.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void findViews() {
        currencyText = (TextView) findViewById(R.id.tv_my_currency);
        avatarImage = (RoundedImageView) findViewById(R.id.avatar_img);
        actionText = (TextView) findViewById(R.id.tv_action);
        amountEdit = (EditText) findViewById(R.id.edt_amount);
        confirmButton = (TextView) findViewById(R.id.btn_confirm);
    }

    private void showPresentDialog(String amount) {
        PayPasswordDialog dialog = new PayPasswordDialog(this);
        dialog.setTitle("转赠真约币");
        dialog.setMessage(amount);
        dialog.setPasswordListener(password -> {
            DialogHelper.showWaitDialog(this);
            String accessToken = appState.getSession().accessToken;
            String userId = appState.getUserInfo().getUserId();
            // The same timestamp goes into the hash and the "time" parameter, so the two match for
            // the request.
            String time = String.valueOf(TimeUtil.getTimestamp());
            // The secret is md5(md5(time + amount) + userId + accessToken + md5(password)); the
            // raw password is not among the parameters, and changing this concatenation order
            // changes the hash.
            String pwdHash = Md5Util.md5(Md5Util.md5(time + amount) + userId + accessToken
                    + Md5Util.md5(password));

            Map<String, String> params = new HashMap<>();
            params.put("access_token", accessToken);
            params.put("targetUserId", friend.getUserId());
            params.put("price", amount);
            params.put("time", time);
            params.put("secret", pwdHash);

            HttpClient.post().url(appState.getApiConfig().presentUrl)
                    .params(params)
                    .build().execute(new ZYCoinPresentCallback(ZYCoinPresentActivity.this, CountableData.class, amount));
        });
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_zycoin_present);
        initTitleBar();
        findViews();
        // Must follow findViews, because it fills the views looked up there.
        showFriendInfo();
        bindListeners();
    }
}

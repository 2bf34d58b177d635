/*
 * Lets the user rename a company. It reads the company id and current name from the launching
 * intent and pre-fills the edit box with that name. When the confirm button is pressed, it checks
 * the trimmed text and then posts it to the server. A result code of 1 shows a toast, posts a g_2
 * event carrying "Update" on the default EventBus and closes the screen. Any other result shows
 * the server's message in a tip dialog.
 */
package com.quadavia.im.ui.company;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavia.im.R;
import com.quadavia.im.helper.DialogHelper;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.util.SkinManager;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.ui.base.AppContext;

import de.greenrobot.event.EventBus;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;

import fm.jiecao.jcvideoplayer_lib.g_2;

import java.util.HashMap;

import okhttp3.Call;

public class ModifyCompanyName extends BaseActivity implements View.OnClickListener {
    /**
     * The company id and original name come from the intent extras and are set once in initViews.
     */
    private String companyId;
    private EditText nameEdit;
    /**
     * Holds the trimmed text from the last confirm press; updateCompanyName receives it as an
     * argument rather than reading this field.
     */
    private String newName;
    private String companyName;

    private void initViews() {
        Intent intent = getIntent();
        if (intent != null) {
            companyId = intent.getStringExtra("companyId");
            companyName = intent.getStringExtra("companyName");
        } else {
            finish();
        }
        getSupportActionBar().hide();

        findViewById(R.id.btn_back).setOnClickListener(this);
        TextView textview_title_reply = (TextView) findViewById(R.id.tv_title_center);
        textview_title_reply.setText(R.string.modify_company_name);

        nameEdit = (EditText) findViewById(R.id.department_edit);
        // Pre-filling with the current name is what makes the "same name" check in onClick
        // meaningful.
        nameEdit.setText(companyName);
        findViewById(R.id.create_department_btn).setOnClickListener(this);
        findViewById(R.id.create_department_btn).setBackgroundColor(SkinManager.getInstance(this).getAccentColor());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.create_department_btn:
                // Trimming happens before both checks, so "  Acme " counts as equal to an original
                // name of "Acme", and whitespace-only input counts as empty.
                newName = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(newName)) {
                    Toast.makeText(this, R.string.company_name_connot_null,
                            Toast.LENGTH_SHORT).show();
                } else if (newName.equals(companyName)) {
                    Toast.makeText(this, R.string.company_name_connot_same,
                            Toast.LENGTH_SHORT).show();
                } else {
                    updateCompanyName(newName, companyId);
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motify_cpyname);

        // This must run after setContentView, because initViews looks up views from that layout.
        initViews();
    }

    private void updateCompanyName(final String newName, String companyId) {
        HashMap<String, String> params = new HashMap<>();
        // The token, the id and the new name go as plain form params in a single POST to the
        // configured rename URL.
        params.put("access_token", AppContext.getSelfStatus().accessToken);
        params.put("companyId", companyId);
        params.put("companyName", newName);
        HttpClient.post().url(AppContext.getConfig().modifyCompanyNameUrl).params(params).build().execute(new JsonCallback<Void>(Void.class) {

            @Override
            public void onError(Call call, Exception e) {
                ToastUtils.showErrorNet(ModifyCompanyName.this);
            }

            @Override
            public void onResponse(ApiResponse<Void> ret) {
                // Only result code 1 counts as success; the screen stays open on every other code,
                // so the user can edit and try again.
                if (ret.getResultCode() == 1) {
                    Toast.makeText(ModifyCompanyName.this, R.string.modify_succ, Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new g_2("Update"));
                    finish();
                } else {
                    DialogHelper.showTipDialog((Activity) mContext, ret.getResultMsg(), null);
                }
            }
        });
    }
}

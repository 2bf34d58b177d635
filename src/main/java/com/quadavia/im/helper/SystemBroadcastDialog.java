/*
 * Shows a modal dialog for a system broadcast event and runs the action tied to its type. show()
 * builds the view, fills title and body from the broadcast's JSON content, labels the confirm
 * button by type and sizes the window. Confirming dismisses the dialog and calls performAction,
 * which joins a room for type 2401, opens activity details for 2402 or opens the report screen for
 * 2403.
 */
package com.quadavia.im.helper;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.bean.event.EventSystemBroadcast;
import com.quadavia.im.ui.activities.ActivitiesDetailsActivity;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.ui.me.ReportActivity;
import com.quadavia.im.util.ScreenUtils;
import com.quadavia.im.util.StringUtils2;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemBroadcastDialog {
    /**
     * Assigned in show(); the button listeners read it at click time, so they see the created
     * dialog.
     */
    private Dialog dialog;
    private Context context;
    private EventSystemBroadcast broadcast;
    private AppContext appContext;

    public SystemBroadcastDialog(Context context, EventSystemBroadcast broadcast, AppContext appContext) {
        this.context = context;
        this.broadcast = broadcast;
        this.appContext = appContext;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.TranslucentDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_system_broadcast, null);

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        TextView tvCancel = (TextView) view.findViewById(R.id.btn_cancel_account);
        TextView tvSubmit = (TextView) view.findViewById(R.id.btn_confirm);

        // The content is parsed as a JSON object with title and content keys. If either key is
        // missing, the exception is caught and both views keep their layout text, because both
        // keys are read before either view is set.
        String content = broadcast.getContent();
        if (!StringUtils2.isEmpty(content)) {

            try {
                JSONObject jsonObject = new JSONObject(content);
                String title = jsonObject.getString("title");
                String contentString = jsonObject.getString("content");
                // An empty title keeps the layout's default title, while the body is set even when
                // empty.
                if (!StringUtils2.isEmpty(title)) {
                    tvTitle.setText(title);
                }
                tvContent.setText(contentString);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Any other type keeps the layout's button label, and confirming then only dismisses,
        // since performAction has no matching case.
        switch (broadcast.getType()) {
            case 2401:
                tvSubmit.setText("点击进入");
                break;
            case 2402:
                tvSubmit.setText("点击查看");
                break;
            case 2403:
                tvSubmit.setText("点击反馈");
                break;
        }

        tvSubmit.setOnClickListener(v -> {
            dialog.dismiss();
            performAction();
        });

        tvCancel.setOnClickListener(v ->
                dialog.dismiss());

        builder.setView(view);
        dialog = builder.create();

        // Neither the back key nor an outside tap closes it; only the two buttons do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Three quarters of the screen width, e.g. 1080 px gives 810 px.
        params.width = ScreenUtils.getScreenWidth(context) * 3 / 4;
        dialog.getWindow().setAttributes(params);
    }

    public void performAction() {
        // The broadcast id is the room id for 2401 and the activity id for 2402; 2403 ignores it.
        int id = broadcast.getId();
        switch (broadcast.getType()) {
            case 2401:
                requestWithId(String.valueOf(id));
                break;
            case 2402:
                openActivityDetails(id);
                break;
            case 2403:
                context.startActivity(new Intent(context, ReportActivity.class));
                break;
        }
    }

    private void requestWithId(String id) {
        // A new FriendManager is built for each join from this dialog's context and app context.
        new FriendManager(context, appContext).joinRoom(id);
    }

    private void openActivityDetails(int id) {
        Intent intent = new Intent(context, ActivitiesDetailsActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }
}

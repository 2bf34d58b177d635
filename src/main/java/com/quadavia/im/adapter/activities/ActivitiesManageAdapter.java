/*
 * Binds an organiser's activities to item_activities_manage rows. Each row shows the poster,
 * title, date range, sign-up and check-in counts, a coloured status label, and two control buttons
 * whose text, style and listener follow the status and the sign-up flag. An enabled button first
 * asks for confirmation through DialogHelper. Then changeActivityState or changeSignUpState sends
 * the partyId and the token from baseActivity to an endpoint from its config. On result code 1 it
 * posts EventActivities(10) on the default EventBus and shows a tip. It never edits its own list,
 * so new states appear only once the owner updates the list and notifies the adapter. The context
 * must be an Activity, since it is cast for inflation and dialogs.
 */
package com.quadavia.im.adapter.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.bean.event.EventActivities;
import com.quadavia.im.bean.meet.activities.Activities;
import com.quadavia.im.helper.DialogHelper;
import com.quadavia.im.helper.ImageLoader2;
import com.quadavia.im.ui.activities.ActivitiesDetailsActivity;
import com.quadavia.im.ui.activities.manage.ActivitiesAppliedListActivity;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.util.DateFormatUtil;

import de.greenrobot.event.EventBus;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;
import network.http.okhttp.client.result.CountableData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 活动管理列表适配器
 */

public class ActivitiesManageAdapter extends BaseAdapter {

    /**
     * Used for inflation, resources, starting screens, and as the owner of every dialog and toast.
     */
    private Context context;

    /**
     * Read only when a request is sent, for the access token and the start, pause and sign-up
     * endpoint URLs.
     */
    private AppContext baseActivity;

    /**
     * The field refers to the caller's list; rows follow its contents.
     */
    private List<Activities.ListBean> activities;

    public ActivitiesManageAdapter(Context context, AppContext baseActivity, List<Activities.ListBean> activities) {
        this.context = context;
        this.baseActivity = baseActivity;
        this.activities = activities;
    }

    @Override
    public int getCount() {
        return activities.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the bean.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when nothing can be reused; a non-Activity context throws here.
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_activities_manage, null);
        }

        // This final local shadows the list field and is captured by every listener and request
        // below, so each one acts on this row's activity.
        final Activities.ListBean activities = this.activities.get(position);
        ImageView ivCover = (ImageView) convertView.findViewById(R.id.iv_cover);
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
        TextView tvDate = (TextView) convertView.findViewById(R.id.tv_date);
        TextView tvAppliedCount = (TextView) convertView.findViewById(R.id.tv_applied_count);
        TextView tvSignedInCount = (TextView) convertView.findViewById(R.id.tv_signed_in_count);
        TextView tvActionBegin = (TextView) convertView.findViewById(R.id.tv_action_begin);
        TextView tvActionApply = (TextView) convertView.findViewById(R.id.tv_action_apply);
        TextView tvCheckState = (TextView) convertView.findViewById(R.id.tv_check_state);


        ImageLoader2.getInstance().displayImage(activities.getBody().getPoster(), ivCover);
        tvName.setText(activities.getBody().getTitle());
        // 设置活动时间
        String beginDate = DateFormatUtil.formatDate(activities.getPartyBegin(), "yyyy年MM月dd日");
        String beginTime = DateFormatUtil.formatDate(activities.getPartyBegin(), "HH:mm");
        String endDate = DateFormatUtil.formatDate(activities.getPartyEnd(), "yyyy年MM月dd日");
        String endTime = DateFormatUtil.formatDate(activities.getPartyEnd(), "HH:mm");
        // Days are compared as formatted strings, exactly as in the participant list, so a
        // same-day activity shows the day once.
        if (beginDate.equals(endDate)) {
            tvDate.setText(beginDate + " " + beginTime + "-" + endTime + " " + activities.getCityName());
        } else {
            tvDate.setText(beginDate + " " + beginTime + "-" + endDate + " " + endTime + " " + activities.getCityName());
        }
        // getCount() must be non-null for every bean; both numbers are shown as the server sent
        // them, not counted here.
        tvAppliedCount.setText("报名：" + activities.getCount().getRealEnrollment());
        tvSignedInCount.setText("签到：" + activities.getCount().getTotalCheckIn());

        // 点击查看已报名列表
        View.OnClickListener listenerApplied = v -> {
            // Both count labels open the sign-up list keyed by the party id from the body, the
            // same id the state-change requests send.
            Intent intent = new Intent(context, ActivitiesAppliedListActivity.class);
            intent.putExtra("id", activities.getBody().getPartyId());
            context.startActivity(intent);
        };
        tvAppliedCount.setOnClickListener(listenerApplied);
        tvSignedInCount.setOnClickListener(listenerApplied);

        // Each matched status sets both buttons, their styles and the check-state label; disabled
        // buttons lose their listener, and enabled ones get a fresh confirm listener.
        int status = activities.getStatus(); // 状态
        // 状态 -5：待审核
        if (status == -5) {
            tvActionBegin.setText("启动活动");
            // Pending review: both buttons are disabled, so the activity cannot be started and
            // sign-up cannot be opened.
            setDisabledStyle(tvActionBegin);
            tvActionApply.setText("接受报名");
            setDisabledStyle(tvActionApply);
            tvCheckState.setText("活动审核中");
            tvCheckState.setTextColor(Color.parseColor("#a40000"));

            // 状态 -4：审核不通过
        } else if (status == -4) {
            tvActionBegin.setText("启动活动");
            setDisabledStyle(tvActionBegin);
            tvActionApply.setText("接受报名");
            setDisabledStyle(tvActionApply);
            tvCheckState.setText("审核不通过");
            tvCheckState.setTextColor(Color.parseColor("#ff0000"));

            // 状态 -1：尚未开始
        } else if (status == -1) {
            tvActionBegin.setText("启动活动");
            setOutlineStyle(tvActionBegin);
            // The dialog does nothing by itself; only its confirm callback sends the start
            // request.
            tvActionBegin.setOnClickListener(v -> DialogHelper.showConfirmDialog((Activity) context, context.getString(R.string.dialog_tittle_tips), "是否启动活动？", w -> {
                changeActivityState(activities.getBody().getPartyId(), true);
            }));

            tvActionApply.setText("接受报名");
            // Before the first start, accepting sign-ups stays disabled, and only the start button
            // works.
            setDisabledStyle(tvActionApply);
            tvCheckState.setText("活动尚未开始");
            tvCheckState.setTextColor(Color.parseColor("#8957a1"));


            // 状态 0：已暂停
        } else if (status == 0) {
            tvActionBegin.setText("启动活动");
            setOutlineStyle(tvActionBegin);
            // A paused activity resumes through the same start request as one that has not started
            // yet.
            tvActionBegin.setOnClickListener(v -> DialogHelper.showConfirmDialog((Activity) context, context.getString(R.string.dialog_tittle_tips), "是否启动活动？", w -> {
                changeActivityState(activities.getBody().getPartyId(), true);
            }));

            tvActionApply.setText("接受报名");
            setDisabledStyle(tvActionApply);
            tvCheckState.setText("活动已暂停");
            tvCheckState.setTextColor(Color.parseColor("#8957a1"));


        }
        // 状态 1：活动进行中
        else if (status == 1) {
            // While running, the first button turns into pause and sends start=false.
            tvActionBegin.setText("暂停活动");
            setOutlineStyle(tvActionBegin);
            tvActionBegin.setOnClickListener(v -> DialogHelper.showConfirmDialog((Activity) context, context.getString(R.string.dialog_tittle_tips), "是否暂停活动？", w -> {
                changeActivityState(activities.getBody().getPartyId(), false);
            }));

            // The second button toggles: open sign-up offers to stop it (false), closed sign-up
            // offers to accept (true), and the label colour follows.
            if (activities.isAllowSignUp()) {
                tvActionApply.setText("停止报名");
                setOutlineStyle(tvActionApply);
                tvActionApply.setOnClickListener(v -> DialogHelper.showConfirmDialog((Activity) context, context.getString(R.string.dialog_tittle_tips), "是否停止报名？", w -> {
                    changeSignUpState(activities.getBody().getPartyId(), false);
                }));
                tvCheckState.setText("活动报名中");
                tvCheckState.setTextColor(Color.parseColor("#32b16c"));

            } else {
                tvActionApply.setText("接受报名");
                setOutlineStyle(tvActionApply);
                tvActionApply.setOnClickListener(v -> DialogHelper.showConfirmDialog((Activity) context, context.getString(R.string.dialog_tittle_tips), "是否接受报名？", w -> {
                    changeSignUpState(activities.getBody().getPartyId(), true);
                }));
                tvCheckState.setText("已停止报名");
                tvCheckState.setTextColor(Color.parseColor("#00b7ee"));


            }


            // 状态 2：活动结束
        } else if (status == 2) {
            tvActionBegin.setText("启动活动");
            // Ended activities get both buttons disabled, as in the review states.
            setDisabledStyle(tvActionBegin);
            tvActionApply.setText("接受报名");
            setDisabledStyle(tvActionApply);
            tvCheckState.setText("活动已结束");
            tvCheckState.setTextColor(Color.parseColor("#a0a0a0"));


        }


        // 点击查看详情
        View.OnClickListener listener = v -> {
            // Unlike the participant list, the details screen receives the whole bean serialized
            // under "data" instead of an id, which is why ListBean is Serializable.
            Intent intent = new Intent(context, ActivitiesDetailsActivity.class);

            Bundle bundle = new Bundle();
            bundle.putSerializable("data", activities);
            intent.putExtras(bundle);

            context.startActivity(intent);
        };
        // Only the cover and title open details; the row itself gets no click listener here, so
        // the counts and buttons keep their own actions.
        ivCover.setOnClickListener(listener);
        tvName.setOnClickListener(listener);


        return convertView;
    }

    /**
     * Leaves the click listener alone; every caller installs one right after.
     */
    private void setOutlineStyle(TextView tv) {
        tv.setBackground(context.getResources().getDrawable(R.drawable.bg_rect_zy_gray_stroke_r15));
        tv.setTextColor(context.getResources().getColor(R.color.zy_text));
    }

    /**
     * Clearing the listener keeps a reused row from firing a previous row's action.
     */
    private void setDisabledStyle(TextView tv) {
        tv.setBackground(context.getResources().getDrawable(R.drawable.bg_rect_zy_gray_r15));
        tv.setTextColor(context.getResources().getColor(R.color.color_white));
        tv.setOnClickListener(null);
    }

    /**
     * 修改活动报名状态
     *
     * @param id          活动 id
     * @param allowSignUp true 接受报名，false 停止报名
     */
    private void changeSignUpState(final int id, final boolean allowSignUp) {
        // All parameters are strings: the id by concatenation and the flag as "true" or "false".
        Map<String, String> params = new HashMap<>();
        params.put("access_token", baseActivity.getLoginInfo().accessToken);
        params.put("partyId", id + "");
        params.put("allowSignUp", String.valueOf(allowSignUp));

        // The reply is parsed as CountableData, but only its result code and message are used.
        HttpClient.get().url(baseActivity.getConfig().partySignUpStateUrl).params(params).build()
                .execute(new JsonCallback<CountableData>(CountableData.class) {
                    @Override
                    public void onError(Call call, Exception e) {
                        // A network failure only shows a toast; no event is posted, so nothing
                        // refreshes.
                        ToastUtils.showNetworkError(context);
                    }

                    @Override
                    public void onResponse(ApiResponse<CountableData> response) {
                        // Only the value 1 posts EventActivities(10) and shows the success tip.
                        // Any other value shows response.getResultMsg() in a message dialog.
                        if (response.getResultCode() == 1) {
                            EventBus.getDefault().post(new EventActivities(10));
                            String message = allowSignUp ? "接受报名成功" : "停止报名成功";
                            DialogHelper.showTipDialog((Activity) context, context.getString(R.string.dialog_tittle_tips), message, null);
                        } else {
                            DialogHelper.showMessageDialog((Activity) context, response.getResultMsg(), null);
                        }
                    }
                });

    }

    /**
     * 修改活动状态
     *
     * @param id    活动 id
     * @param start true 启动活动，false 暂停活动
     */
    private void changeActivityState(final int id, final boolean start) {
        // The same token and partyId as the sign-up request, without a flag parameter.
        Map<String, String> params = new HashMap<>();
        params.put("access_token", baseActivity.getLoginInfo().accessToken);
        params.put("partyId", id + "");
        // The start flag only chooses the endpoint: true uses partyStartUrl and false uses
        // partyPauseUrl.
        String url = start ? baseActivity.getConfig().partyStartUrl : baseActivity.getConfig().partyPauseUrl;

        HttpClient.get().url(url).params(params).build()
                .execute(new JsonCallback<CountableData>(CountableData.class) {
                    @Override
                    public void onError(Call call, Exception e) {
                        // As with sign-up, a failure only shows a toast.
                        ToastUtils.showNetworkError(context);
                    }

                    @Override
                    public void onResponse(ApiResponse<CountableData> response) {
                        // Same handling as changeSignUpState: 1 posts EventActivities(10), and
                        // anything else shows response.getResultMsg().
                        if (response.getResultCode() == 1) {
                            EventBus.getDefault().post(new EventActivities(10));
                            String message = start ? "启动活动成功" : "暂停活动成功";
                            DialogHelper.showTipDialog((Activity) context, context.getString(R.string.dialog_tittle_tips), message, null);
                        } else {
                            DialogHelper.showMessageDialog((Activity) context, response.getResultMsg(), null);
                        }
                    }
                });

    }
}

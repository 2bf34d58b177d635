/*
 * Renders a notice chat message whose content is JSON with a title, content text and an optional
 * items array, and whose objectId is JSON with a numeric type and id. bindContent fills the views
 * and adds one TextView row per item. Rows whose category has a hint get a coloured suffix and a
 * click listener. Clicks on rows, on the content text (type 2500 only) or on the whole message all
 * go through openTarget, which maps a type to a screen or action. initContentViews must run first
 * because it computes the text size that the item rows reuse.
 */
package com.quadavia.im.view.chatHolder;

import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quadavia.im.R;
import com.quadavia.im.bean.message.ChatMessage;
import com.quadavia.im.helper.FriendManager;
import com.quadavia.im.ui.account.DetailInfoActivity;
import com.quadavia.im.ui.activities.ActivitiesDetailsActivity;
import com.quadavia.im.ui.activities.ActivitiesOrderActivity;
import com.quadavia.im.ui.activities.ActivitiesSharedDetailActivity;
import com.quadavia.im.ui.activities.ActivitiesSharedListActivity;
import com.quadavia.im.ui.activities.ActivitiesTicketDetailActivity;
import com.quadavia.im.ui.activities.manage.ActivitiesAppliedListActivity;
import com.quadavia.im.ui.activities.manage.ActivitiesManageActivity;
import com.quadavia.im.ui.contacts.MyLikeActivity;
import com.quadavia.im.ui.date.VideoMatchmakerActivity;
import com.quadavia.im.ui.date.manage.ManageOrderListActivity;
import com.quadavia.im.ui.me.coin.MyZYCoinActivity;
import com.quadavia.im.ui.meet.UserInfoActivity;
import com.quadavia.im.util.PreferenceUtil;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.ToastUtils;
import com.quadavia.im.util.ClickThrottle;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;

class NoticeHolder extends ChatHolder {

    TextView titleView;
    TextView dateView;
    TextView contentView;
    LinearLayout itemsLayout;
    TextView descView;

    /**
     * Returned by hintFor for types with no case; createItemView compares against it to decide
     * whether a row becomes clickable.
     */
    private final String emptyText = "";
    private final String viewHint = "【点击查看】";
    private final String balanceHint = "【约币余额、用途】";
    private final String meetHint = "【马上与Ta约见吧】";
    private final String profileHint = "【Ta的资料】";
    private final String enterHint = "【点击进入】";

    /**
     * JSON holding "type" and "id", kept from the last bind so that onContentClick can parse it
     * again on click.
     */
    private String objectId;
    /**
     * Set in initContentViews and read by createItemView, so rows built before initialization
     * would get size 0.
     */
    private int textSize;

    @Override
    public void bindContent(ChatMessage chatMessage) {
        // Stored before any parsing, so a later failure in this method still leaves the click
        // target for onContentClick.
        objectId = chatMessage.getObjectId();

        SimpleDateFormat sdfDate = new SimpleDateFormat("MM-dd HH:mm");
        // The send time is multiplied by 1000 as seconds to milliseconds; for example 1 becomes
        // 1000 ms.
        Date date = new Date(chatMessage.getTimeSend() * 1000L);
        dateView.setText(sdfDate.format(date));

        JSONObject obj;
        String key;
        obj = JSON.parseObject(chatMessage.getContent());
        key = "title";
        titleView.setText(obj.getString(key));
        key = "content";
        contentView.setText(obj.getString(key));
        // Clearing the listener, clickability and old item rows first means a rebound view keeps
        // nothing from a previous message.
        contentView.setOnClickListener(null);
        contentView.setClickable(false);
        itemsLayout.removeAllViews();
        key = "items";
        String items = obj.getString(key);
        // A null, empty or two-character value such as "[]" is treated as having no items, so the
        // array is not parsed.
        if (StringUtils2.isEmpty(items) || items.length() <= 2) {
            // 没有子条目
        } else {
            JSONArray array = JSON.parseArray(items);
            for (int i = 0; i < array.size(); i++) {
                JSONObject itemObj = array.getJSONObject(i);
                String title = itemObj.getString("type");
                String desc = itemObj.getString("desc");
                // Each row's text is the item's type and desc joined by the full-width colon,
                // while its category and id decide the hint and click target.
                itemsLayout.addView(createItemView(title + "：" + desc, itemObj.getIntValue("category"), itemObj.getIntValue("id")));
            }
        }
        final int type;
        org.json.JSONObject json;
        try {
            json = new org.json.JSONObject(objectId);
            type = json.getInt("type");
            final int id = json.getInt("id");
            // A type of zero or below means the content text gets no hint and no listener.
            if (type <= 0) {
                return;
            }
            // Only type 2500 makes the content text itself clickable, using the same target as a
            // click on the message.
            if (type == 2500) {
                appendHint(contentView, enterHint);
                contentView.setOnClickListener(v -> openTarget(type, id));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initContentViews(View rootView) {
        this.titleView = rootView.findViewById(R.id.chat_title);
        this.dateView = rootView.findViewById(R.id.chat_date);
        this.contentView = rootView.findViewById(R.id.chat_text);
        this.itemsLayout = rootView.findViewById(R.id.ly_dec);
        this.descView = rootView.findViewById(R.id.chat_dec);
        warpView = rootView.findViewById(R.id.chat_warp_view);

        // The stored font size is an offset from 15; a preference of 2 gives 17 for title, content
        // and desc, and 16 for the date.
        textSize = 15 + PreferenceUtil.getInt(context, "font_size");

        titleView.setTextSize(textSize);
        dateView.setTextSize(textSize - 1);
        contentView.setTextSize(textSize);
        descView.setTextSize(textSize);
    }

    @Override
    public int getLayoutRes(boolean mine) {
        // The same layout is used for both sides, since the mine flag is ignored.
        return R.layout.chat_item_notice;
    }

    @Override
    protected void onContentClick(View contentView) {
        // Parses objectId the same way as bindContent; a malformed value is only logged, and a
        // type of zero or below does nothing.
        if (StringUtils2.isEmpty(objectId)) {
            return;
        }
        final int type;
        org.json.JSONObject json;
        try {
            json = new org.json.JSONObject(objectId);
            type = json.getInt("type");
            final int id = json.getInt("id");
            if (type <= 0) {
                return;
            }
            openTarget(type, id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean autoMarkRead() {
        return true;
    }

    /**
     * Builds one item row, sized with the cached textSize, and makes it clickable only when the
     * category is positive and hintFor returns a hint.
     */
    private TextView createItemView(String text, int type, int id) {
        TextView descView = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 2, 0, 0);
        descView.setLayoutParams(params);
        descView.setPadding(0, 0, 0, 0);
        descView.setText(text);
        descView.setTextColor(context.getResources().getColor(R.color.zy_text_sec));
        descView.setTextSize(textSize);
        if (type > 0) {
            String hint = hintFor(type);
            if (!hint.equals(emptyText)) {
                appendHint(descView, hint);
                descView.setOnClickListener(v -> openTarget(type, id));
            }
        }
        return descView;
    }

    private void appendHint(TextView view, String hint) {
        String text = view.getText().toString();
        // The hint is appended to whatever the view already shows, so calling this twice on one
        // view appends it twice.
        text = String.format("%s%s", text, hint);
        SpannableString span = new SpannableString(text);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xFF0066CC);
        // Only the appended hint is coloured; appending a 6-character hint to "abc" gives 9
        // characters, with the colour spanning indexes 3 to 9.
        int start = text.length() - hint.length();
        int end = text.length();
        // With SPAN_EXCLUSIVE_INCLUSIVE, text later inserted at the end also takes the colour.
        span.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        view.setText(span);
    }

    private void openTarget(int type, int id) {
        // Every entry point passes through this check, so a rapid repeat call is dropped before
        // any screen opens.
        if (ClickThrottle.isDuplicateCall()) {
            return;
        }
        // Types without a case here do nothing. Every type that hintFor gives a hint also has a
        // branch here, so any hinted row opens something.
        switch (type) {
            case 2124:
            case 2127:
            case 2130:
                context.startActivity(new Intent(context, ActivitiesOrderActivity.class));
                break;
            case 2102:
            case 2140:
                startDetail(id, ActivitiesSharedDetailActivity.class);
                break;
            case 2010:
            case 2101:
            case 2105:
            case 2108:
                startDetail(id, ActivitiesDetailsActivity.class);
                break;
            case 2129:
            case 2103:
            case 2138:
                startDetail(id, ActivitiesAppliedListActivity.class);
                break;
            case 2104:
            case 2121:
            case 2144:
                startDetail(id, ActivitiesTicketDetailActivity.class);
                break;
            case 2128:
                context.startActivity(new Intent(context, ActivitiesManageActivity.class));
                break;
            case 2126:
                context.startActivity(new Intent(context, ActivitiesSharedListActivity.class));
                break;

            case 2200:
                context.startActivity(new Intent(context, MyZYCoinActivity.class));
                break;
            case 2204:
                context.startActivity(new Intent(context, DetailInfoActivity.class));
                break;

            case 2411:
                context.startActivity(new Intent(context, ManageOrderListActivity.class));
                break;
            case 2412:
                // Same screen as 2411, but with isManage passed as false.
                Intent intent = new Intent(context, ManageOrderListActivity.class);
                intent.putExtra("isManage", false);
                context.startActivity(intent);
                break;
            case 2413:
            case 2414:
                context.startActivity(new Intent(context, MyLikeActivity.class));
                break;
            case 2415:
                // The id is passed on as a string, as it is for 2300, 2302 and 2500.
                VideoMatchmakerActivity.start(context, String.valueOf(id));
                break;
            case 2300:
                FriendManager.getInstance().joinRoom(String.valueOf(id));
                break;
            case 2302:
                UserInfoActivity.start(context, String.valueOf(id));
                break;

            case 2500:
                FriendManager.getInstance().openGroupChatIfActive(String.valueOf(id));
                break;
        }
    }

    /**
     * Only positive ids launch the screen, with the id passed as the "id" extra; zero or negative
     * ids show an error toast instead.
     */
    private void startDetail(int id, Class cls) {
        if (id > 0) {
            Intent intent = new Intent(context, cls);
            intent.putExtra("id", id);
            context.startActivity(intent);
        } else {
            ToastUtils.showToast(context, "数据异常");
        }
    }

    /**
     * Maps an item category to the suffix shown on its row. Most cases give viewHint, and 2200,
     * 2415, 2302 and 2500 give their own hints. Any other type returns emptyText, which leaves the
     * row plain.
     */
    private String hintFor(int type) {
        String hint = emptyText;
        switch (type) {
            case 2101:
            case 2102:
                hint = viewHint;
                break;
            case 2105:
            case 2140:
                hint = viewHint;
                break;
            case 2138:
                hint = viewHint;
                break;
            case 2010:
            case 2124:
            case 2108:
                hint = viewHint;
                break;
            case 2126:
                hint = viewHint;
                break;
            case 2127:
            case 2130:
                hint = viewHint;
                break;
            case 2128:
                hint = viewHint;
                break;
            case 2129:
            case 2103:
                hint = viewHint;
                break;

            case 2121:
            case 2144:
                hint = viewHint;
                break;
            case 2104:
                hint = viewHint;
                break;
            case 2200:
                hint = balanceHint;
                break;
            case 2204:
                hint = viewHint;
                break;
            case 2411:
            case 2412:
                hint = viewHint;
                break;
            case 2413:
            case 2414:
                hint = viewHint;
                break;
            case 2415:
                hint = meetHint;
                break;
            case 2300:
                hint = viewHint;
                break;
            case 2302:
                hint = profileHint;
                break;

            case 2500:
                hint = enterHint;
                break;

            default:
                break;

        }
        return hint;
    }
}

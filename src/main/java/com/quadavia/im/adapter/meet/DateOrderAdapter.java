/*
 * Shows date orders with actions that depend on two settings: the adapter-wide status and whether
 * the viewer is a matchmaker. getView first hides every optional section and clears the heart
 * icon's click, then turns on exactly one layout for the current status: reject/pass buttons, an
 * arrange button, service status, failure/success buttons, or result text with up to three photos.
 * Buttons report only the row position to OrderActionListener, so the host resolves the order from
 * its own list. Result photos open a full-screen preview, and for non-matchmakers the heart icon
 * opens the order's group chat.
 */
package com.quadavia.im.adapter.meet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.quadavia.im.R;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.bean.meet.DateOrderBean;
import com.quadavia.im.helper.FriendManager;
import com.quadavia.im.helper.ImageLoader2;
import com.quadavia.im.db.dao.FriendDao;
import com.quadavia.im.ui.meet.UserInfoActivity;
import com.quadavia.im.ui.tool.MultiImagePreviewActivity;
import com.quadavia.im.util.ClickThrottle;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class DateOrderAdapter extends BaseAdapter {

    private Context context;
    private List<DateOrderBean.ListBean> orders;
    private OrderActionListener listener;
    private String currentUserId;

    /**
     * Overwritten by the constructor. When true, rows show review and service-status views; when
     * false, they show the arranging and outcome buttons.
     */
    private boolean isMatchmaker=true;

    /**
     * Selects which layout every row uses. Values 0 to 3 have their own branches, and any other
     * value shows the rejection reason. setStatus only stores the value, so rows already on screen
     * keep their old layout until getView runs again.
     */
    private int status=0;

    public DateOrderAdapter(Context context, String currentUserId,boolean isMatchmaker,
                            List<DateOrderBean.ListBean> orders, OrderActionListener listener) {
        this.context = context;
        this.currentUserId = currentUserId;
        this.isMatchmaker=isMatchmaker;
        this.orders = orders;
        this.listener = listener;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the order bean.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only inflates when there is no recycled row; the resets below make a reused row safe to
        // rebind.
        if (convertView == null) {
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_meet_date_order, null);
        }

        DateOrderBean.ListBean order = orders.get(position);


        RoundedImageView avatar1 = (RoundedImageView) convertView.findViewById(R.id.avatar1);
        TextView nickname1 = (TextView) convertView.findViewById(R.id.tv_nickname1);
        RoundedImageView avatar2 = (RoundedImageView) convertView.findViewById(R.id.avatar2);
        TextView nickname2 = (TextView) convertView.findViewById(R.id.tv_nickname2);
        ImageView iv_love = (ImageView)convertView.findViewById(R.id.iv_love);
        LinearLayout llDoubleBtn = (LinearLayout) convertView.findViewById(R.id.ly_double_btn);
        TextView btnViolet = (TextView) convertView.findViewById(R.id.btn_violet);
        TextView btnGreen = (TextView) convertView.findViewById(R.id.btn_green);
        LinearLayout llSingleBtn = (LinearLayout) convertView.findViewById(R.id.ly_single_btn);
        TextView btnPink = (TextView) convertView.findViewById(R.id.btn_pink);
        LinearLayout llStatus = (LinearLayout) convertView.findViewById(R.id.ly_status);
        TextView tvMatchmaker = (TextView) convertView.findViewById(R.id.tv_matchmaker);
        TextView tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
        LinearLayout llResult = (LinearLayout) convertView.findViewById(R.id.ly_result);
        TextView tvResult = (TextView) convertView.findViewById(R.id.tv_result);
        LinearLayout llResultPic = (LinearLayout)convertView.findViewById(R.id.ly_result_pic);
        ImageView iv_pic1 = (ImageView)convertView.findViewById(R.id.iv_pic1);
        ImageView iv_pic2 = (ImageView)convertView.findViewById(R.id.iv_pic2);
        ImageView iv_pic3 = (ImageView)convertView.findViewById(R.id.iv_pic3);

        // These resets are needed because rows are recycled. Without them, a row last drawn for
        // another status would keep its buttons, result panel or chat click.
        iv_love.setOnClickListener(null);
        llDoubleBtn.setVisibility(View.GONE);
        llSingleBtn.setVisibility(View.GONE);
        llResult.setVisibility(View.GONE);
        llResultPic.setVisibility(View.GONE);
        llStatus.setVisibility(View.GONE);

        ImageLoader2.getInstance().loadAvatar("" + order.getApplyUserId(), order.getApplyUserAvatar(), avatar1);
        ImageLoader2.getInstance().loadAvatar("" + order.getRecipientUserId(), order.getTargetUserAvatar(), avatar2);

        avatar1.setOnClickListener(view -> {
            UserInfoActivity.start(context, "" + order.getApplyUserId());
        });
        avatar2.setOnClickListener(view -> {
            UserInfoActivity.start(context, "" + order.getRecipientUserId());
        });

        nickname1.setText(order.getApplyUserNickName());
        nickname2.setText(order.getTargetUserNickName());
        // Status 0 with a matchmaker shows reject/pass. Status 0 without one shows the single
        // arrange button.
        if(this.status==0){
            if(isMatchmaker){
                llDoubleBtn.setVisibility(View.VISIBLE);
                btnViolet.setText("拒绝");
                // The lambda captures this bind's position, which is what the listener receives.
                btnViolet.setOnClickListener(v -> listener.onReject(position));
                btnGreen.setText("通过");
                btnGreen.setOnClickListener(v -> listener.onPass(position));
            }else{
                llSingleBtn.setVisibility(View.VISIBLE);
                btnPink.setOnClickListener(v -> listener.onArrange(position));
            }
        }else if(this.status==1){
            if(isMatchmaker){
                llStatus.setVisibility(View.VISIBLE);
                tvMatchmaker.setText("服务红娘："+order.getServiceUserNickName());
                // A service status of 1 shows the accepted text and 0 shows the not-accepted text.
                // Any other value shows the abnormal-state text.
                tvStatus.setText(order.getServiceStatus()==1? "已接受任务":
                        order.getServiceStatus()==0? "未接受任务":"任务状态异常");
            }else{
                llDoubleBtn.setVisibility(View.VISIBLE);
                btnViolet.setText("失败");
                btnViolet.setOnClickListener(v -> listener.onFailure(position));
                btnGreen.setText("成功");
                btnGreen.setOnClickListener(v -> listener.onSuccess(position));

                // The chat shortcut is bound only for non-matchmakers here. For all other cases
                // the heart keeps the null listener set above.
                bindGroupChatClick(iv_love,order.getChatRoomId());
            }
        }else if(this.status==2){
            llResult.setVisibility(View.VISIBLE);
            // Statuses 2 and 3 read the first log entry, so they expect getLogs() to hold at least
            // one entry.
            tvResult.setText("约见成功："+order.getLogs().get(0).getRemark());
            bindResultPics(order.getLogs().get(0).getAttachments(),llResultPic,iv_pic1,iv_pic2,iv_pic3);

            if(!isMatchmaker) bindGroupChatClick(iv_love,order.getChatRoomId());
        }else if(this.status==3){
            llResult.setVisibility(View.VISIBLE);
            tvResult.setText("约见失败："+order.getLogs().get(0).getRemark());
            bindResultPics(order.getLogs().get(0).getAttachments(),llResultPic,iv_pic1,iv_pic2,iv_pic3);

            if(!isMatchmaker) bindGroupChatClick(iv_love,order.getChatRoomId());
        }else{
            llResult.setVisibility(View.VISIBLE);
            tvResult.setText("拒绝理由："+order.getExamineReason());
        }

        return convertView;
    }


    /**
     * The group id is captured when the row is bound. The throttle and id checks run at click
     * time, and the room is looked up as the current user's friend record keyed by the id string.
     */
    private void bindGroupChatClick(View view,final int groupId) {
        view.setOnClickListener(view1 -> {
            if (ClickThrottle.isDuplicateCall()) {
                return;
            }
            if (groupId<=0){
                ToastUtils.show(context, "群组未创建或已关闭");
                return;
            }
            Friend friend = FriendDao.getInstance().findFriend(currentUserId, String.valueOf(groupId));
            if (friend == null){
                ToastUtils.show(context, "群组未创建或已关闭");
                return;
            }
            FriendManager.getInstance().openGroupChat(friend.getUserId(),friend.getNickName());
        });
    }

    /**
     * All three images start INVISIBLE, so they keep their space. The container stays GONE from
     * getView's reset when the list is empty, which keeps a recycled row from showing old photos.
     */
    private void bindResultPics(List<String> urls,LinearLayout linearLayout, ImageView imageView0, ImageView imageView1, ImageView imageView2){
        imageView0.setVisibility(View.INVISIBLE);
        imageView1.setVisibility(View.INVISIBLE);
        imageView2.setVisibility(View.INVISIBLE);

        if(StringUtils2.isEmpty(urls)) return;

        linearLayout.setVisibility(View.VISIBLE);

        // For example, five URLs are cut to the first three, and the list passed on is a subList
        // view of the bean's list.
        if(urls.size()>3) urls=urls.subList(0,3);

        // cases fall through so every picture up to the count is shown
        switch (urls.size()){
            case 3:
                imageView2.setVisibility(View.VISIBLE);
                ImageLoader2.getInstance().display(urls.get(2), imageView2);
                bindPreviewClick(urls, imageView2, 2);
            case 2:
                imageView1.setVisibility(View.VISIBLE);
                ImageLoader2.getInstance().display(urls.get(1), imageView1);
                bindPreviewClick(urls, imageView1, 1);
            case 1:
                imageView0.setVisibility(View.VISIBLE);
                ImageLoader2.getInstance().display(urls.get(0), imageView0);
                bindPreviewClick(urls, imageView0, 0);
        }

    }

    /**
     * The URLs are copied into a new ArrayList so the preview receives a plain ArrayList extra.
     * The position extra sets the picture the preview starts on.
     */
    private void bindPreviewClick(List<String> urls, ImageView imageView, final int position) {
        imageView.setOnClickListener(view -> {
            ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < urls.size(); i++) {
                list.add(urls.get(i));
            }
            Intent intent1 = new Intent(context, MultiImagePreviewActivity.class);
            intent1.putExtra("images", list);
            intent1.putExtra("position", position);
            intent1.putExtra("change_selected", false);
            context.startActivity(intent1);
        });
    }

    /**
     * Every callback receives the adapter position of the row whose button was tapped.
     */
    public interface OrderActionListener {
        void onSuccess(int position);
        void onFailure(int position);
        void onReject(int position);
        void onArrange(int position);
        void onPass(int position);
    }
}

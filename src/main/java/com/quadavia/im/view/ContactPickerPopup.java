package com.quadavia.im.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.quadavia.im.R;
import com.quadavia.im.adapter.ContactSelectAdapter;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.bean.me.User;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks one or more of the logged-in user's friends (check boxes, cancel / confirm). Confirm with
 * at least one friend checked dismisses the popup, then hands the checked friends to the
 * listener; with none checked it only shows a toast. Cancel or a touch outside dismisses it.
 */
public class ContactPickerPopup extends PopupWindow {

    public interface ContactPickerListener {
        void onFriendsSelected(List<Friend> list);
    }

    public ContactPickerPopup(Activity activity, final ContactPickerListener listener) {
        super(LayoutInflater.from(activity).inflate(R.layout.popu_contact_picker, null),
                activity.getResources().getDisplayMetrics().widthPixels * 17 / 20,
                activity.getResources().getDisplayMetrics().heightPixels * 7 / 10, true);
        View contentView = getContentView();

        User self = AppContext.getSelf();
        List<Friend> friends = self == null ? new ArrayList<Friend>() : ContactSelectAdapter.loadFriends(self.getUserId());
        final ContactSelectAdapter adapter = new ContactSelectAdapter(activity, friends, false);
        ListView listView = (ListView) contentView.findViewById(R.id.list_view);
        listView.setEmptyView(contentView.findViewById(R.id.tv_empty));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.toggle(position);
            }
        });

        contentView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        contentView.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Friend> checked = adapter.getCheckedFriends();
                if (checked.isEmpty()) {
                    ToastUtils.showTextRes(v.getContext(), R.string.select_contacts_none);
                    return;
                }
                dismiss();
                if (listener != null) {
                    listener.onFriendsSelected(checked);
                }
            }
        });

        // A background is what lets an outside touch dismiss the popup on older platforms.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }

    /**
     * The callers pass the placement the other way round, gravity first (for example
     * showAsDropDown(view, Gravity.CENTER, 0, 0)), so the picker is shown at that gravity in the
     * window of the given view rather than below it.
     */
    @Override
    public void showAsDropDown(View parent, int gravity, int x, int y) {
        showAtLocation(parent, gravity, x, y);
    }
}

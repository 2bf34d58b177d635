/*
 * Shows the signed-in user's profile as labelled text lines for confirmation in the auth flow. On
 * lazy load it binds the views, fills them from loginManager.getSelf(), and wires two buttons. One
 * opens FillBasicInfoActivity with isRegister false to edit the data; the other moves the host
 * AuthActivity to step 1. onResume fills the labels again so edits made in that activity show on
 * return.
 */
package com.quadavia.im.ui.account.auth;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.bean.me.User;
import com.quadavia.im.ui.account.FillBasicInfoActivity;
import com.quadavia.im.ui.base.LazyLoadFragment;
import com.quadavia.im.util.ClickThrottle;

/**
 * 确认信息
 */
public class InfoConfirmFragment extends LazyLoadFragment {

    private TextView genderView;
    private TextView birthdayView;
    private TextView marriageView;
    private TextView heightView;
    private TextView eduView;
    private TextView professionView;
    private TextView salaryView;
    private TextView workRegionView;
    private TextView bornRegionView;
    private TextView hobbiesView;
    private TextView modifyButton;
    private TextView confirmButton;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_me_auth_info_confirm;
    }

    @Override
    protected void lazyLoad() {
        initViews();
        loadIfReady();
        bindButtons();
    }

    private void loadIfReady() {
        // Every label is rebuilt from the current self user, so calling this again just overwrites
        // the previous text; the two region strings need the activity as context.
        User user = loginManager.getSelf();
        genderView.setText("性别：" + user.getMyGenderStr());
        birthdayView.setText("出生：" + user.getMyBirthdayStr());
        marriageView.setText("婚况：" + user.getMyMarriageStr());
        heightView.setText("身高：" + user.getMyHeightStr());
        eduView.setText("学历：" + user.getMyEduStr());
        professionView.setText("职业：" + user.getMyProfessionStr());
        salaryView.setText("月入：" + user.getMySalaryStr());
        workRegionView.setText("工作地区：" + user.getMyWorkRegionStr(getActivity()));
        bornRegionView.setText("籍贯：" + user.getMyBordRegionStr(getActivity()));
        hobbiesView.setText("兴趣爱好：" + user.getMyHobbiesStr());
    }

    private void bindButtons() {
        modifyButton.setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), FillBasicInfoActivity.class);
            intent.putExtra("isRegister", false);
            startActivity(intent);
        });
        confirmButton.setOnClickListener(view -> {
            // ClickThrottle drops rapid repeat taps so step 1 is not selected twice.
            if (ClickThrottle.isDuplicateCall())
                return;
            ((AuthActivity) getActivity()).selectStep(1);
        });
    }

    private void initViews() {
        View view = getView();
        genderView = (TextView) view.findViewById(R.id.tv_gender);
        birthdayView = (TextView) view.findViewById(R.id.tv_birthday);
        marriageView = (TextView) view.findViewById(R.id.tv_marriage);
        heightView = (TextView) view.findViewById(R.id.tv_height);
        eduView = (TextView) view.findViewById(R.id.tv_edu);
        professionView = (TextView) view.findViewById(R.id.tv_profession);
        salaryView = (TextView) view.findViewById(R.id.tv_salary);
        workRegionView = (TextView) view.findViewById(R.id.tv_work_region);
        bornRegionView = (TextView) view.findViewById(R.id.tv_born_region);
        hobbiesView = (TextView) view.findViewById(R.id.tv_hobbies);
        modifyButton = (TextView) view.findViewById(R.id.btn_modify);
        confirmButton = (TextView) view.findViewById(R.id.btn_confirm);
    }

    @Override
    public void onResume() {
        super.onResume();
        // loadIfReady writes to the view fields that initViews assigns, so it is rerun here only
        // when needLoad is false; the first fill comes from lazyLoad.
        if (!needLoad) {
            loadIfReady();
        }
    }
}

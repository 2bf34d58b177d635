/*
 * Shows four bundled invite pictures in a two-column grid. Each picture goes to InvitePicAdapter
 * together with the same invite link that InviteActivity shares. The adapter is created in
 * onCreate and asked to release its bitmaps in onDestroy.
 */
package com.quadavia.im.ui.me;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.adapter.invitepic.InvitePicAdapter;
import com.quadavia.im.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class InvitePicActivity extends BaseActivity {

    private RecyclerView recyclerView;

    private InvitePicAdapter picAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_invite_pic);
        initActionBar();
        // Views must be found before initPicList, which sets the layout manager and adapter on
        // recyclerView.
        findViews();
        initPicList();
        initPlaceholder();
    }

    private void initActionBar() {
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        TextView centerTitle = (TextView) findViewById(R.id.tv_title_center);
        // Allows the title to grow up to 100 ems wide so the long instruction text has room.
        centerTitle.setMaxEms(100);
        centerTitle.setText("分享图片邀请-点击图片-点右上角分享");
    }

    private void initPicList() {
        List<Integer> picList = new ArrayList<Integer>();
        picList.add(R.drawable.ic_invite_pic1);
        picList.add(R.drawable.ic_invite_pic2);
        picList.add(R.drawable.ic_invite_pic3);
        picList.add(R.drawable.ic_invite_pic4);

        // Every picture gets the same URL, built from the current user's invite code.
        String url = InviteActivity.buildInviteUrl(appContext);
        picAdapter = new InvitePicAdapter(mContext, picList, url);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(picAdapter);
    }

    private void initPlaceholder() {
    }

    private void findViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers an activity destroyed before initPicList created the adapter.
        if(picAdapter != null) {
            picAdapter.releaseBitmaps();
        }
    }
}

package com.quadavia.im.ui.circle;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.ui.meet.fragment.userInfo.UserCircleFragment;
import com.quadavia.im.view.WrapContentHeightViewPager;

/**
 * 我的动态
 * <p>
 * The first commit holds no code for this screen; the Me tab's moments row opens it with the extra
 * circle_type=1 (the user's own moments). It shows them with the profile's moments page,
 * UserCircleFragment, for the user's own id, as the one page of a pager filling the screen under
 * the title bar; that page shows the cached list (JsonFileCache.businessCircleKey) until the
 * server answers.
 */
public class BusinessCircleActivity extends BaseActivity {

    private void initTitleBar() {
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText(R.string.my_moments);
    }

    /**
     * The page's minimum height is the pager's own, known once it is laid out.
     */
    private void initList() {
        final WrapContentHeightViewPager viewPager = (WrapContentHeightViewPager) findViewById(R.id.viewpager);
        viewPager.post(() -> {
            Bundle args = new Bundle();
            args.putInt("position", 0);
            args.putInt("fragmentMinHeight", viewPager.getHeight());
            args.putString("userId", loginManager.getSelf().getUserId());
            final Fragment fragment = new UserCircleFragment();
            fragment.setArguments(args);
            viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    return fragment;
                }

                @Override
                public int getCount() {
                    return 1;
                }
            });
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_circle);
        initTitleBar();
        initList();
    }
}

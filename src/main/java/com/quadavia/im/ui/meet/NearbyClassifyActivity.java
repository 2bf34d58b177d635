/*
 * Shows three lists of nearby people in a pager under a radio row, plus buttons for condition
 * search and for the stick feature. setupAdapter builds each page with createFragment, passing a
 * sex value of -1, 0 or 1 in the fragment arguments, and picks the opening page from the current
 * user's profile. The radio row and the pager follow each other through one index order: nearby 0,
 * female 1, male 2. The stick button only opens its screen for users whose ID-card audit flag is
 * set.
 */
package com.quadavia.im.ui.meet;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.helper.DialogHelper;
import com.quadavia.im.ui.account.auth.AuthActivity;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.ui.base.LazyLoadFragment;
import com.quadavia.im.ui.meet.fragment.NearbyPersonFragment;
import com.quadavia.im.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近的人activity
 *
 */

public class NearbyClassifyActivity extends BaseActivity {
    private RadioGroup rdoGroup;
    private RadioButton rdoNearby, rdoFemale, rdoMale;
    /**
     * Plain text buttons outside the radio group: tvSearch opens ConditionSearchActivity, and
     * tvStick opens StickActivity after the audit check.
     */
    private TextView  tvSearch,tvStick;
    private MyViewPager vpContent;
    /**
     * The three NearbyPersonFragment pages, created once in setupAdapter. A list index is also the
     * page index used by both radio switches.
     */
    private List<LazyLoadFragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meet_nearby);
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        initViews();
        setupListeners();
    }

    private void setupListeners() {
        // Each radio id maps to its page index. A radio checked by checkRadio after a swipe comes
        // back here and asks for the page already showing.
        rdoGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rdo_nearby:
                    vpContent.setCurrentItem(0);
                    break;
                case R.id.rdo_female:
                    vpContent.setCurrentItem(1);
                    break;
                case R.id.rdo_male:
                    vpContent.setCurrentItem(2);
                    break;
            }
        });

        tvSearch.setOnClickListener(v -> {
            startActivity(new Intent(context,ConditionSearchActivity.class));
        });
        tvStick.setOnClickListener(v -> {
            // Users whose ID-card audit flag is false get a dialog whose action button opens
            // AuthActivity. The return keeps them out of StickActivity until the flag is set.
            if (!currentUser.getSelf().isIdcardAudit()){
                DialogHelper.showTripleTextDialog(this, getString(R.string.dialog_tittle_tips),
                        "自荐置顶能提高你在用户中的排名，让更多人看见你。实名认证后才能使用该功能，马上去认证?"
                        , "去认证", view -> {
                            startActivity(new Intent(this, AuthActivity.class));
                        });
                return;
            }
            startActivity(new Intent(context,StickActivity.class));
        });
    }

    private void initViews() {
        rdoGroup = findViewById(R.id.rdoGroup);
        rdoNearby = findViewById(R.id.rdo_nearby);
        rdoFemale = findViewById(R.id.rdo_female);
        rdoMale = findViewById(R.id.rdo_male);
        tvSearch=findViewById(R.id.tv_search);
        tvStick=findViewById(R.id.tv_stick);
        vpContent = (MyViewPager) findViewById(R.id.vp_content);
        vpContent.setSmoothScroll(false);
        setupAdapter();
    }

    /**
     * 设置适配
     */
    private void setupAdapter() {
        // Page order fixes the sex argument: page 0 gets -1, page 1 (under rdo_female) gets 0, and
        // page 2 (under rdo_male) gets 1. Reordering these lines means changing both radio
        // switches too.
        fragments.add(createFragment(-1));
        fragments.add(createFragment(0));
        fragments.add(createFragment(1));
        vpContent.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                super.destroyItem(container, position, object);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            @Nullable
            public CharSequence getPageTitle(int position) {
                // 生成页面标题
                return "";
            }
        });
        vpContent.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                checkRadio(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Three pages and a limit of 3 keep every list alive, so switching tabs does not make the
        // state adapter rebuild a fragment.
        vpContent.setOffscreenPageLimit(fragments.size());
        // Only single users skip page 0. A single user whose getSex() is 1 opens on page 1, any
        // other single user on page 2, and everyone else stays on page 0. The page-change listener
        // is already registered above, while the radio listener is attached later in
        // setupListeners.
        if (currentUser.getSelf().isSingle()){
            if (currentUser.getSelf().getSex() == 1)  vpContent.setCurrentItem(1);
            else vpContent.setCurrentItem(2);
        }
    }

    /**
     * An index outside 0–2 matches no case and leaves the radios unchanged.
     */
    private void checkRadio(int position) {
        switch (position) {
            case 0:
                rdoNearby.setChecked(true);
                break;
            case 1:
                rdoFemale.setChecked(true);
                break;
            case 2:
                rdoMale.setChecked(true);
                break;
        }
    }

    /**
     * Passes the sex value through the fragment's argument Bundle under the key "sex" rather than
     * a constructor, so the value is kept with the fragment's arguments when the fragment is
     * recreated.
     */
    private NearbyPersonFragment createFragment(int sex){
        NearbyPersonFragment fragment = new NearbyPersonFragment();
        Bundle args = new Bundle();
        args.putInt("sex", sex);
        fragment.setArguments(args);
        return fragment;
    }
}

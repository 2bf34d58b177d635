/*
 * Shows three lazily loaded fragment pages in a pager and keeps a row of three radio buttons in
 * step with it. onCreate inflates the layout, hides the action bar and wires the back button. It
 * then calls initViews, which finds the views and builds the pager through setupAdapter, and only
 * after that does setupListeners attach the radio listener. Tapping a radio moves the pager to the
 * page with the same index, and a swipe passes the new page to checkRadio, which checks the
 * matching radio. Both directions depend on one fixed order: hobbies 0, country-men 1,
 * second-contacts 2. The fragments list must be filled in that same order.
 */
package com.quadavia.im.ui.meet;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quadavia.im.R;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.ui.base.LazyLoadFragment;
import com.quadavia.im.ui.meet.fragment.CountryMenFragment;
import com.quadavia.im.ui.meet.fragment.HobbiesFragment;
import com.quadavia.im.ui.meet.fragment.SecondContactsFragment;
import com.quadavia.im.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 拼脾气分类
 *
 */

public class HobbiesClassifyActivity extends BaseActivity {
    private RadioGroup rdoGroup;
    private RadioButton rdoHobbies, rdoCountryMen, rdoSecondContacts;
    private MyViewPager vpContent;
    /**
     * Fragment instances, created once in setupAdapter. A list index is also the page index that
     * both radio switches use, and the adapter hands out these same objects instead of creating
     * new ones.
     */
    private List<LazyLoadFragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meet_hobbies);
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        initViews();
        setupListeners();
    }

    private void setupListeners() {
        // Checking a radio moves the pager to its page. When checkRadio checks a radio after a
        // swipe, this listener runs as well and asks for the page the pager is already showing.
        rdoGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rdo_hobbies:
                    vpContent.setCurrentItem(0);
                    break;
                case R.id.rdo_country_men:
                    vpContent.setCurrentItem(1);
                    break;
                case R.id.rdo_second_contacts:
                    vpContent.setCurrentItem(2);
                    break;
            }
        });
    }

    private void initViews() {
        rdoGroup = findViewById(R.id.rdoGroup);
        rdoHobbies = findViewById(R.id.rdo_hobbies);
        rdoCountryMen = findViewById(R.id.rdo_country_men);
        rdoSecondContacts = findViewById(R.id.rdo_second_contacts);
        vpContent = findViewById(R.id.vp_content);
        vpContent.setSmoothScroll(false);
        // The adapter is built here, after vpContent has been found and before setupListeners
        // runs, because the radio listener calls setCurrentItem on the pager as soon as it is
        // attached.
        setupAdapter();
    }

    /**
     * 设置适配
     */
    private void setupAdapter() {
        fragments.add(new HobbiesFragment());
        fragments.add(new CountryMenFragment());
        fragments.add(new SecondContactsFragment());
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
        // A limit equal to the page count (3) keeps every page around the current one alive. The
        // state adapter therefore does not destroy and rebuild the fragments when the user
        // switches tabs.
        vpContent.setOffscreenPageLimit(fragments.size());
    }

    /**
     * Maps a page index back to its radio. An index outside 0–2 matches no case and leaves the
     * radios unchanged.
     */
    private void checkRadio(int position) {
        switch (position) {
            case 0:
                rdoHobbies.setChecked(true);
                break;
            case 1:
                rdoCountryMen.setChecked(true);
                break;
            case 2:
                rdoSecondContacts.setChecked(true);
                break;
        }
    }
}

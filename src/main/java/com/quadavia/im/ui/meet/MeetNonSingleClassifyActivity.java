/*
 * Hosts six lazily loaded fragment pages in a pager, tied to a radio row, plus a separate text
 * button that opens VideoListActivity. onCreate inflates the layout and hides the action bar.
 * initViews then finds every view and builds the pager through setupAdapter, and setupListeners
 * attaches the radio listener last. The page order is group 0, hobbies 1, country-men 2,
 * second-contacts 3, nearby 4, photos 5, and the fragments list, the radio switch and checkRadio
 * must all keep that order. The optional int extra "index" chooses the first page shown.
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
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.ui.base.LazyLoadFragment;
import com.quadavia.im.ui.meet.fragment.CountryMenFragment;
import com.quadavia.im.ui.meet.fragment.GroupFragment;
import com.quadavia.im.ui.meet.fragment.HobbiesFragment;
import com.quadavia.im.ui.meet.fragment.NearbyFragment;
import com.quadavia.im.ui.meet.fragment.PhotoFragment;
import com.quadavia.im.ui.meet.fragment.SecondContactsFragment;
import com.quadavia.im.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

public class MeetNonSingleClassifyActivity extends BaseActivity {
    private RadioGroup rdoGroup;
    /**
     * rdoGroup2 is the radio for page 0 (rdo_group), not the RadioGroup itself, which is rdoGroup.
     */
    private RadioButton rdoGroup2,rdoHobbies, rdoCountryMen, rdoSecondContacts,rdoNearby,rdoPics;
    /**
     * Declared as a TextView, so it takes no part in the group's checked state and only launches
     * the video list on click.
     */
    private TextView rdoVideo;
    private MyViewPager vpContent;
    /**
     * One fragment per page, created once in setupAdapter. A list index is also the page index
     * used by the radio switch and by checkRadio, and the adapter returns these same instances.
     */
    private List<LazyLoadFragment> fragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meet_non_single_classify);
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        initViews();
        setupListeners();
    }

    private void setupListeners() {
        rdoGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each radio id maps to its page index. When checkRadio checks a radio after a
                // swipe, the call comes back here and asks for the page that is already shown.
                switch (checkedId) {
                    case R.id.rdo_group:
                        vpContent.setCurrentItem(0);
                        break;
                    case R.id.rdo_hobbies:
                        vpContent.setCurrentItem(1);
                        break;
                    case R.id.rdo_country_men:
                        vpContent.setCurrentItem(2);
                        break;
                    case R.id.rdo_second_contacts:
                        vpContent.setCurrentItem(3);
                        break;
                    case R.id.rdo_nearby:
                        vpContent.setCurrentItem(4);
                        break;
                    case R.id.rdo_pics:
                        vpContent.setCurrentItem(5);
                        break;
                }
            }
        });
        rdoVideo.setOnClickListener(v->{
            startActivity(new Intent(context,VideoListActivity.class));
        });
    }

    private void initViews() {
        rdoGroup = findViewById(R.id.rdoGroup);
        rdoGroup2 =findViewById(R.id.rdo_group);
        rdoHobbies = findViewById(R.id.rdo_hobbies);
        rdoCountryMen = findViewById(R.id.rdo_country_men);
        rdoSecondContacts = findViewById(R.id.rdo_second_contacts);
        rdoNearby=findViewById(R.id.rdo_nearby);
        rdoPics=findViewById(R.id.rdo_pics);
        rdoVideo=findViewById(R.id.rdo_video);
        vpContent = findViewById(R.id.vp_content);
        vpContent.setSmoothScroll(false);
        // The adapter is built before setupListeners attaches the radio listener, so the listener
        // never calls setCurrentItem on a pager without pages.
        setupAdapter();
    }

    /**
     * 设置适配
     */
    private void setupAdapter() {
        fragments.add(new GroupFragment());
        fragments.add(new HobbiesFragment());
        fragments.add(new CountryMenFragment());
        fragments.add(new SecondContactsFragment());
        fragments.add(new NearbyFragment());
        fragments.add(new PhotoFragment());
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
        // With six pages, a limit of 6 keeps all of them alive, so the state adapter does not tear
        // a fragment down while the user switches tabs.
        vpContent.setOffscreenPageLimit(fragments.size());
        // Both calls read the same extra with a default of 0, so a caller that sets no index opens
        // the group page. For example, index 3 shows second contacts and checks rdoSecondContacts.
        vpContent.setCurrentItem(getIntent().getIntExtra("index",0));
        // The radio is checked directly because setupListeners has not run yet, so this check does
        // not pass back through the radio listener.
        checkRadio(getIntent().getIntExtra("index",0));
    }

    /**
     * An index outside 0–5 matches no case and leaves the radio row as it was.
     */
    private void checkRadio(int position) {
        switch (position) {
            case 0:
                rdoGroup2.setChecked(true);
                break;
            case 1:
                rdoHobbies.setChecked(true);
                break;
            case 2:
                rdoCountryMen.setChecked(true);
                break;
            case 3:
                rdoSecondContacts.setChecked(true);
                break;
            case 4:
                rdoNearby.setChecked(true);
                break;
            case 5:
                rdoPics.setChecked(true);
                break;

        }
    }
}

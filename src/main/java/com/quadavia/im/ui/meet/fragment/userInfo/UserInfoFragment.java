/*
 * Shows one user's profile details on a page of a wrap-height view pager. When lazily loaded it
 * binds the text views and reads the serialized "user" argument. It then either shows a fixed
 * block for the two special account kinds, or fills the basic fields and decides whether the
 * current viewer may see the matchmaking section and the full marital status. That decision runs
 * again after each matching friendship event changes the stored user's friendship mode. A voice
 * introduction in the matchmaking section can be played, and onStop stops the shared player if
 * that happened.
 */
package com.quadavia.im.ui.meet.fragment.userInfo;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.audio_x.VoiceAnimView;
import com.quadavia.im.audio_x.VoicePlayer;
import com.quadavia.im.bean.contact.Friend;
import com.quadavia.im.bean.event.EventNewFriend;
import com.quadavia.im.bean.me.User;
import com.quadavia.im.bean.message.ChatMessage;
import com.quadavia.im.ui.base.LazyLoadFragment;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.TimeUtil;
import com.quadavia.im.view.WrapContentHeightViewPager;
import com.quadavia.im.view.pickView.RegionLoader;
import com.quadavia.im.ui.base.AppContext;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.Calendar;

/**
 * The arguments read here are "user" (a serialized User), "position" and "fragmentMinHeight";
 * onActivityCreated handles the pager and height, while lazyLoad does the binding and data work.
 */
@SuppressLint("ValidFragment")
public class UserInfoFragment extends LazyLoadFragment {

    /**
     * Filled by bindViews and written by showBasicInfo and updateMarriageInfo, so bindViews has to
     * run before loadUser or these writes hit null fields.
     */
    private TextView ageText, marriageText, heightText, eduText, professionText, salaryText, workRegionText, bornRegionText,
            hobbiesText, infoTipsText;
    /**
     * Hidden when the profile shown belongs to the logged-in user.
     */
    private View spaceView;

    /**
     * Looked up in the host activity, not in this fragment's own view.
     */
    private WrapContentHeightViewPager viewPager;

    /**
     * Full-width colon that joins every label to its value.
     */
    private final String colon = "：";

    /**
     * Set only by loadUser from the arguments; onNewFriendEvent later changes its friendship mode
     * in place.
     */
    private User user;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_meet_userinfo_info;
    }

    /**
     * Makes the detail block visible and fills it. The declaration, mate requirement and voice
     * intro share one rule: an empty value hides its section, and a verify flag of 1 shows the
     * value. Otherwise the owner sees a waiting-for-review note and other viewers see the section
     * hidden.
     */
    private void showMatchMaking(User.MatchMakingBean matchMakingBean) {
        View rootView = getView();

        rootView.findViewById(R.id.ly_detail_info).setVisibility(View.VISIBLE);
        final TextView weightText = (TextView) rootView.findViewById(R.id.tv_weight);
        final TextView cityText = (TextView) rootView.findViewById(R.id.tv_resident_city);
        final TextView companyTypeText = (TextView) rootView.findViewById(R.id.tv_company_type);
        final TextView houseText = (TextView) rootView.findViewById(R.id.tv_housing_conditions);
        final TextView carText = (TextView) rootView.findViewById(R.id.tv_car_conditions);
        final TextView healthText = (TextView) rootView.findViewById(R.id.tv_health_conditions);
        final TextView natureText = (TextView) rootView.findViewById(R.id.tv_character);
        final TextView styleText = (TextView) rootView.findViewById(R.id.tv_chinese_zodiac);
        final TextView loveText = (TextView) rootView.findViewById(R.id.tv_declaration_of_love);
        final TextView requestText = (TextView) rootView.findViewById(R.id.tv_request_of_mate);
        final FrameLayout voiceFL = (FrameLayout) rootView.findViewById(R.id.ly_voice);
        VoiceAnimView voiceLayout = (VoiceAnimView) rootView.findViewById(R.id.chat_voice);
        final TextView introTv = (TextView) rootView.findViewById(R.id.tv_state_voice_introduce);

        // Weight is printed as the raw value with a "kg" suffix.
        weightText.setText("体重" + colon + matchMakingBean.getWeight() + "kg");
        // A non-empty description takes the place of the household region; otherwise the name
        // comes from the province and city codes through RegionLoader.
        if(!StringUtils2.isEmptyString(user.getDescription())){
            cityText.setText("户口" + colon + user.getDescription());
        }else {
            cityText.setText("户口" + colon + RegionLoader.getRegionName(getActivity(), matchMakingBean.getHukou_province(), matchMakingBean.getHukou_city()));
        }
        companyTypeText.setText("单位" + colon + matchMakingBean.getTips_company_type());
        houseText.setText("住房" + colon + matchMakingBean.getTips_housing());
        carText.setText("小车" + colon + matchMakingBean.getTips_car());
        healthText.setText("身体" + colon + matchMakingBean.getTips_health());
        natureText.setText("性格" + colon + matchMakingBean.getTips_disposition());
        styleText.setText("生肖" + colon + matchMakingBean.getTips_zodiac());

        if (!StringUtils2.isEmptyString(matchMakingBean.getLove_declaration())) {
            // Example: a non-empty declaration with verify 0, seen by another user, hides
            // ly_declaration_of_love entirely; seen by its owner, it shows the review note in the
            // secondary color.
            if (matchMakingBean.getLove_declaration_verify() == 1) {
                loveText.setText(matchMakingBean.getLove_declaration());
            } else {
                if (user.getUserId().equals(AppContext.getCurrentUser().getUserId())) {
                    loveText.setText(R.string.info_wait_for_review);
                    loveText.setTextColor(getResources().getColor(R.color.zy_text_sec));
                } else {
                    rootView.findViewById(R.id.ly_declaration_of_love).setVisibility(View.GONE);
                }
            }
        } else {
            rootView.findViewById(R.id.ly_declaration_of_love).setVisibility(View.GONE);
        }

        if (!StringUtils2.isEmptyString(matchMakingBean.getMate_requirement())) {
            if (matchMakingBean.getMate_requirement_verify() == 1) {
                requestText.setText(matchMakingBean.getMate_requirement());
            } else {
                if (user.getUserId().equals(AppContext.getCurrentUser().getUserId())) {
                    requestText.setText(R.string.info_wait_for_review);
                    requestText.setTextColor(getResources().getColor(R.color.zy_text_sec));
                } else {
                    rootView.findViewById(R.id.ly_request_of_mate).setVisibility(View.GONE);
                }
            }
        } else {
            rootView.findViewById(R.id.ly_request_of_mate).setVisibility(View.GONE);
        }

        // Same rule again, but a verified recording swaps the intro text for the playable voice
        // frame.
        if (!StringUtils2.isEmptyString(matchMakingBean.getIntro_by_sound())) {
            if (matchMakingBean.getIntro_by_sound_verify() == 1) {
                voiceFL.setVisibility(View.VISIBLE);
                introTv.setVisibility(View.GONE);
                // Wraps the recording as a received ChatMessage so VoiceAnimView can bind it. The
                // packet id is the profile's user id, the content is the intro value, and the
                // length is worked out by TimeUtil.
                ChatMessage voiceMessage = new ChatMessage();
                voiceMessage.setMySend(false);
                voiceMessage.setPacketId(user.getUserId());
                voiceMessage.setContent(matchMakingBean.getIntro_by_sound());
                voiceMessage.setTimeLen(TimeUtil.getVoiceLength(getActivity(), matchMakingBean.getIntro_by_sound()));

                voiceLayout.bindMessage(voiceMessage);
                // Sets voicePlayed so that onStop stops the shared VoicePlayer only when playback
                // was started here.
                voiceLayout.setOnClickListener(v -> {
                    voicePlayed = true;
                    VoicePlayer.getInstance().play(voiceLayout);
                });
            } else {
                // For the owner's unverified recording only the intro text changes; the voice
                // frame keeps its layout visibility.
                if (user.getUserId().equals(AppContext.getCurrentUser().getUserId())) {
                    introTv.setText(R.string.info_wait_for_review);
                } else {
                    rootView.findViewById(R.id.ly_voice_introduce).setVisibility(View.GONE);
                }
            }
        } else {
            rootView.findViewById(R.id.ly_voice_introduce).setVisibility(View.GONE);
        }
    }

    /**
     * Only hides the detail block; updateMarriageInfo calls it when there is no matchmaking data
     * or the viewer may not see it.
     */
    private void loadIfReady() {
        View rootView = getView();
        rootView.findViewById(R.id.ly_detail_info).setVisibility(View.GONE);
    }

    /**
     * A missing "user" argument returns early and leaves every view untouched; lazyLoad then skips
     * the EventBus registration.
     */
    private void loadUser() {
        user = (User) getArguments().getSerializable("user");
        if (user == null) {
            return;
        }
        // Staff and public accounts both replace the basic block with the special block, and
        // public accounts also swap its image. Neither path calls showBasicInfo, so
        // updateMarriageInfo is not reached for them.
        if (Friend.isZYStaff(user.getUserId())) {
            getView().findViewById(R.id.ly_user_info).setVisibility(View.GONE);
            getView().findViewById(R.id.ly_zy_info).setVisibility(View.VISIBLE);
        } else if (Friend.isZYPublicId(user.getUserId())) {
            getView().findViewById(R.id.ly_user_info).setVisibility(View.GONE);
            getView().findViewById(R.id.ly_zy_info).setVisibility(View.VISIBLE);
            ImageView zyIV = (ImageView) getView().findViewById(R.id.iv_zy_info);
            zyIV.setImageResource(R.drawable.ic_meet_user_zy_public);
        } else {
            showBasicInfo();
        }
        // Runs for every branch above, special accounts included.
        if (user.getUserId().equals(AppContext.getCurrentUser().getUserId())) {
            spaceView.setVisibility(View.GONE);
        }

    }

    /**
     * Decides both the detail section and the marriage line from the same three viewer flags.
     * Example: another user with friendship mode 2, both single, opposite sex, and complete data
     * gives isconcern true, so showMatchMaking runs.
     */
    private void updateMarriageInfo() {
        String marriage = "";
        boolean isNoData = user.getMatchMaking() == null || !user.getMatchMaking().isDataCompleted4BlindDate();
        boolean isSelf = user.getUserId().equals(AppContext.getCurrentUser().getUserId());
        // True when the logged-in account, not the profile, is a staff or public account.
        boolean isZy = Friend.isZYPublicId(AppContext.getCurrentUser().getUserId()) ||
                Friend.isZYStaff(AppContext.getCurrentUser().getUserId());
        // Needs all four: friendship mode 2, both users single, and different sex values. With
        // mode 2 and the same sex it is false.
        boolean isconcern = user.getFriend_ship_mode() == 2 && user.isSingle() && AppContext.getCurrentUser().isSingle() && user.getSex() != AppContext.getCurrentUser().getSex();
        // Missing or incomplete data hides the section even for the owner; complete data still
        // needs at least one of the three viewer flags.
        if (isNoData || (!isSelf && !isZy && !isconcern)) {
            loadIfReady();
        } else {
            showMatchMaking(user.getMatchMaking());
        }
        // Marital status 0 always uses the simple string; any other status shows the detailed
        // string only to the owner, special accounts or a concerned match.
        if (user.getMaritalStatus() == 0) {
            marriage = user.getSimpleMarriage();
        } else {
            if (isSelf || isZy || isconcern) {
                marriage = user.getMyMarriageStr();
            } else {
                marriage = user.getSimpleMarriage();
            }
        }
        marriageText.setText("婚况" + colon + marriage);
    }

    /**
     * Fills the always-visible fields, then defers the privacy-dependent parts to
     * updateMarriageInfo.
     */
    private void showBasicInfo() {
        ageText.setText("年龄" + colon + calculateAge(user.getBirthday()) + "岁");
        heightText.setText("身高" + colon + user.getMyHeightStr());
        eduText.setText("学历" + colon + user.getMyEduStr());
        professionText.setText("职业" + colon + user.getMyProfessionStr());
        salaryText.setText("月入" + colon + user.getMySalaryStr());
        workRegionText.setText("工作地区" + colon + user.getMyWorkRegionStr(getActivity()));
        bornRegionText.setText("籍贯" + colon + user.getMyBordRegionStr(getActivity()));
        hobbiesText.setText("兴趣爱好" + colon + user.getMyHobbiesStr());
        // An audited id card gets the notice in the secondary color; an unaudited one gets a
        // warning in red.
        if (user.isIdcardAudit()) {
            infoTipsText.setText("温馨提示" + colon + "该用户资料由本人填写，请注意核实对方身份，谨慎择友。");
            infoTipsText.setTextColor(getResources().getColor(R.color.zy_text_sec));
        } else {
            infoTipsText.setText("温馨提示" + colon + "该用户尚未认证，请注意核实对方身份，谨慎择友。");
            infoTipsText.setTextColor(getResources().getColor(R.color.color_red));
        }
        updateMarriageInfo();
    }

    /**
     * Needs the fragment's view to exist, since every lookup goes through getView().
     */
    private void bindViews() {
        View rootView = getView();
        ageText = (TextView) rootView.findViewById(R.id.tv_age);
        marriageText = (TextView) rootView.findViewById(R.id.tv_marriage);
        heightText = (TextView) rootView.findViewById(R.id.tv_height);
        eduText = (TextView) rootView.findViewById(R.id.tv_edu);
        professionText = (TextView) rootView.findViewById(R.id.tv_profession);
        salaryText = (TextView) rootView.findViewById(R.id.tv_salary);
        workRegionText = (TextView) rootView.findViewById(R.id.tv_work_region);
        bornRegionText = (TextView) rootView.findViewById(R.id.tv_born_region);
        hobbiesText = (TextView) rootView.findViewById(R.id.tv_hobbies);
        infoTipsText = (TextView) rootView.findViewById(R.id.tv_info_tips);
        spaceView = rootView.findViewById(R.id.btnLy_space);
    }

    /**
     * Bundle.getInt gives 0 when "fragmentMinHeight" is absent, which sets no extra minimum.
     */
    private void applyMinHeight() {
        int minHeight = getArguments().getInt("fragmentMinHeight");
        getView().findViewById(R.id.root_view).setMinimumHeight(minHeight);
    }

    /**
     * Order matters: views must be bound before loadUser writes to them, and registering only
     * after a user is loaded means onNewFriendEvent always has a non-null user.
     */
    @Override
    protected void lazyLoad() {
        bindViews();
        loadUser();
        if (user != null) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewPager = (WrapContentHeightViewPager) getActivity().findViewById(R.id.viewpager);
        // Hands this page's root view to the pager under the "position" argument.
        viewPager.setObjectForPosition(getView(), getArguments().getInt("position"));
        applyMinHeight();

    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters on every stop, matching the registration made in lazyLoad.
        EventBus.getDefault().unregister(this);
        if(voicePlayed){
            VoicePlayer.getInstance().stop();
        }
    }

    /**
     * 生日转换成年龄
     */
    private int calculateAge(long dateTime) {
        // The birthday is stored in seconds, hence the multiplication by 1000 to get milliseconds.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(dateTime * 1000);
        Calendar cal = Calendar.getInstance();

        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH);
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);

        int yearBirth = calendar.get(Calendar.YEAR);
        int monthBirth = calendar.get(Calendar.MONTH);
        int dayOfMonthBirth = calendar.get(Calendar.DAY_OF_MONTH);

        // Example: 24 years apart, born in month 6 on day 15, today month 6 day 10: same month and
        // an earlier day, so 24 becomes 23. A later birth month would also subtract one.
        int age = yearNow - yearBirth;//大概年龄
        //计算年龄的具体月份，若当前月份小于生日月份则age减去1，否则不减
        if ((monthNow - monthBirth) < 0) {
            age = age - 1;
        } else {
            //月份相同
            if ((monthNow - monthBirth) == 0) {
                //天数小于出生日则不算作一年
                if ((dayOfMonthNow - dayOfMonthBirth) < 0) {
                    age = age - 1;
                }
            }
        }

        return age;
    }

    /**
     * Flags whether the voice intro was played from this fragment; checked in onStop.
     */
    private boolean voicePlayed = false;

    /**
     * Delivered on the main thread, so it can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onNewFriendEvent(EventNewFriend object) {
        // Events for any other user are ignored.
        if (!object.getUserId().equals(user.getUserId())) return;
        // Type 2 copies the event's status as the mode, type 0 sets mode 2, and type 3 sets mode
        // 0. Any other type leaves the mode unchanged.
        switch (object.getType()) {
            case 2:
                user.setFriend_ship_mode(object.getStatus());
                break;
            case 0:
                user.setFriend_ship_mode(2);
                break;
            case 3:
                user.setFriend_ship_mode(0);
                break;
        }
        // Always re-runs the visibility decision, even for an unhandled type.
        updateMarriageInfo();
    }

}

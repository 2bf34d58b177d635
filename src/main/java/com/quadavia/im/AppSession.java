package com.quadavia.im;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The logged-in session and the server's config: the access token, the login state, every API
 * address (the one base-URL setting plus "/api/" and the field's name) and the plain values the
 * server hands the app.
 */
public class AppSession {
    public String accessToken;
    public int userStatus;

    public boolean usernameAccount;
    public boolean nicknameLoginDisabled;
    /** The platform's fee on a shared ticket, in percent (configUrl's answer). */
    public int sharedOrderSetting;
    /** The number of couples the date screen shows as dating now ("有100对男女正在约会"; configUrl's answer). */
    public int datingCount;
    public String qrCodeUrlPrefix;
    public String inviteShareText = "我在星聚App等你，注册时填写我的邀请码{{inviteCode}}，一起来认识新朋友吧！";
    public String shareTitle = "星聚App";
    public String shareContent = "来星聚App，认识身边真实的单身朋友";
    public String shareImageUrl;

    /** Answers the plain values above (datingCount, sharedOrderSetting). */
    public String configUrl;
    // account, profile and identity
    public String userGetUrl, userInfoUrl, registerInfoUrl, thirdRegisterUrl, userUpdateUrl,
            detailInfoUpdateUrl, authStatusUrl, avatarVerifyUrl, verifyAvatarUrl, realNameAuthUrl,
            proofsUpdateUrl, cancelAccountUrl, cancelAccountDetailUrl, revertCancelAccountUrl,
            sendSmsCodeUrl, imageCodeUrl, reportUrl, textFilterUrl, dictUrl, signInStatusUrl,
            signInUrl, modifyCompanyNameUrl, authGuideUrl, loginUrl, registerUrl, V3, shareUrl;
    // coins, wallet and payment
    public String coinBalanceUrl, balanceUrl, balanceRechargeCoinUrl, rechargeCoinPayUrl,
            consumeRecordUrl, presentUrl, coinTopsUrl, coinTopsSubmitUrl, coinUsageUrl, coinIntroUrl,
            payPasswordUpdateUrl;
    // invitations, albums, videos, uploads
    public String inviteListUrl, invitePageUrl, photoListUrl, savePhotoUrl, deletePhotoUrl,
            videoListUrl, saveVideoUrl, deleteVideoUrl, myPhotoListUrl, userPhotoList,
            userPhotoListUrl, userVideoList, uploadUrlP, uploadUrlO, qnCheckUrl, userCircleUrl;
    /** Publishes a post of the user's own to the life circle (text, images: addresses joined by ","). */
    public String circlePublishUrl;
    // discovery, user lists and social relations
    public String meetPhotoListUrl, meetPhotoRandomUrl, meetVideoListUrl, videoListByTypeUrl,
            requestAllUserListUrl, requestAllUserMsgUrl, userRelativesUrl, myFollowListUrl,
            followMeListUrl, myLikeListUrl, likeMeListUrl, myLikeUrl, likeMeUrl, mutualLikeUrl,
            blockListUrl, addAttentionUrl, addBlacklistUrl, removeBlacklistUrl, deleteFriendUrl,
            remarkNameUrl, friendListUrl, personalMessageListUrl, endpointM, endpointN, endpointU, endpointV,
            endpointW, endpointX;
    // groups
    public String roomListUrl, roomGetUrl, roomInfoUrl, roomJoinUrl, roomDetailUrl,
            requestMucRoomListUrl, requestDelMucRoomUrl, roomCreateUrl;
    // activities
    public String activityListUrl, activitiesListUrl, activitySearchUrl, activityDetailUrl,
            partyDetailUrl, partySignUpStateUrl, partyStartUrl, partyPauseUrl, partyOrderPayUrl,
            partyBalancePayUrl, activityManageListUrl, activityOrderListUrl, activityOrderDetailUrl,
            activityOrderRateUrl, activitiesRefundUrl, requestActivitiesOrderUrl,
            requestGardenActivitiesUrl, orderListNewCountUrl, sharedActivityListUrl,
            sharedOrderListUrl, ticketVerifyUrl, idCardRecognizeUrl, bannerListUrl, commonBannerUrl;
    // dates with matchmakers
    public String dateOrderListUrl, dateApplyUrl, dateResultUrl, dateGuideUrl, videoDateApplyUrl,
            DATE_ORDER_LIST, DATE_ARRANGE, DATE_ASSIGN_MATCHMAKER, MATCHMAKER_LIST;

    /**
     * Every address field that is still unset becomes baseUrl + "/api/" + its name.
     */
    public AppSession(String baseUrl) {
        qrCodeUrlPrefix = baseUrl + "/qr/";
        for (Field field : AppSession.class.getDeclaredFields()) {
            try {
                if (field.getType() == String.class && !Modifier.isStatic(field.getModifiers())
                        && field.get(this) == null && !field.getName().equals("accessToken")) {
                    field.set(this, baseUrl + "/api/" + field.getName());
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}

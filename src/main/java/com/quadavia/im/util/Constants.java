package com.quadavia.im.util;

/**
 * Preference keys shared by several screens. Keys ending in a prefix are completed by the caller
 * with an id; pairs that name the same stored flag from two sides share one value.
 */
public class Constants {

    /** The share tip on the activities tab has been confirmed. */
    public static final String KEY_ACTIVITIES_SHARE_TIPS = "activities_share_tips";

    /**
     * Followed by an activity id: the activity has been opened. The detail screen writes it under
     * this name and the notice helper reads it under {@link #KEY_ACTIVITY_PREFIX}, so a viewed
     * activity stops counting as pending.
     */
    public static final String KEY_ACTIVITY_VIEWED = "activity_viewed_";
    public static final String KEY_ACTIVITY_PREFIX = KEY_ACTIVITY_VIEWED;

    /**
     * Followed by the user id: when the shared-activities list was last closed, in epoch seconds.
     * The list writes it under this name and the notice helper asks for the new count since then
     * under {@link #KEY_LAST_TIME_PREFIX}.
     */
    public static final String KEY_SHARED_ACTIVITIES_TIME = "shared_activities_time_";
    public static final String KEY_LAST_TIME_PREFIX = KEY_SHARED_ACTIVITIES_TIME;

    /** The coin tip before adding a friend has been confirmed. */
    public static final String KEY_COIN_TIPS_CONFIRMED = "coin_tips_confirmed";

    /** The swipe guide over the random photos has been shown. */
    public static final String MEET_PHOTO_GUIDE_SHOWN = "meet_photo_guide_shown";

    /**
     * Followed by a user id: the jid of the room that user administers. The room poster loader
     * writes it under this name and the profile screen reads it as the meet group id under
     * {@link #KEY_MEET_GROUP_ID}.
     */
    public static final String ROOM_JID_KEY_PREFIX = "room_jid_";
    public static final String KEY_MEET_GROUP_ID = ROOM_JID_KEY_PREFIX;
}

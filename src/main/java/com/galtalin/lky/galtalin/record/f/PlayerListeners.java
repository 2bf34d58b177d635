/*
 * Groups two nested interfaces. PlayerCallback declares playback lifecycle events and setters for
 * a player's content, display and state. Marker declares no methods.
 */
package com.galtalin.lky.galtalin.record.f;

public class PlayerListeners {

    /**
     * With no methods, implementing it only tags a type.
     */
    public interface Marker {
    }

    public interface PlayerCallback {

        void onStart();
        void onPause();
        void onStop();
        void onResume();
        void onRelease();

        void setCover(String bannerPath);
        void setVisible(boolean isVisible);
        void setRate(float rate);
        void setLooping(boolean isLooping);
        void setTitle(String title);
        void setLabel(String tag);
        void setPath(String path);
        void setMutedVolume(boolean isMute, float volume);
        void seekTo(int seekTime);
        void setPlaying(boolean isPlaying);
        /**
         * Receives the playing flag and the total duration together in one call.
         */
        void setPlaybackState(boolean isPlaying, int allDuration);
        void setSpeed(float speed);

    }

}

/*
 * Plays the new-message ringtone and, when the logged-in user has turned it on, vibrates, through
 * a shared instance created on first use. The constructor gets the ringtone and the vibrator
 * service once from the application context. The per-user vibration setting is read again on every
 * start and stop.
 */
package com.quadavia.im.voice;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.quadavia.im.MyApplication;
import com.quadavia.im.ui.base.AppContext;
import com.quadavia.im.util.PreferenceUtil;

public class MessageAlert {
    private static MessageAlert instance;
    private Ringtone            ringtone;
    private Vibrator            vibrator;

    public MessageAlert() {
        ringtone = createRingtone(MyApplication.getContext());
        vibrator = (Vibrator) MyApplication.getContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    private Ringtone createRingtone(Context context) {
        // Builds an android.resource URI that points at a sound bundled in this app's package.
        return RingtoneManager.getRingtone(context, Uri.parse("android.resource://" + context.getPackageName() + "/2131689488"));
    }

    /**
     * The instance is created on the first call and reused after that.
     */
    public static MessageAlert getInstance() {
        if (instance == null)
            instance = new MessageAlert();
        return instance;
    }

    public void stopAlert() {
        ringtone.stop();
        // The setting is keyed per user and defaults to off, so cancel is only sent when
        // startAlert could have started vibration.
        boolean vibrationable = PreferenceUtil.getBoolean(MyApplication.getContext(), "msg_come_vibration" + AppContext.getLoginUser(MyApplication.getInstance()).getUserId(), false);
        if (vibrationable) {
            vibrator.cancel();
        }
    }

    public void startAlert() {
        ringtone.play();
        // Alternating off/on durations in ms: wait 100, vibrate 400, wait 100, vibrate 400. Repeat
        // index -1 plays the pattern once, about one second in total.
        long[] pattern = {100, 400, 100, 400}; // 停止 开启 停止 开启
        boolean vibrationable = PreferenceUtil.getBoolean(MyApplication.getContext(), "msg_come_vibration" + AppContext.getLoginUser(MyApplication.getInstance()).getUserId(), false);
        if (vibrationable) {
            vibrator.vibrate(pattern, -1);
        }
    }
}

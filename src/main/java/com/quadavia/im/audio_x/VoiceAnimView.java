package com.quadavia.im.audio_x;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavia.im.R;
import com.quadavia.im.bean.message.ChatMessage;

import java.io.File;

/**
 * A voice clip: a speaker icon and the clip's length in seconds ("12''"). It shows the ChatMessage
 * given to bindMessage; a tap handed to VoicePlayer.play plays it, and the icon blinks while it
 * plays.
 */
public class VoiceAnimView extends LinearLayout {

    private final ImageView iconView;
    private final TextView lengthText;
    private ChatMessage message;

    public VoiceAnimView(Context context) {
        this(context, null);
    }

    public VoiceAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        iconView = new ImageView(context);
        iconView.setImageResource(R.drawable.ic_voice_anim);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        lengthText = new TextView(context);
        lengthText.setTextColor(getResources().getColor(R.color.text_main));
        lengthText.setTextSize(14);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = (int) (8 * getResources().getDisplayMetrics().density);
        addView(lengthText, textParams);
    }

    public void bindMessage(ChatMessage message) {
        this.message = message;
        lengthText.setText(message.getTimeLen() + "''");
    }

    /**
     * What VoicePlayer plays: the downloaded file when there is one, else the message content
     * (the clip's URL). Null before bindMessage.
     */
    String getVoiceSource() {
        if (message == null) {
            return null;
        }
        String filePath = message.getFilePath();
        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
            return filePath;
        }
        return message.getContent();
    }

    void startAnim() {
        AlphaAnimation blink = new AlphaAnimation(1f, 0.3f);
        blink.setDuration(400);
        blink.setRepeatMode(Animation.REVERSE);
        blink.setRepeatCount(Animation.INFINITE);
        iconView.startAnimation(blink);
    }

    void stopAnim() {
        iconView.clearAnimation();
    }
}

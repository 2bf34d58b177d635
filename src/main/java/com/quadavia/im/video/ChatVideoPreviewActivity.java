/*
 * Full-screen player for a chat video with its own control bar. onCreate reads the file path,
 * network URL, thumbnail and packed id from the Intent, then initViews hands the video to
 * videoView and wires videoListener, the seek bar and the click handler. Two Timers drive the UI
 * through uiHandler: one counts the play position upward every PROGRESS_PERIOD_MS and refreshes
 * the time text and seek bar, and the other hides the controls 2.5 seconds after they are shown.
 * With a packed id the user cannot pause or seek. When the listener's c method runs, stopAndFinish
 * posts a delete event for that id and closes the screen.
 */
package com.quadavia.im.video;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.danikula.videocache.i;
import com.quadavia.im.MyApplication;
import com.quadavia.im.R;
import com.quadavia.im.helper.MediaSaver;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.view.chatHolder.ChatHolderEvent;

import de.greenrobot.event.EventBus;

import fm.jiecao.jcvideoplayer_lib.JCVideoViewbyXuan;
import fm.jiecao.jcvideoplayer_lib.h;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 显示聊天的小视频
 */
public class ChatVideoPreviewActivity extends BaseActivity implements View.OnClickListener {

  /**
   * Boolean Intent extra. The download button appears only when it is true, netUrl is not empty
   * and no packed id was given.
   */
  public static String SHOW_DOWN_BTN_KEY = "isShowDownBtn";
  /**
   * Tick length of the progress timer and also the amount added to currentPosition on each tick,
   * so the shown position is counted rather than read back from the player.
   */
  private static final int PROGRESS_PERIOD_MS = 20;

  private JCVideoViewbyXuan videoView;

  private ImageView thumbView;
  private ImageView playButton;
  private ProgressBar loadingView;

  private RelativeLayout controlLayout;
  private TextView currentTimeText;
  private TextView totalTimeText;
  private SeekBar progressBar;
  private ImageView downloadButton;

  private Timer progressTimer;
  private ProgressUpdateTask progressTask;
  private Timer hideControlsTimer;
  private HideControlsTask hideControlsTask;

  private String videoPath;
  private String netUrl;
  private String packedId;
  private String thumbPath;
  /**
   * Both values are in milliseconds. currentPosition is advanced by ProgressUpdateTask on the
   * timer thread, and it is set directly by seeking and by the listener's c method.
   */
  private long currentPosition;
  private long duration;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_video_preview_chat);
    getSupportActionBar().hide();

    thumbView = findViewById(R.id.iv_thumb);
    loadingView = findViewById(R.id.loading);
    if (getIntent() != null) {
      videoPath = getIntent().getStringExtra("video_file_path");
      netUrl = getIntent().getStringExtra("netUrl");
      packedId = getIntent().getStringExtra("DEL_PACKEDID");
      thumbPath = getIntent().getStringExtra("video_file_thumb");
      if (!TextUtils.isEmpty(thumbPath)) {
        // The spinner is shown only when a thumbnail is given. The listener's d method hides both
        // the spinner and the thumbnail 300 ms after it runs.
        Glide.with(this).load(thumbPath).into(thumbView);
        loadingView.setVisibility(View.VISIBLE);
      }
    }
    initViews();

    if (!hasPackedId()) {
      boolean isShowDown = getIntent().getBooleanExtra(SHOW_DOWN_BTN_KEY, false);
      if (isShowDown && !StringUtils2.isEmpty(netUrl)) {
        downloadButton.setVisibility(View.VISIBLE);
        // One save per screen: the button hides itself after the tap. MediaSaver receives the
        // network URL rather than the local path.
        downloadButton.setOnClickListener(v -> {
          new MediaSaver(context)
              .saveVideoFromUrl(netUrl);
          downloadButton.setVisibility(View.INVISIBLE);
        });
      }
    }
  }

  private void initViews() {
    videoView = findViewById(R.id.x_video);
    playButton = findViewById(R.id.iv_start);
    controlLayout = findViewById(R.id.rl_control);
    totalTimeText = findViewById(R.id.total);
    currentTimeText = findViewById(R.id.current);
    progressBar = findViewById(R.id.bottom_seek_progress);
    videoView.a(videoListener);
    progressBar.setOnSeekBarChangeListener(seekBarListener);
    videoView.setOnClickListener(this);
    playButton.setOnClickListener(this);
    findViewById(R.id.back_tiny).setOnClickListener(this);
    controlLayout.setVisibility(View.INVISIBLE);
    downloadButton = (ImageView) findViewById(R.id.iv_download);
    videoView.b = false;

    // With a thumbnail, the path is first passed through the object from MyApplication.getProxy
    // and its result is handed to videoView. Without a thumbnail, the raw path is used.
    if (!TextUtils.isEmpty(thumbPath)) {
      i proxy = MyApplication.getProxy(this);
      String proxyUrl = proxy.a(videoPath);
      videoView.a(proxyUrl);
    } else {
      videoView.a(videoPath);
    }
    // Packed-id videos get no play button and a disabled seek bar, so the user cannot pause or
    // move them.
    if (hasPackedId()) {
      playButton.setVisibility(View.INVISIBLE);
      progressBar.setEnabled(false);
    }
  }

  private boolean hasPackedId() {
    return !StringUtils2.isEmpty(packedId);
  }

  Handler uiHandler = new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(Message msg) {
      // Message 1 comes from ProgressUpdateTask and message 2 from HideControlsTask. For
      // currentPosition 4500 and duration 9000, the text becomes 00:04 and the bar 50; the text
      // shows whole seconds after a fixed 00 minute part.
      if (msg.what == 1) {
        currentTimeText.setText("00:" + String.format("%02d", currentPosition / 1000));
        int position = (int) ((float) currentPosition / (float) duration * 100);
        progressBar.setProgress(position);
      } else if (msg.what == 2) {
        controlLayout.setVisibility(View.INVISIBLE);
      }
      return false;
    }
  });

  public class ProgressUpdateTask extends TimerTask {

    @Override
    public void run() {
      currentPosition += PROGRESS_PERIOD_MS;
      uiHandler.sendEmptyMessage(1);
    }
  }

  public class HideControlsTask extends TimerTask {

    @Override
    public void run() {
      uiHandler.sendEmptyMessage(2);
    }
  }

  SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
      // Both timers stop while the user drags, so the counter does not move the thumb and the
      // controls stay up.
      cancelHideControlsTimer();
      cancelProgressTimer();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
      // The bar runs from 0 to 100, so progress 25 on an 8000 ms video gives currentPosition 2000
      // and the text 00:02.
      currentPosition = (long) (((double) seekBar.getProgress() / 100) * (double) duration);
      videoView.c((int) currentPosition);
      currentTimeText.setText("00:" + String.format("%02d", currentPosition / 1000));
      // The timers restart only when videoView.f is true. Otherwise the controls stay visible with
      // the counter stopped.
      if (videoView.f()) {
        scheduleHideControls();
        scheduleProgressUpdates();
      }
    }
  };

  public void cancelHideControlsTimer() {
    if (hideControlsTimer != null) {
      hideControlsTimer.cancel();
      hideControlsTimer = null;
    }
    if (hideControlsTask != null) {
      hideControlsTask.cancel();
      hideControlsTask = null;
    }
  }

  public void cancelProgressTimer() {
    if (progressTimer != null) {
      progressTimer.cancel();
      progressTimer = null;
    }
    if (progressTask != null) {
      progressTask.cancel();
      progressTask = null;
    }
  }

  public void stopAndFinish() {
    fm.jiecao.jcvideoplayer_lib.i.d().c();
    cancelProgressTimer();
    cancelHideControlsTimer();
    // The event carries the action "delete" and the packed id to subscribers of the default
    // EventBus. It is posted on every exit path that goes through this method.
    if (!TextUtils.isEmpty(packedId)) {
      EventBus.getDefault().post(new ChatHolderEvent("delete", packedId));
    }
    finish();
  }

  h videoListener = new h() {
    @Override
    public void a() {

    }

    @Override
    public void c() {
      // Resets the counter to 0, stops both timers and shows the controls and thumbnail again. For
      // a packed-id video it closes the screen at once.
      currentPosition = 0;
      playButton.setImageResource(R.drawable.jc_click_play_selector);
      cancelHideControlsTimer();
      cancelProgressTimer();
      controlLayout.setVisibility(View.VISIBLE);
      thumbView.setVisibility(View.VISIBLE);
      if (hasPackedId()) {
        stopAndFinish();
      }
    }

    @Override
    public void d() {
      // duration is read before the timers start because the handler divides currentPosition by
      // it. The counter resumes from whatever currentPosition already holds.
      duration = videoView.getDuration();
      scheduleProgressUpdates();
      scheduleHideControls();
      totalTimeText.setText("00:" + String.format("%02d", duration / 1000));
      if (!TextUtils.isEmpty(thumbPath)) {
        // With a thumbnail, the thumbnail, spinner and pause icon all change together 300 ms
        // later. Without a thumbnail, only the icon changes, and it changes at once.
        thumbView.postDelayed(new Runnable() {
          @Override
          public void run() {
            thumbView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
            playButton.setImageResource(R.drawable.jc_click_pause_selector);

          }
        }, 300);
      } else {
        playButton.setImageResource(R.drawable.jc_click_pause_selector);

      }
    }

    @Override
    public void onPause() {
      playButton.setImageResource(R.drawable.jc_click_play_selector);
      cancelHideControlsTimer();
      cancelProgressTimer();
      controlLayout.setVisibility(View.VISIBLE);

    }

    @Override
    public void e() {

    }
  };

  public void scheduleHideControls() {
    // Any pending hide is cancelled first, so at most one is scheduled at a time. A new Timer is
    // created each time because a cancelled Timer cannot schedule again.
    cancelHideControlsTimer();
    controlLayout.setVisibility(View.VISIBLE);
    hideControlsTimer = new Timer();
    hideControlsTask = new HideControlsTask();
    hideControlsTimer.schedule(hideControlsTask, 2500);
  }

  public void scheduleProgressUpdates() {
    cancelProgressTimer();
    progressTimer = new Timer();
    progressTask = new ProgressUpdateTask();
    // The first tick runs at once and then every 20 ms, each adding 20 to currentPosition.
    progressTimer.schedule(progressTask, 0, PROGRESS_PERIOD_MS);
  }

  @Override
  public void onBackPressed() {
    stopAndFinish();
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.iv_start) {
      if (videoView.f()) {
        videoView.h();
      } else {
        if (videoView.a != 7) {
          videoView.a(videoPath); //重新播放
        }
      }
    } else if (v.getId() == R.id.back_tiny) {
      stopAndFinish();
    } else {
      // Reached for taps on videoView, the only other view registered with this listener. The tap
      // toggles the controls, and showing them restarts the 2.5-second hide timer.
      if (controlLayout.getVisibility() == View.VISIBLE) {
        controlLayout.setVisibility(View.INVISIBLE);
        cancelHideControlsTimer();
      } else {
        scheduleHideControls();
      }
    }
  }

  @Override
  protected boolean onHomeAsUp() {
    stopAndFinish();
    return true;
  }
}

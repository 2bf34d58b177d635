/*
 * Lists the device's external-storage videos in a three-column grid and sends the chosen one on.
 * onCreate sets up the title bar and then calls loadVideos. That method queries MediaStore on the
 * calling thread, reads every row into videos on a background task, and builds the adapter on the
 * UI thread. confirmSelection takes the adapter's selected position. Callers that asked for a
 * result get the path back. Otherwise the clip's duration and file size decide between cropping
 * and going straight to playback with a draft bean.
 */
package com.quadavia.im.ui.me.photo;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galtalin.lky.galtalin.record.VideoCropActivity;
import com.galtalin.lky.galtalin.record.VideoPlayActivity;
import com.galtalin.lky.galtalin.record.bean.TidalPatRecordDraftBean;
import com.galtalin.lky.galtalin.record.helper.RecordTimeType;
import com.quadavia.im.R;
import com.quadavia.im.adapter.VideoSelectAdapter;
import com.quadavia.im.bean.me.VideoInfoBean;
import com.quadavia.im.ui.base.BaseActivity;
import com.quadavia.im.util.StringUtils2;
import com.quadavia.im.util.log.AppLog;
import com.quadavia.im.util.TaskRunner;
import com.quadavia.im.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoSelectActivity extends BaseActivity {

    /**
     * Boolean extra (a chat sets it): the chosen video goes back as the result, its path under
     * EXTRA_VIDEO_PATH, instead of on to the album's upload.
     */
    public static final String EXTRA_FOR_RESULT = "forResult";
    /**
     * Result extra key that holds the chosen video's file path.
     */
    public static final String EXTRA_VIDEO_PATH = "video_file_path";

    private RecyclerView recyclerView;
    /**
     * confirmSelection indexes this list with the adapter's selected position, because the adapter
     * is built from this same list.
     */
    private List<VideoInfoBean> videos;
    private VideoSelectAdapter adapter;

    private void loadVideos() {
        // Queries all columns with no filter or sort order; the cursor is handed to the background
        // task, which reads and closes it.
        Cursor mediaCursor =getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null);

        // Errors from the background work are only logged, so a failed read leaves the grid
        // without an adapter.
        TaskRunner.runAsync(this, e -> {
            AppLog.debugWithTag(VideoSelectActivity.class.getSimpleName(), e.getMessage());
        }, task -> {
            readVideos(mediaCursor);
            // Runs on the UI thread only after readVideos has filled videos.
            task.runOnUi(self -> {


                GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
                recyclerView.setLayoutManager(gridLayoutManager);

                adapter = new VideoSelectAdapter(context, videos);
                recyclerView.setAdapter(adapter);

                // The empty-state view shows when StringUtils2.isEmpty reports the list empty.
                findViewById(R.id.fl_empty).setVisibility(StringUtils2.isEmpty(videos) ? View.VISIBLE : View.GONE);
            });
        });
    }

    private void setupViews() {
        getSupportActionBar().hide();
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title_center)).setText("视频选取");

        TextView tvMenuRight = findViewById(R.id.tv_menu_right);
        tvMenuRight.setText("确定");
        tvMenuRight.setOnClickListener(v -> confirmSelection());


    }

    private void confirmSelection() {
        // Before loading finishes the adapter is null, and this counts the same as no selection.
        int position = adapter == null ? -1 : adapter.getSelectedPosition();
        if (position == -1) {

            ToastUtils.show(context, "请选择视频");
        } else {

            String videopath = videos.get(position).getPath();
            // Callers that asked for a result get the path back with no duration or size checks.
            if (getIntent().getBooleanExtra(EXTRA_FOR_RESULT, false)) {
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_VIDEO_PATH, videopath));
                finish();
                return;
            }
            // Durations are in milliseconds. A 4,000 ms clip is rejected and the screen stays
            // open. A 20,000 ms clip goes to cropping.
            if(videos.get(position).getDuration()<5 * 1000){
                ToastUtils.show(context, "视频长度小于5秒，请选择其他视频");
                return;
            } else if (videos.get(position).getDuration() > 15 * 1000) {
                ToastUtils.show(context, "视频超过15秒，请裁剪");

                Intent intent = new Intent(this, VideoCropActivity.class);
                intent.putExtra("mCurrentVideoPath", videopath);
                startActivity(intent);
            } else {
                // Reached for 5,000 to 15,000 ms inclusive. A size above 6 from getFileSizeMb
                // still sends the clip to cropping.
                if (VideoEditActivity.getFileSizeMb(videopath) > 6) {

                    ToastUtils.show(context, "视频体积过大，请裁剪");
                    Intent intent = new Intent(this, VideoCropActivity.class);
                    intent.putExtra("mCurrentVideoPath", videopath);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(context, VideoPlayActivity.class);
                    intent.putExtra("isFromCrop", false);
                    // The draft holds the file both as its video path and as the only entry in its
                    // path list, marked as a local 15-second recording.
                    TidalPatRecordDraftBean recordDraftBean = new TidalPatRecordDraftBean();
                    recordDraftBean.setVideoPath(videopath);
                    ArrayList<String> cutPathList = recordDraftBean.getVideoPathList();
                    cutPathList.add(videopath);
                    recordDraftBean.setDuration((int)videos.get(position).getDuration());
                    recordDraftBean.setRecordTimeType(RecordTimeType.RECORD_TIME_15);
                    recordDraftBean.setVideoPathList(cutPathList);
                    // The music id picks the mix: with id 0 the video plays at 50 and the music at
                    // 0, otherwise the other way round.
                    recordDraftBean.setVideoVolume(recordDraftBean.getMusicId() == 0 ? 50f : 0f);
                    recordDraftBean.setMusicVolume(recordDraftBean.getMusicId() == 0 ? 0f : 50f);
                    recordDraftBean.setLocalVideo(true);
                    intent.putExtra("mTidalPatRecordDraftBean", recordDraftBean);

                    startActivity(intent);

                }
            }
            // Closes after launching crop or playback; the too-short branch returned earlier, so
            // the screen stays open for another choice.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_me_video_select);
        setupViews();

        recyclerView = (RecyclerView) findViewById(R.id.rv_selector_video);
        // recyclerView must be assigned before loadVideos, because the UI callback sets its layout
        // manager and adapter.
        loadVideos();



    }

    /**
     * Replaces videos with a new list and reads rows from first to last. getColumnIndexOrThrow
     * throws IllegalArgumentException if a column is absent.
     */
    private void readVideos(Cursor cursor){
        //使用moveToNext函数遍历结果
        videos=new ArrayList<>();
        while (cursor.moveToNext()){
            int idColummIndex=cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
            int titleColumnIndex=cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE);
            int albumColumnIndex=cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM);
            int artistColumnIndex=cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST);
            int displayNameColumnIndex=cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
            int mimeTypeColumnIndex=cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE);
            int pathColumnIndex=cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            int durationColumnIndex=cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
            int sizeColumnIndex=cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);

            //获取数据
            int iD=cursor.getInt(idColummIndex);
            String path=cursor.getString(pathColumnIndex);
            String title=cursor.getString(titleColumnIndex);
            String album=cursor.getString(albumColumnIndex);
            String artist=cursor.getString(artistColumnIndex);
            String mimeType=cursor.getString(mimeTypeColumnIndex);
            String displayName=cursor.getString(displayNameColumnIndex);
            long size=cursor.getLong(sizeColumnIndex);
            // Read as an int and widened, in milliseconds as MediaStore stores it.
            long duration=cursor.getInt(durationColumnIndex);
            VideoInfoBean videoInfoBean=new VideoInfoBean(iD,title,album,artist,displayName,mimeType,path,size,duration);
            videos.add(videoInfoBean);
        }
        cursor.close();
    }
}

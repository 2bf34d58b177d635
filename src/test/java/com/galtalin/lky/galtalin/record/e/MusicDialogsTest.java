package com.galtalin.lky.galtalin.record.e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galtalin.lky.galtalin.R;
import com.galtalin.lky.galtalin.record.bean.MusicBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/**
 * J109: the music sheet lists the device's tracks over 800 KB, "artist-title" names split, and
 * hands the picked one (with its media store id) to its listener. The recorder's own use of the
 * sheet is in RecordVideoTest; here it opens on a plain screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicDialogsTest {

    /** The device's media store: keeps the audio rows inserted into it. */
    public static class MediaStoreStandIn extends ContentProvider {
        private static final String[] COLUMNS = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE};
        private final MatrixCursor rows = new MatrixCursor(COLUMNS);

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            Object[] row = new Object[COLUMNS.length];
            for (int i = 0; i < row.length; i++) {
                row[i] = values.get(COLUMNS[i]);
            }
            row[0] = rows.getCount() + 1;
            rows.addRow(row);
            return Uri.withAppendedPath(uri, String.valueOf(rows.getCount()));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor copy = new MatrixCursor(COLUMNS);
            for (rows.moveToFirst(); !rows.isAfterLast(); rows.moveToNext()) {
                Object[] row = new Object[COLUMNS.length];
                for (int i = 0; i < row.length; i++) {
                    row[i] = rows.getType(i) == Cursor.FIELD_TYPE_STRING ? rows.getString(i) : rows.getLong(i);
                }
                copy.addRow(row);
            }
            return copy;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void addTrack(Activity host, String fileName, String artist, long size, int durationMs) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.DATA, "/sdcard/Music/" + fileName);
        values.put(MediaStore.Audio.Media.DURATION, durationMs);
        values.put(MediaStore.Audio.Media.SIZE, size);
        host.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void onlyTracksOver800KbAreListedAndThePickedOneIsHandedOver() {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        addTrack(host, "周杰伦 - 晴天.mp3", "<unknown>", 4_200_000, 269_000);
        addTrack(host, "Ding.ogg", "Android", 52_000, 1_200);
        addTrack(host, "Exactly.mp3", "Nobody", 800_000, 30_000);
        addTrack(host, "Morning.mp3", "Lin", 900_000, 65_000);

        AtomicReference<MusicBean> picked = new AtomicReference<>();
        BottomSheetDialog sheet = MusicDialogs.createMusicDialog(host, picked::set);
        sheet.show();
        ListView list = (ListView) sheet.findViewById(R.id.listView);
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        View first = adapter.getView(0, null, list);
        assertEquals("1.", text(first, R.id.tv_no));
        assertEquals("晴天", text(first, R.id.tv_name));
        assertEquals("周杰伦", text(first, R.id.tv_artist));
        assertEquals("4:29", text(first, R.id.tv_duration));
        View second = adapter.getView(1, null, list);
        assertEquals("Morning", text(second, R.id.tv_name));
        assertEquals("Lin", text(second, R.id.tv_artist));
        assertEquals("1:05", text(second, R.id.tv_duration));
        assertEquals(View.GONE, second.findViewById(R.id.iv_check).getVisibility());

        second.performClick();
        assertEquals("Morning", picked.get().getName());
        assertEquals(4, picked.get().getMusicId());
        assertEquals("/sdcard/Music/Morning.mp3", picked.get().getLyricPath());
        assertEquals(View.VISIBLE, adapter.getView(1, null, list).findViewById(R.id.iv_check).getVisibility());
        assertTrue(sheet.isShowing());
    }
}

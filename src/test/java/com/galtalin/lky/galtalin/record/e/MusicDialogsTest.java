package com.galtalin.lky.galtalin.record.e;

import static com.quadavia.im.ui.me.MeSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galtalin.lky.galtalin.R;
import com.galtalin.lky.galtalin.record.bean.MusicBean;
import com.quadavia.im.MediaStoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The music sheet lists the device's tracks over 800 KB, "artist-title" names split, and
 * hands the picked one (with its media store id) to its listener. The recorder's own use of the
 * sheet is in RecordVideoTest; here it opens on a plain screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicDialogsTest {

    /**
     * The _ID is left out, so MediaStoreStandIn numbers these rows 1 to 4 in insertion order.
     */
    private static void addTrack(Activity host, String fileName, String artist, long size, int durationMs) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.DATA, "/sdcard/Music/" + fileName);
        values.put(MediaStore.Audio.Media.DURATION, durationMs);
        values.put(MediaStore.Audio.Media.SIZE, size);
        host.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Test
    public void onlyTracksOver800KbAreListedAndThePickedOneIsHandedOver() {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        addTrack(host, "周杰伦 - 晴天.mp3", "<unknown>", 4_200_000, 269_000);
        addTrack(host, "Ding.ogg", "Android", 52_000, 1_200);
        // At exactly 800_000 bytes this track is left out, like the 52_000-byte one, so the size
        // limit is strict: only the 4_200_000 and 900_000 tracks are listed.
        addTrack(host, "Exactly.mp3", "Nobody", 800_000, 30_000);
        addTrack(host, "Morning.mp3", "Lin", 900_000, 65_000);

        AtomicReference<MusicBean> picked = new AtomicReference<>();
        BottomSheetDialog sheet = MusicDialogs.createMusicDialog(host, picked::set);
        sheet.show();
        ListView list = (ListView) sheet.findViewById(R.id.listView);
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        View first = adapter.getView(0, null, list);
        // Rows are numbered from 1, followed by a dot.
        assertEquals("1.", text(first, R.id.tv_no));
        assertEquals("晴天", text(first, R.id.tv_name));
        assertEquals("周杰伦", text(first, R.id.tv_artist));
        // 269_000 ms is 269 s, shown as 4:29. For the second row, 65_000 ms is shown as 1:05, with
        // the seconds padded to two digits.
        assertEquals("4:29", text(first, R.id.tv_duration));
        View second = adapter.getView(1, null, list);
        assertEquals("Morning", text(second, R.id.tv_name));
        assertEquals("Lin", text(second, R.id.tv_artist));
        assertEquals("1:05", text(second, R.id.tv_duration));
        // No row shows its check mark before a pick.
        assertEquals(View.GONE, second.findViewById(R.id.iv_check).getVisibility());

        second.performClick();
        assertEquals("Morning", picked.get().getName());
        assertEquals(4, picked.get().getMusicId());
        assertEquals("/sdcard/Music/Morning.mp3", picked.get().getLyricPath());
        // A new view built for row 1 shows the check, so the adapter keeps the pick; picking does
        // not close the sheet.
        assertEquals(View.VISIBLE, adapter.getView(1, null, list).findViewById(R.id.iv_check).getVisibility());
        assertTrue(sheet.isShowing());
    }
}

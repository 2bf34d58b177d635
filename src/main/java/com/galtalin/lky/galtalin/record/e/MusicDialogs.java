/*
 * Builds a bottom sheet that lists the device's music, using MusicLoader for the data and
 * MusicAdapter for the rows. Returns null when no music is found, so callers must check before
 * showing the sheet.
 */
package com.galtalin.lky.galtalin.record.e;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.widget.ListView;

import com.galtalin.lky.galtalin.R;
import com.galtalin.lky.galtalin.record.bean.MusicBean;

import java.util.List;

public class MusicDialogs {

    public static BottomSheetDialog createMusicDialog(Context context, MusicAdapter.OnMusicSelectListener listener) {

        // Each call rescans the media store and replaces MusicLoader's static list.
        List<MusicBean> musicList = MusicLoader.loadMusic(context);
        if (musicList == null || musicList.size() == 0)
            return null;

        BottomSheetDialog dialog = new BottomSheetDialog(context);
        View parentView = View.inflate(context, R.layout.activity_music_select, null);
        ListView listView = (ListView) parentView.findViewById(R.id.listView);

        MusicAdapter adapter = new MusicAdapter(context, R.layout.item_music, musicList);
        listView.setAdapter(adapter);
        // The adapter forwards the tapped row's bean to this listener.
        adapter.setListener(listener);

        dialog.setContentView(parentView);
        return dialog;

    }

}

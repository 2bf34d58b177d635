/*
 * Reads audio entries from the media store and keeps those larger than 800000 bytes. It turns each
 * kept entry into a MusicBean, taking the artist and title from the display name when that name
 * contains a dash. It also formats millisecond durations as minutes and seconds. Both static
 * fields are rewritten on every load.
 */
package com.galtalin.lky.galtalin.record.e;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.galtalin.lky.galtalin.record.bean.MusicBean;

import java.util.ArrayList;
import java.util.List;

public class MusicLoader {

    /**
     * A new bean is assigned for every cursor row, including rows that are filtered out. After a
     * load it therefore refers to the last row read, which may not be in the list.
     */
    public static MusicBean currentMusic;
    /**
     * Replaced with a new list on each load, so a list obtained earlier keeps its old contents.
     */
    public static List<MusicBean> musicList;

    public static List<MusicBean> loadMusic(Context context){

        musicList = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();

        //get all audio, sorted by is_music
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Media.IS_MUSIC);
        // If the query returns null, an empty list is returned.
        if (cursor != null) {
            while (cursor.moveToNext()) {

                currentMusic = new MusicBean();

                String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));

                if (size > 800000L) {//filter
                    // "Artist - Title.mp3" gives album "Artist" and name "Title.mp3". Only the
                    // first two pieces are used.
                    if (name.contains("-")) {

                        String[] strings = name.split("-");
                        album = strings[0].trim();
                        name = strings[1].trim();

                    }

                    // lastIndexOf strips only the final extension, so "a.b.mp3" becomes "a.b".
                    if (name.contains(".")) {

                        String name1 = name.substring(0,name.lastIndexOf("."));
                        currentMusic.setName(name1);

                    } else {

                        currentMusic.setName(name);

                    }

                    currentMusic.setMusicId(cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID)));
                    currentMusic.setAlbum(album);
                    currentMusic.setLyricPath(path);
                    // The same file path is stored as both the lyric path and the lyrics.
                    currentMusic.setLyrics(path);
                    currentMusic.setDurationMs(duration);

                    musicList.add(currentMusic);

                }

            }
            cursor.close();
        }

        return musicList;

    }

    /**
     * Drops partial seconds and pads only the seconds to two digits. For example, 65432 ms becomes
     * 65 s, shown as "1:05", and 3723000 ms shows as "62:03".
     */
    public static String formatDuration(int duration) {

        String minute;
        String second;
        int s = duration / 1000;
        if (s % 60 < 10) {
            second = "0" + s % 60;
        } else {
            second = s % 60 + "";
        }
        minute = s / 60 + "";

        String result;
        result = minute + ":" + second;
        return result;

    }

}

/*
 * Builds and caches a two-level tree of Division entries from the myArea.json asset. getAreas
 * reads the asset text through readAreaJson, parses the top-level array and hands each element to
 * parseArea. parseArea fills one top-level Division and its direct children, and links each child
 * back through parent. The static areas field holds the result and is returned on every later call
 * in the process.
 */
package com.quadavia.im.view.pickView;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaTreeLoader {
    /**
     * Stays null until the first getAreas call. After that it holds whatever entries were added,
     * even if parsing stopped part way.
     */
    private static List<Division> areas;

    /**
     * Only two levels are read: a child's own children array is never looked at. A JSONException
     * is printed and the partly filled Division is returned, so fields after the failing key keep
     * their defaults (0 or null).
     */
    private static Division parseArea(JSONObject jsonObject) {
        Division division = new Division();
        try {
            division.id = jsonObject.getInt("id");
            division.name = jsonObject.getString("n");
            division.parentId = jsonObject.getInt("pid");
            division.children = new ArrayList<>();
            JSONArray array = jsonObject.getJSONArray("children");
            // more than one child gets a leading "unlimited" entry with id -1
            if (array.length() > 1) {
                Division division1 = new Division();
                division1.id = -1;
                division1.name = "不限";
                division1.parentId = division.id;
                // The synthetic entry is linked to its parent like the real children, so walking
                // up from a selected -1 entry still reaches the top-level area.
                division1.parent= division;
                division.children.add(division1);
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Division area = new Division();
                area.id = object.getInt("id");
                area.name = object.getString("n");
                area.parentId = object.getInt("pid");
                area.parent = division;
                division.children.add(area);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return division;
    }

    private static String readAreaJson(Context context) {
        try {
            InputStream is = context.getAssets().open("myArea.json");
            // The buffer is sized from available(), and the String is built from the len bytes
            // actually read, decoded with the platform default charset.
            byte[] buf = new byte[is.available()];
            int len = is.read(buf);
            is.close();
            return new String(buf, 0, len);
        } catch (IOException e) {
            e.printStackTrace();
            // An unreadable asset yields empty JSON array text, so getAreas returns an empty list
            // instead of failing.
            return "[]";
        }
    }

    public static List<Division> getAreas(Context context) {
        if (areas != null) {
            return areas;
        }

        // The field is assigned before parsing starts; 4000 is only the initial capacity.
        areas = new ArrayList<>(4000);
        try {
            JSONArray divisions = new JSONArray(readAreaJson(context));
            for (int i = 0; i < divisions.length(); i++) {
                JSONObject object = divisions.getJSONObject(i);
                Division division = parseArea(object);
                areas.add(division);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return areas;
    }

}

/*
 * Builds and caches a province-rooted tree of Division entries from the pickview_area.json asset,
 * a flat array in which each entry names its parent by id. getProvinces parses each entry with
 * parseDivision, keeps level 1 entries as the roots and indexes every entry by id in a
 * SparseArray. A second pass links each entry whose parent is not 0 to that parent and appends it
 * to the parent's children. The static provinces field returns the same list on later calls.
 */
package com.quadavia.im.view.pickView;

import android.content.Context;
import android.util.SparseArray;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import top.defaults.view.c_2;

public class ProvinceLoader {
    private static List<Division> provinces;

    private static Division parseDivision(JSONObject jsonObject) {
        Division division = new Division();
        try {
            division.id = jsonObject.getInt("id");
            division.name = jsonObject.getString("name");
            // Unlike the other loaders' entries, these carry a level, which getProvinces uses to
            // pick the roots.
            division.level = jsonObject.getInt("lvl");
            division.parentId = jsonObject.getInt("parent");
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return division;
    }

    private static String readAreaJson(Context context) {
        try {
            InputStream is = context.getAssets().open("pickview_area.json");
            byte[] buf = new byte[is.available()];
            int len = is.read(buf);
            is.close();
            return new String(buf, 0, len);
        } catch (IOException e) {
            e.printStackTrace();
            return "[]";
        }
    }

    public static List<Division> getProvinces(Context context) {
        if (provinces != null) {
            return provinces;
        }

        provinces = new ArrayList<>(4000);
        // Keyed by id, so a later entry with a repeated id replaces the earlier one in the index,
        // while the earlier one may already sit in provinces.
        SparseArray<Division> parents = new SparseArray<>(4000);
        try {
            JSONArray areas = new JSONArray(readAreaJson(context));
            for (int i = 0; i < areas.length(); i++) {
                JSONObject object = areas.getJSONObject(i);
                Division division = parseDivision(object);

                if (division.level == 1) {
                    provinces.add(division);
                }
                parents.put(division.id, division);
            }

            // link every non-root entry to its parent
            for (int i = 0; i < parents.size(); i++) {
                Division division = parents.valueAt(i);
                if (division.parentId == 0) {
                    continue;
                }

                // Every non-zero parentId must match an id in the file. Children lists are created
                // only when the first child arrives, so leaves keep children null.
                division.parent = parents.get(division.parentId);
                if (division.parent.children == null) {
                    division.parent.children = new ArrayList<c_2>(40);
                }
                division.parent.children.add(division);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return provinces;
    }

}

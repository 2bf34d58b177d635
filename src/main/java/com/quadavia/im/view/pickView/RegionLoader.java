/*
 * Builds and caches the two-level area tree from myArea.json, and turns a parent and child id pair
 * into a display name. getAreas parses the asset once through readAreaJson and parseArea and keeps
 * the list in the static areas field, separate from AreaTreeLoader's cache of the same asset.
 * getRegionName finds the parent with findById, copies its children into a Division list and finds
 * the child the same way. No synthetic -1 entries are added here, so only ids from the file can be
 * found.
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

public class RegionLoader {
    private static List<Division> areas;

    /**
     * Reads only the top entry and its direct children. A JSONException leaves the Division
     * holding whatever was filled before it.
     */
    private static Division parseArea(JSONObject jsonObject) {
        Division division = new Division();
        try {
            division.id = jsonObject.getInt("id");
            division.name = jsonObject.getString("n");
            division.parentId = jsonObject.getInt("pid");
            division.children = new ArrayList<>();
            JSONArray array = jsonObject.getJSONArray("children");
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
            byte[] buf = new byte[is.available()];
            int len = is.read(buf);
            is.close();
            return new String(buf, 0, len);
        } catch (IOException e) {
            e.printStackTrace();
            return "[]";
        }
    }

    public static List<Division> getAreas(Context context) {
        if (areas != null) {
            return areas;
        }

        // Set before parsing, so later calls return this list as it stands even after a parse
        // error.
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

    public static String getRegionName(Context context, int pId, int cId) {
        String provinceName,cityName;
         // If either id is 0, the fixed message is returned without loading the asset.
         if(pId==0||cId==0){
             return "数据异常";
         }
        List<Division> fatherList = getAreas(context);
        Division division = findById(fatherList, pId);
        if (division != null) {
            List<Division> childList = new ArrayList<>();
            // The copy is needed because getChildren is typed List<c_2> while findById takes
            // Division. The cast holds since parseArea adds only Division children.
            for(int i=0;i<division.getChildren().size();i++){
                childList.add((Division) division.getChildren().get(i));
            }
            Division chfuilf = findById(childList, cId);
            if (chfuilf != null) {
                provinceName = division.getName();
                cityName = chfuilf.getName();
            } else {
                provinceName = division.getName();
                // An unknown child id falls back to the id as text; for example, parent name A
                // with cId 5 gives "A-5".
                cityName = cId+"";
            }

        } else {
            provinceName = pId+"";
            cityName = cId+"";
        }
        // Equal names collapse to one: parent and child both named A give "A", otherwise the
        // result is "A-B". With neither found, pId 3 and cId 3 give "3".
        if(provinceName.equals(cityName)){
            return provinceName;
        }else {
            return provinceName + "-" + cityName;
        }
    }

    /**
     * Linear scan returning the first entry with the id. A null list, an empty list or no match
     * each give null.
     */
    public static Division findById(List<Division> lists, int id) {
        if(lists == null){
            return null;
        }
        if(lists.size() == 0){
            return null;
        }
        for (int i = 0; i < lists.size(); i++) {
            Division cantent = lists.get(i);
            if (cantent.getId() == id) {
                return cantent;
            }
        }
        return null;
    }
}

package com.quadavia.im.data.dict;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.SelectArg;
import com.quadavia.im.AppSession;
import com.quadavia.im.MyApplication;
import com.quadavia.im.bean.me.DictItem;
import com.quadavia.im.db.DatabaseHelper;
import com.quadavia.im.ui.base.AppContext;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import network.http.okhttp.client.HttpClient;
import network.http.okhttp.client.callback.JsonCallback;
import network.http.okhttp.client.result.ApiResponse;
import okhttp3.Call;

/**
 * The server's dictionary (id -> label), kept in table "dict" so that later runs read it without
 * the network. load() downloads it after login.
 * <p>
 * A dictionary is a category item whose id the callers pass (for example "195" education,
 * "187" monthly salary, "6" hobbies); its items are the rows whose parent_id is that id, in the
 * order the server sent them. Item ids are unique over all categories, so a label is found by
 * its id alone.
 */
public class DictManager {
    private static DictManager instance;

    public interface LoadCallback {
        void onSuccess();

        void onFailure(String message);
    }

    private DictManager() {
    }

    public static synchronized DictManager getInstance() {
        if (instance == null) {
            instance = new DictManager();
        }
        return instance;
    }

    private Dao<DictItem, Integer> dao() throws SQLException {
        return DatabaseHelper.getInstance(MyApplication.getInstance()).getDao(DictItem.class);
    }

    /**
     * Downloads every category from dictUrl and replaces the stored dictionary with it. The
     * answer's data maps each category code (e.g. "EducationBackground") to its items; an item
     * sent without parent_id is stored under that code. On failure the stored dictionary stays.
     */
    public void load(final LoadCallback callback) {
        AppSession config = AppContext.getConfig();
        Map<String, String> params = new HashMap<>();
        params.put("access_token", config.accessToken);
        HttpClient.get()
                .url(config.dictUrl)
                .params(params)
                .build()
                .execute(new JsonCallback<JSONObject>(JSONObject.class) {
                    @Override
                    public void onResponse(ApiResponse<JSONObject> response) {
                        if (response.getResultCode() != 1 || response.getData() == null) {
                            callback.onFailure(response.getResultMsg());
                            return;
                        }
                        try {
                            save(response.getData());
                        } catch (SQLException e) {
                            e.printStackTrace();
                            callback.onFailure(e.getMessage());
                            return;
                        }
                        callback.onSuccess();
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        callback.onFailure(e.getMessage());
                    }
                });
    }

    private void save(JSONObject data) throws SQLException {
        final List<DictItem> items = new ArrayList<>();
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            if (!(entry.getValue() instanceof JSONArray)) {
                continue;
            }
            for (DictItem item : ((JSONArray) entry.getValue()).toJavaList(DictItem.class)) {
                if (item.getParent_id() == null) {
                    item.setParent_id(entry.getKey());
                }
                items.add(item);
            }
        }
        final Dao<DictItem, Integer> dao = dao();
        TransactionManager.callInTransaction(dao.getConnectionSource(), new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                dao.deleteBuilder().delete();
                for (DictItem item : items) {
                    dao.create(item);
                }
                return null;
            }
        });
    }

    /**
     * The items of the dictionary with the given category id, in the server's order; empty when
     * it is not stored.
     */
    public List<DictItem> getDictItems(String parentId) {
        try {
            return dao().queryBuilder().orderBy("_id", true)
                    .where().eq("parent_id", new SelectArg(parentId))
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Same as getDictItems.
     */
    public List<DictItem> getDictList(String parentId) {
        return getDictItems(parentId);
    }

    /**
     * The label of the item with this id, or null when there is none.
     */
    public String getName(String id) {
        try {
            DictItem item = dao().queryBuilder().where().eq("id", new SelectArg(id)).queryForFirst();
            return item == null ? null : item.getName();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The label of the item with this id, or "" when there is none.
     */
    public String getText(String id) {
        String name = getName(id);
        return name == null ? "" : name;
    }

    public String getText(int id) {
        return getText(String.valueOf(id));
    }

    /**
     * The label of a group's category (an item of dictionary 203), or "" when there is none.
     */
    public String getCategoryName(String categoryId) {
        return getText(categoryId);
    }

    public String getCategoryName(int categoryId) {
        return getText(String.valueOf(categoryId));
    }

    /**
     * The comma-joined ids of the dictionary's items from the one with this id to the last, e.g.
     * "4,5,6" for "at least the 4th". An id not in the dictionary is returned alone.
     */
    public String getIdsAtLeast(String parentId, String id) {
        StringBuilder ids = new StringBuilder();
        boolean found = false;
        for (DictItem item : getDictItems(parentId)) {
            if (!found && item.getId() != null && item.getId().equals(id)) {
                found = true;
            }
            if (found) {
                if (ids.length() > 0) {
                    ids.append(',');
                }
                ids.append(item.getId());
            }
        }
        return found ? ids.toString() : id;
    }
}

package com.quadavia.im.util;

import com.alibaba.fastjson.JSONObject;

/**
 * Builds the JSON contents of chat messages.
 */
public class JsonUtil {

    /**
     * The content of a shared-link message (type 82): {"title", "url", "content"}.
     */
    public static String buildShareJson(String title, String url, String content) {
        JSONObject json = new JSONObject();
        json.put("title", title);
        json.put("url", url);
        json.put("content", content);
        return json.toJSONString();
    }
}

/*
 * Checks that fastjson maps the server's JSON keys onto the Gift and MyPhoto beans. Parsing must
 * fill getters whose names differ from the keys, such as nickname into getNickName and oUrl into
 * getOriginalUrl. Serializing a Gift must write the server spelling back out.
 */
package com.quadavia.im.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.quadavia.im.bean.circle.Gift;
import com.quadavia.im.bean.me.MyPhoto;

import org.junit.Test;

public class JsonBeanTest {

    @Test
    public void readsAndWritesTheServerFieldNames() {
        Gift gift = JSON.parseObject("{\"nickname\":\"Ann\",\"price\":5,\"count\":2}", Gift.class);
        assertEquals("Ann", gift.getNickName());
        assertEquals(5, gift.getPrice());
        // The check looks for the lower-case key nickname, so writing the field under the getter's
        // spelling nickName would fail it.
        assertTrue(JSON.toJSONString(gift).contains("\"nickname\":\"Ann\""));

        MyPhoto photo = JSON.parseObject("{\"oUrl\":\"http://h/o.jpg\",\"tUrl\":\"http://h/t.jpg\",\"oFileName\":\"o.jpg\",\"photoId\":\"p1\"}", MyPhoto.class);
        assertEquals("http://h/o.jpg", photo.getOriginalUrl());
        assertEquals("http://h/t.jpg", photo.getThumbUrl());
        assertEquals("o.jpg", photo.getOriginalFileName());
        assertEquals("p1", photo.getPhotoId());
    }
}

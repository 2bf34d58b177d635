/*
 * Wraps a url string in a public final field set at construction.
 */
package com.quadavia.im.bean.event;

public class MessageEventRequert {

    public final String url;

    public MessageEventRequert(String url){
        this.url=url;
    }
}

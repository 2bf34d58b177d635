/*
 * Holds an int number, readable both through the public final field and through getNumber.
 */
package com.quadavia.im.bean.event;

public class MessageEventHongdian {

    public final int number;

    public MessageEventHongdian(int number) {
        this.number = number;
    }

    public int getNumber(){
        return number;
    }
}

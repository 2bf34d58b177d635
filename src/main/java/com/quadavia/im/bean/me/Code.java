package com.quadavia.im.bean.me;

/**
 * The data of a "send SMS code" answer. The code itself goes to the phone; the server may leave
 * every field empty, so only the envelope's resultCode tells whether the SMS was sent.
 */
public class Code {
    /** The code sent, when the server echoes it (test servers); null otherwise. */
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}

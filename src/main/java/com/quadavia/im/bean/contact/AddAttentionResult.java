package com.quadavia.im.bean.contact;

/**
 * The answer of addAttentionUrl (say hello / add a friend). type: 1 and 3 the other side verifies
 * requests first, 2 and 4 added at once (4: already friends), 5 the other side has blacklisted me.
 */
public class AddAttentionResult {

    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}

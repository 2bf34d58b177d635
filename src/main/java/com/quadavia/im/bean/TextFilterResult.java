package com.quadavia.im.bean;

/**
 * The server's verdict on a text (textFilterUrl): whether it passed, and if not, the kind of
 * banned content and the banned words found, comma separated.
 */
public class TextFilterResult {
    private boolean passed;
    private String type;
    private String badwords;

    public boolean isPassed() {
        return passed;
    }

    public void setPassed(boolean passed) {
        this.passed = passed;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBadwords() {
        return badwords;
    }

    public void setBadwords(String badwords) {
        this.badwords = badwords;
    }
}

package com.quadavia.im;

/**
 * Constants shared by the lists.
 */
public class AppConfig {
    /** Rows asked for per page. */
    public static final String PAGE_SIZE = "20";
}

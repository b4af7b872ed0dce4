package com.lantalio.qav.protocol;

/**
 * The id of the page now shown and of the last recorded event.
 */
public class BossID {

    private static volatile String sPageId;

    private static volatile String sRequestId;

    public static void setPageId(String pageId) {
        sPageId = pageId;
    }

    public static String getPageId() {
        return sPageId;
    }

    public static void setRequestId(String requestId) {
        sRequestId = requestId;
    }

    public static String getRequestId() {
        return sRequestId;
    }
}

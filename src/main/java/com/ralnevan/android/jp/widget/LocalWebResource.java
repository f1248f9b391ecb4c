package com.ralnevan.android.jp.widget;

/**
 * Pages built into the SDK, shown without a network connection.
 */
public class LocalWebResource {

    /**
     * The page shown in place of a page that failed to load.
     */
    public static String getErrorHtml() {
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head>"
                + "<body style=\"font-family:sans-serif;text-align:center;padding-top:40px;color:#333\">"
                + "<h3>Network error</h3>"
                + "<p>The page could not be loaded. Please check your connection and try again.</p>"
                + "</body></html>";
    }
}

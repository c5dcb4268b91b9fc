/*
 * Keeps one shared instance for the whole process, created when the class loads. It holds
 * lastGoRoomUserId, which starts at -1, and the current WebViewActivity.
 */
package com.welnotra.app.activity;

public class ActivityManager {
    public static final String LOG_CATEGORY = "ActivityManager";
    private static final ActivityManager activityManager = new ActivityManager();

    public long lastGoRoomUserId = -1; //해당 유저 이동 룸이 있다면 해당 값 세팅

    /**
     * Stays null until some screen calls setWebViewActivity. InappActivity calls methods on it
     * without a null check, so it must be set first.
     */
    private WebViewActivity webViewActivity = null;


    private ActivityManager() {

    }

    public static ActivityManager getInstance() {
        return activityManager;

    }

    public WebViewActivity getWebViewActivity() {
        return webViewActivity;
    }

    public void setWebViewActivity(WebViewActivity webViewActivity) {
        this.webViewActivity = webViewActivity;
    }

}

/*
 * Immutable record of one recommended app: its icon resource id, name, description and market:
 * link string. The adapters read it for display, and the click handlers read it to open the link.
 */
package com.torridex.commonlib.ui;

public class AppWallItem {

    private int mAppIconResId;
    private String mAppName;
    private String mAppDescription;
    private String mAppLinkInGooglePlay;

    public AppWallItem(int appIconResId, String appName, String appDescription, String appLinkInGooglePlay) {
        mAppIconResId = appIconResId;
        mAppName = appName;
        mAppDescription = appDescription;
        mAppLinkInGooglePlay = appLinkInGooglePlay;
    }

    public int getAppIconResId() {
        return mAppIconResId;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getAppDescription() {
        return mAppDescription;
    }

    public String getAppLinkInGooglePlay() {
        return mAppLinkInGooglePlay;
    }    
}

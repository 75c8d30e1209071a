package com.torridex.commonlib.utils;

import android.content.Context;

import java.util.Locale;

/**
 * Small helpers shared by the maker's apps.
 */
public class MhmUtils {

    /**
     * The app's own folder on external storage, ending in "/".
     */
    public static String getDataStorageDir(Context context) {
        // getExternalFilesDir(null) is null when shared storage is not available.
        return context.getExternalFilesDir(null).getAbsolutePath() + "/";
    }

    /**
     * Seconds as "mm:ss", or "h:mm:ss" from one hour on: 65 gives "01:05".
     */
    public static String formatTime2String(int seconds) {
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int secs = seconds % 60;
        // Hours are not zero-padded: 3725 gives "1:02:05".
        if (hours > 0) {
            // Locale.US keeps ASCII digits whatever the device language.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }
}

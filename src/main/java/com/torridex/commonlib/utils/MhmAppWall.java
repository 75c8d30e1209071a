package com.torridex.commonlib.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Asks the package manager whether a recommended app is on the phone.
 */
public class MhmAppWall {

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed;
            // flags 0 ask for no extra details.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

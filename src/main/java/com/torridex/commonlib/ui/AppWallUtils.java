/*
 * Tracks which of twelve related apps are installed and sets the look of an app-wall entry button
 * on the host activity. onActivityCreate refreshes the static install flags, which other screens
 * such as AppWallListActivity read, then styles the button and may animate it. onActivityResume
 * only restyles the button. Two values in a private shared-preferences file choose the red-corner
 * icon and the pulse animation. Both default to true until something writes false.
 */
package com.torridex.commonlib.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;

import com.torridex.commonlib.R;
import com.torridex.commonlib.utils.MhmAppWall;

public class AppWallUtils {
    /**
     * Renaming either key leaves values stored under the old name unread, so both settings fall
     * back to their true defaults.
     */
    public static final String Preference_File_Name = "common_app_wall_preference";
    public static final String Field_Is_Flicker = "Is_Flicker_Update_2";
    public static final String Field_Show_Corner_Icon = "Show_Corner_Icon_Update_2";
    
    //For recommending Audio Recorder
    public static boolean IS_AUDIO_RECORDER_INSTALLED = false;
    
    //For recommending Call Recorder
    public static boolean IS_CALL_RECORDER_INSTALLED = false;
    
    //For recommending Screenshot
    public static boolean IS_SCREENSHOT_INSTALLED = false;
    
    //For recommending Eye Protection
    public static boolean IS_EYE_PROTECTION_INSTALLED = false;
    
  //For recommending Ringtone Maker
    public static boolean IS_RINGTONE_MAKER_INSTALLED = false;
    
  //For recommending QR/Barcode Scanner
    public static boolean IS_QRBARCODE_SCANNER_INSTALLED = false;
    
  //For recommending Photo Editor
    public static boolean IS_PHOTO_EDITOR_INSTALLED = false;
    
  //For recommending Photo Collage
    public static boolean IS_PHOTO_COLLAGE_INSTALLED = false;
    
  //For recommending Voice Changer
    public static boolean IS_VOICE_CHANGER_INSTALLED = false;
    
  //For recommending Fake Call
    public static boolean IS_FAKE_CALL_INSTALLED = false;
    
  //For recommending Photo Frame
    public static boolean IS_PHOTO_FRAME_INSTALLED = false;
    
  //For recommending Effects Video
    public static boolean IS_EFFECTS_VIDEO_INSTALLED = false;
    
    
    
    
    /**
     * Must be called after the activity's content view is set, because it looks up
     * app_wall_icon_btn by id. All twelve flags are cleared first, so an app removed since the
     * last call is no longer marked installed.
     */
    public static void onActivityCreate(Activity activity) {
        IS_AUDIO_RECORDER_INSTALLED = false;
        IS_CALL_RECORDER_INSTALLED = false;
        IS_SCREENSHOT_INSTALLED = false;
        IS_EYE_PROTECTION_INSTALLED = false;
        IS_RINGTONE_MAKER_INSTALLED = false;
        IS_QRBARCODE_SCANNER_INSTALLED = false;
        IS_PHOTO_EDITOR_INSTALLED = false;
        IS_PHOTO_COLLAGE_INSTALLED = false;
        IS_VOICE_CHANGER_INSTALLED = false;
        IS_FAKE_CALL_INSTALLED = false;
        IS_PHOTO_FRAME_INSTALLED = false;
        IS_EFFECTS_VIDEO_INSTALLED = false;
        
        Button btn = (Button) activity.findViewById(R.id.app_wall_icon_btn);
        
        // The flags are static, so every activity in the process sees the latest results of these
        // checks.
        if (MhmAppWall.isAppInstalled(activity.getApplicationContext(), "com.torridex.audiorecorder")) {
            IS_AUDIO_RECORDER_INSTALLED = true;
        }
        if (MhmAppWall.isAppInstalled(activity.getApplicationContext(), "com.torridex.callrecorder")) {
            IS_CALL_RECORDER_INSTALLED = true;
        }
        if (MhmAppWall.isAppInstalled(activity.getApplicationContext(), "com.torridex.screenshot")) {
            IS_SCREENSHOT_INSTALLED = true;
        }
        if (MhmAppWall.isAppInstalled(activity.getApplicationContext(), "com.torridex.eyeprotection")) {
            IS_EYE_PROTECTION_INSTALLED = true;
        }
        if (MhmAppWall.isAppInstalled(activity.getApplicationContext(), "com.torridex.qrbarcodescanner")) {
            IS_QRBARCODE_SCANNER_INSTALLED = true;
        }
        if (MhmAppWall.isAppInstalled(activity.getApplicationContext(), "com.torridex.ringtonemaker")) {
            IS_RINGTONE_MAKER_INSTALLED = true;
        }
        if (MhmAppWall.isAppInstalled(activity.getApplicationContext(), "com.torridex.photoeditor")) {
            IS_PHOTO_EDITOR_INSTALLED = true;
        }
        if (MhmAppWall.isAppInstalled(activity.getApplicationContext(), "com.torridex.photocollage")) {
            IS_PHOTO_COLLAGE_INSTALLED = true;
        }
        if (MhmAppWall.isAppInstalled(activity.getApplicationContext(), "com.torridex.voicechanger")) {
            IS_VOICE_CHANGER_INSTALLED = true;
        }
        if (MhmAppWall.isAppInstalled(activity.getApplicationContext(), "com.torridex.fakecall")) {
            IS_FAKE_CALL_INSTALLED = true;
        }
        if (MhmAppWall.isAppInstalled(activity.getApplicationContext(), "com.torridex.photoframe")) {
            IS_PHOTO_FRAME_INSTALLED = true;
        }
        if (MhmAppWall.isAppInstalled(activity.getApplicationContext(), "com.torridex.effectsvideo")) {
            IS_EFFECTS_VIDEO_INSTALLED = true;
        }
        
        // The red-corner icon shows while the preference is true, which is its default, until
        // something writes false, as AppWallListActivity does.
        if (getShowCornerIcon(activity.getApplicationContext())) {
            btn.setBackgroundResource(R.drawable.common_app_wall_icon_corner_red_sel);
        } else {
            btn.setBackgroundResource(R.drawable.common_app_wall_icon_sel);
        }
        
        if (getIsFlicker(activity.getApplicationContext())) {
            // Scales from 80% to 120% about the view's center. With REVERSE and a repeat count of
            // 10, it runs 11 passes of 400 ms, about 4.4 seconds, alternating between growing and
            // shrinking.
            ScaleAnimation scale = new ScaleAnimation(0.8f, 1.2f, 0.8f, 1.2f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scale.setRepeatMode(Animation.REVERSE);
            scale.setRepeatCount(10);
            scale.setDuration(400);
            btn.setAnimation(scale);
        }
    }

    /**
     * Repeats only the icon choice from onActivityCreate, so a change made on another screen shows
     * on return without rechecking installs or restarting the animation.
     */
    public static void onActivityResume(Activity activity) {
        Button btn = (Button) activity.findViewById(R.id.app_wall_icon_btn);
        if (getShowCornerIcon(activity.getApplicationContext())) {
            btn.setBackgroundResource(R.drawable.common_app_wall_icon_corner_red_sel);
        } else {
            btn.setBackgroundResource(R.drawable.common_app_wall_icon_sel);
        }
    }

    public static void setIsFlicker(Context context, boolean isFlicker) {
        SharedPreferences preferences = context.getSharedPreferences(Preference_File_Name,
                Activity.MODE_PRIVATE);

        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        preferences.edit().putBoolean(Field_Is_Flicker, isFlicker).commit();
    }

    public static boolean getIsFlicker(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(Preference_File_Name,
                Activity.MODE_PRIVATE);

        // Returns true when nothing has been stored yet.
        return preferences.getBoolean(Field_Is_Flicker, true);
    }
    
    /**
     * Same file and write pattern as setIsFlicker, under the corner-icon key.
     */
    public static void setShowCornerIcon(Context context, boolean isShow) {
        SharedPreferences preferences = context.getSharedPreferences(Preference_File_Name,
                Activity.MODE_PRIVATE);

        preferences.edit().putBoolean(Field_Show_Corner_Icon, isShow).commit();
    }

    public static boolean getShowCornerIcon(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(Preference_File_Name,
                Activity.MODE_PRIVATE);

        return preferences.getBoolean(Field_Show_Corner_Icon, true);
    }
}

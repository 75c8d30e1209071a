/*
 * Each setting is stored under one of the string keys declared here. Every setter writes one value
 * with commit(). Every getter reads it back, with a fixed default when nothing is stored. All
 * calls use the inherited Preference_File_Name in private mode, so these values sit beside the
 * parent class's settings.
 */
package com.torridex.ringtonemaker.audiorecorder;

import android.content.Context;

/**
 * The recorder's settings, kept in the same preferences file as the app's, so the rate-prompt
 * flag is one value whichever class is asked.
 */
public class PreferenceUtil extends com.torridex.ringtonemaker.PreferenceUtil {

	public static final String Field_Record_Volume = "Record_Volume";

	public static final String Field_Quality_Selected = "Quality_Selected";

	public static final String Field_Record_Full_Path = "Record_Full_Path";

	/**
	 * The count that gates the rate prompt, kept in the shared preferences file.
	 */
	public static final String Field_Prompt_Rate_Chance_Count = "Prompt_Rate_Chance_Count";

	/**
	 * The middle of the volume seek bar (0 to 8), the level that leaves samples unchanged.
	 */
	public static final int DEFAULT_RECORD_VOLUME = 4;

	public static void setRecordVolume(Context context, int volume){
		// commit() writes to disk before returning. Its boolean result is not used, so a failed
		// write goes unnoticed.
		context.getSharedPreferences(Preference_File_Name, Context.MODE_PRIVATE).edit().putInt(Field_Record_Volume, volume).commit();
	}

	public static int getRecordVolume(Context context){
		return context.getSharedPreferences(Preference_File_Name, Context.MODE_PRIVATE).getInt(Field_Record_Volume, DEFAULT_RECORD_VOLUME);
	}

	public static void setQualitySelected(Context context, int quality){
		context.getSharedPreferences(Preference_File_Name, Context.MODE_PRIVATE).edit().putInt(Field_Quality_Selected, quality).commit();
	}

	public static int getQualitySelected(Context context){
		// With nothing stored, high quality is chosen.
		return context.getSharedPreferences(Preference_File_Name, Context.MODE_PRIVATE).getInt(Field_Quality_Selected, RecordQuality.QUALITY_HIGH);
	}

	public static void setRecordFullPath(Context context, String path){
		context.getSharedPreferences(Preference_File_Name, Context.MODE_PRIVATE).edit().putString(Field_Record_Full_Path, path).commit();
	}

	public static String getRecordFullPath(Context context){
		// An empty string means no recording path has been saved yet.
		return context.getSharedPreferences(Preference_File_Name, Context.MODE_PRIVATE).getString(Field_Record_Full_Path, "");
	}

	public static void setPromptRateChanceCount(Context context, int count){
		context.getSharedPreferences(Preference_File_Name, Context.MODE_PRIVATE).edit().putInt(Field_Prompt_Rate_Chance_Count, count).commit();
	}

	public static int getPromptRateChanceCount(Context context){
		// Starts at 0 until a count is stored.
		return context.getSharedPreferences(Preference_File_Name, Context.MODE_PRIVATE).getInt(Field_Prompt_Rate_Chance_Count, 0);
	}
}

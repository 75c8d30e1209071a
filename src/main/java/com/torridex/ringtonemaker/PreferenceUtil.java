/*
 * Stores a few app settings in one private SharedPreferences file. Each setter opens that file,
 * writes a single key and commits it. Each getter reads the same key and falls back to a fixed
 * default when nothing has been written yet: true for the notification and prompt flags, "/" for
 * the browse directory, and 0 for the enter count.
 */
package com.torridex.ringtonemaker;

import android.content.Context;

public class PreferenceUtil {
	
	/**
	 * Every accessor opens this same file, so renaming it would make all stored values read back
	 * as their defaults.
	 */
	public static final String Preference_File_Name = "ringtonemaker_preference";
	
	public static final String Field_Show_Notification = "show_notification";
	
	public static final String Field_Browse_Directory = "browse_directory";
	
	public static final String Field_Enter_Count = "Enter_Count";
	
	public static final String Field_Ignore_List = "Ignore_List";
	
	public static final String Field_Prompt_Rate = "Prompt_Rate";
	
	public static final String Field_Prompt_Tip = "Prompt_Tip";
	
	public static void setShowNotification(Context context, boolean show){
		// commit() writes to disk synchronously on the calling thread before returning, so a later
		// getter always sees the new value.
		context.getSharedPreferences(Preference_File_Name, Context.MODE_PRIVATE).edit().putBoolean(Field_Show_Notification, show).commit();
	}
	
	public static boolean getShowNotification(Context context){
		return context.getSharedPreferences(Preference_File_Name, Context.MODE_PRIVATE).getBoolean(Field_Show_Notification, true);
	}
	
	public static void setBrowseDirectory(Context context, String dir){
		context.getSharedPreferences(Preference_File_Name, Context.MODE_PRIVATE).edit().putString(Field_Browse_Directory, dir).commit();
	}
	
	public static String getBrowseDirectory(Context context){
		// Falls back to the filesystem root "/" until a directory has been saved.
		return context.getSharedPreferences(Preference_File_Name, Context.MODE_PRIVATE).getString(Field_Browse_Directory, "/");
	}
	
	public static void setEnterCount(Context context, int count){
		context.getSharedPreferences(Preference_File_Name, Context.MODE_PRIVATE).edit().putInt(Field_Enter_Count, count).commit();
	}
	
	public static int getEnterCount(Context context){
		// Returns 0 before the first setEnterCount, so a caller can increment it without
		// special-casing a fresh install.
		return context.getSharedPreferences(Preference_File_Name, Context.MODE_PRIVATE).getInt(Field_Enter_Count, 0);
	}
	
	public static void setPromptRate(Context context, boolean prompt){
		context.getSharedPreferences(Preference_File_Name, Context.MODE_PRIVATE).edit().putBoolean(Field_Prompt_Rate, prompt).commit();
	}
	
	public static boolean getPromptRate(Context context){
		// Both prompt flags default to true, so a prompt counts as enabled until it is explicitly
		// set to false.
		return context.getSharedPreferences(Preference_File_Name, Context.MODE_PRIVATE).getBoolean(Field_Prompt_Rate, true);
	}
	
	public static void setPromptTip(Context context, boolean prompt){
		context.getSharedPreferences(Preference_File_Name, Context.MODE_PRIVATE).edit().putBoolean(Field_Prompt_Tip, prompt).commit();
	}
	
	public static boolean getPromptTip(Context context){
		return context.getSharedPreferences(Preference_File_Name, Context.MODE_PRIVATE).getBoolean(Field_Prompt_Tip, true);
	}
}

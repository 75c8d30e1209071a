/*
 * Names the recordings database, its single table and the table's columns, and creates that table.
 * The constructor passes the caller's directory together with AR_DB_NAME and AR_DB_VERSION to
 * ExtendDbOpenHelper. onUpgrade rebuilds the table through onCreate, so the schema is written only
 * once.
 */
package com.torridex.ringtonemaker.audiorecorder;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.torridex.commonlib.database.ExtendDbOpenHelper;

public class AudioRecorderDbOpenHelper extends ExtendDbOpenHelper {

	public AudioRecorderDbOpenHelper(Context context, String dbFullPath) {
		super(context, dbFullPath, AR_DB_NAME, null, AR_DB_VERSION);
	}
	
	public static final String AR_DB_NAME = "voicerecords.db";
	
	public static final int AR_DB_VERSION = 1;
	
	public static final String TABLE_RECORDINGS = "t_recordings";
	
	/**
	 * Filled by SQLite autoincrement; its value is the row id that insert returns and
	 * AudioRecorderDb stores on each item.
	 */
	public static final String FIELD_ID = "id";
	
	public static final String FIELD_QUALITY = "f_quality";
	
	/**
	 * Stored as TEXT, which AudioRecorderDb parses with the yyyy-MM-dd HH:mm:ss.SSS pattern and
	 * sorts on.
	 */
	public static final String FIELD_START_TIME = "f_start_time";
	
	public static final String FIELD_DURATION = "f_duration";
	
	public static final String FIELD_FILE_NAME = "f_file_name";
	
	public static final String FIELD_FILE_SIZE = "f_file_size";
	
	public static final String FIELD_NEW_ITEM = "f_new_item"; //0 mean not new item, other mean new item
	

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// IF NOT EXISTS lets onCreate be called on a database that already holds the table without
		// failing.
		final String sql_create_recording_table = 
				"CREATE TABLE IF NOT EXISTS " + TABLE_RECORDINGS 
				+ " (" 
				+ FIELD_ID + " INTEGER primary key autoincrement, "
				+ FIELD_QUALITY + " INTEGER, "
				+ FIELD_START_TIME + " TEXT, "
				+ FIELD_DURATION + " INTEGER, "
				+ FIELD_FILE_NAME + " TEXT, "
				+ FIELD_FILE_SIZE + " LONG, "
				+ FIELD_NEW_ITEM + " INTEGER"
				+ ")";
		db.execSQL(sql_create_recording_table);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading drops the table and makes it anew, so the stored recordings are lost.
		final String sql_drop_recording_table = "drop table " + TABLE_RECORDINGS;
		db.execSQL(sql_drop_recording_table);
		// Reuses onCreate so the table definition lives in one place.
		onCreate(db);
	}
}

/*
 * Reads and writes the recordings table through one SQLite connection opened in the constructor.
 * One static lock serialises opening, closing and every query across all instances. Each row maps
 * to a RecordItem, with the start time stored as text. Failures are swallowed and show up only as
 * return values: false, null, an empty list, or 0.
 */
package com.torridex.ringtonemaker.audiorecorder;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AudioRecorderDb {
	
	/**
	 * Static, so two instances used on different threads still never run statements at the same
	 * time.
	 */
	private static Object mLock = new Object();
	
	private Context mContext = null;
	
	private AudioRecorderDbOpenHelper mDbOpenHelper;
	
	private SQLiteDatabase mSqliteDb = null;
	
	/**
	 * forWrite picks getWritableDatabase or getReadableDatabase; the choice holds until close().
	 */
	public AudioRecorderDb(Context context, boolean forWrite){
		mContext = context;
		synchronized (mLock) {
			mDbOpenHelper = new AudioRecorderDbOpenHelper(mContext, getDatabaseFullPath());
			if(forWrite){
				mSqliteDb = mDbOpenHelper.getWritableDatabase();
			}else{
				mSqliteDb = mDbOpenHelper.getReadableDatabase();
			}
		}
	}
	
	/**
	 * API 29+ uses the app-specific external files directory plus APP_SD_DIR_NAME and a trailing
	 * slash. Older versions use the shared storage root, but only while it is mounted; otherwise
	 * the path is null.
	 */
	private String getDatabaseFullPath(){
		String dbFullPath = null;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			dbFullPath = mContext.getExternalFilesDir(null).getAbsolutePath() + "/" + CommonDefine.APP_SD_DIR_NAME + "/";
		}else {
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				dbFullPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + CommonDefine.APP_SD_DIR_NAME + "/";
			}
		}
		return dbFullPath;
	}
	
	public void close(){
		synchronized (mLock) {
			try {
				if(mSqliteDb != null){
					mSqliteDb.close();
				}
				// After close, later calls hit a null database inside their try blocks and return
				// their failure values.
				mSqliteDb = null;
				mDbOpenHelper = null;
			} catch (Exception e) {
				
			}
		}
	}
	
	public boolean addOneRecord(RecordItem item){
		synchronized (mLock) {
			ContentValues values = new ContentValues();
			// The item itself decides which columns go into the insert.
			item.copyTo(values);
			long rowId = -1;
			try {
				rowId = mSqliteDb.insert(AudioRecorderDbOpenHelper.TABLE_RECORDINGS, null, values);
			} catch (Exception e) {
				
			}
			// insert returns -1 on failure, and a thrown exception leaves rowId at -1 too. Only on
			// success is the new id written back into the item.
			if(rowId == -1){
				return false;
			}else{
				item.setId(rowId);
			}
			return true;
		}
	}
	
	public boolean deleteOneRecord(long rowId){
		synchronized (mLock) {
			// Negative ids are refused without touching the database; a non-negative id that
			// matches no row still returns true.
			if(rowId < 0){
				return false;
			}
			// For rowId 7 this builds "delete from t_recordings where id=7".
			final String sql = String.format("delete from %s where id=%d", AudioRecorderDbOpenHelper.TABLE_RECORDINGS, rowId);
			try {
				mSqliteDb.execSQL(sql);
			} catch (Exception e) {
				return false;
			}
			return true;
		}
	}
	
	public RecordItem getOneRecord(long rowId){
		synchronized (mLock) {
			final String sql = String.format("select * from %s where %s=%d", 
											AudioRecorderDbOpenHelper.TABLE_RECORDINGS, AudioRecorderDbOpenHelper.FIELD_ID, rowId);
			Cursor cursor = null;
			RecordItem item = null;
			try {
				cursor = mSqliteDb.rawQuery(sql, null);
				// Reads at most the first matching row; no match leaves item null.
				if (cursor.moveToNext()) {
					int quality = cursor.getInt(cursor.getColumnIndex(AudioRecorderDbOpenHelper.FIELD_QUALITY));
					String startTimeStr = cursor.getString(cursor.getColumnIndex(AudioRecorderDbOpenHelper.FIELD_START_TIME));
					// Start times must be stored in exactly this pattern; a parse failure jumps to
					// the catch, and the method returns null.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
					Date startTime = sdf.parse(startTimeStr);
					int duration = cursor.getInt(cursor.getColumnIndex(AudioRecorderDbOpenHelper.FIELD_DURATION));
					String fileName = cursor.getString(cursor.getColumnIndex(AudioRecorderDbOpenHelper.FIELD_FILE_NAME));
					boolean newItem = cursor.getInt(cursor.getColumnIndex(AudioRecorderDbOpenHelper.FIELD_NEW_ITEM)) != 0;
					long fileSize = cursor.getLong(cursor.getColumnIndex(AudioRecorderDbOpenHelper.FIELD_FILE_SIZE));
					item = new RecordItem(quality, startTime, duration, fileName, newItem, fileSize);
					item.setId(rowId);
				}
			} catch (Exception e) {
				
			}finally {
				if(cursor != null){
					cursor.close();
				}
			}
			return item;
		}
	}
	
	public List<RecordItem> getAllRecords(){
		synchronized (mLock) {
			List<RecordItem> all = new ArrayList<RecordItem>();
			// Start times are text in yyyy-MM-dd HH:mm:ss.SSS form, so sorting them as strings in
			// descending order lists the newest first.
			final String sql = String.format("select * from %s ORDER BY %s DESC", 
											AudioRecorderDbOpenHelper.TABLE_RECORDINGS, AudioRecorderDbOpenHelper.FIELD_START_TIME);
			Cursor cursor = null;
			try {
				cursor = mSqliteDb.rawQuery(sql, null);
				// A bad row ends the loop through the catch, so the list holds only the rows read
				// before it.
				while (cursor.moveToNext()) {
					long rowId = cursor.getLong(cursor.getColumnIndex(AudioRecorderDbOpenHelper.FIELD_ID));
					int quality = cursor.getInt(cursor.getColumnIndex(AudioRecorderDbOpenHelper.FIELD_QUALITY));
					String startTimeStr = cursor.getString(cursor.getColumnIndex(AudioRecorderDbOpenHelper.FIELD_START_TIME));
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
					Date startTime = sdf.parse(startTimeStr);
					int duration = cursor.getInt(cursor.getColumnIndex(AudioRecorderDbOpenHelper.FIELD_DURATION));
					String fileName = cursor.getString(cursor.getColumnIndex(AudioRecorderDbOpenHelper.FIELD_FILE_NAME));
					boolean newItem = cursor.getInt(cursor.getColumnIndex(AudioRecorderDbOpenHelper.FIELD_NEW_ITEM)) != 0;
					long fileSize = cursor.getLong(cursor.getColumnIndex(AudioRecorderDbOpenHelper.FIELD_FILE_SIZE));
					RecordItem item = new RecordItem(quality, startTime, duration, fileName, newItem, fileSize);
					item.setId(rowId);
					all.add(item);
				}
			} catch (Exception e) {
				
			}finally {
				if(cursor != null){
					cursor.close();
				}
			}
			return all;
		}
	}
	
	public void deleteAllRecords(){
		synchronized (mLock) {
			final String sql = String.format("delete from %s", AudioRecorderDbOpenHelper.TABLE_RECORDINGS);
			try {
				mSqliteDb.execSQL(sql);
			} catch (Exception e) {
			}
		}
	}

	public void updateRecordNewIndex(long rowId, boolean newItem){
		synchronized (mLock) {
			ContentValues values = new ContentValues();
			// The flag is stored as 1 or 0 in an INTEGER column.
			values.put(AudioRecorderDbOpenHelper.FIELD_NEW_ITEM, newItem ? 1 : 0);
			String[] whereArgs = new String[1];
			whereArgs[0] = String.valueOf(rowId);
			try {
				// The id is bound as a whereArgs parameter, not formatted into the SQL.
				mSqliteDb.update(AudioRecorderDbOpenHelper.TABLE_RECORDINGS, values, AudioRecorderDbOpenHelper.FIELD_ID + "=?", whereArgs);
			} catch (Exception e) {
				
			}
		}
	}
	
	public void updateRecordFileName(long rowId, String newFileName){
		synchronized (mLock) {
			ContentValues values = new ContentValues();
			values.put(AudioRecorderDbOpenHelper.FIELD_FILE_NAME, newFileName);
			String[] whereArgs = new String[1];
			whereArgs[0] = String.valueOf(rowId);
			try {
				mSqliteDb.update(AudioRecorderDbOpenHelper.TABLE_RECORDINGS, values, AudioRecorderDbOpenHelper.FIELD_ID + "=?", whereArgs);
			} catch (Exception e) {
				
			}
		}
	}
	
	public int getNewRecordCount(){
		synchronized (mLock) {
			// Builds "where f_new_item=1", so only rows flagged exactly 1, the value
			// updateRecordNewIndex writes for true, are counted.
			final String sql = String.format("select count(*) from %s where %s=%s", 
											AudioRecorderDbOpenHelper.TABLE_RECORDINGS, AudioRecorderDbOpenHelper.FIELD_NEW_ITEM, 1);
			Cursor cursor = null;
			int count = 0;
			try {
				cursor = mSqliteDb.rawQuery(sql, null);
				// count(*) yields a single row; the loop reads it once and breaks.
				while (cursor.moveToNext()) {
					if(cursor.getCount() > 0 && cursor.getColumnCount() > 0){
						count = cursor.getInt(0);
					}
					break;
				}
			} catch (Exception e) {
				
			}finally {
				if(cursor != null){
					cursor.close();
				}
			}
			return count;
		}
	}
	
	public int getRecordsCount(){
		synchronized (mLock) {
			final String sql = String.format("select count(*) from %s", 
											AudioRecorderDbOpenHelper.TABLE_RECORDINGS);
			Cursor cursor = null;
			int count = 0;
			try {
				cursor = mSqliteDb.rawQuery(sql, null);
				while (cursor.moveToNext()) {
					if(cursor.getCount() > 0 && cursor.getColumnCount() > 0){
						count = cursor.getInt(0);
					}
					break;
				}
			} catch (Exception e) {
				
			}finally {
				if(cursor != null){
					cursor.close();
				}
			}
			return count;
		}
	}
}

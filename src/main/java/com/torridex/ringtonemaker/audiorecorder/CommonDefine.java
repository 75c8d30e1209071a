/*
 * Gathers shared constants: storage directory names, SD-card status codes, activity request and
 * result codes, notification ids and intent extra keys. checkSdCardStatus maps the shared
 * storage's mount state and free space to one of the three status codes.
 */
package com.torridex.ringtonemaker.audiorecorder;

import android.os.Environment;
import android.os.StatFs;

public class CommonDefine {
	
	public static final String VERSION = "0";
	
	public static final String APP_SD_DIR_NAME = "M2VoiceRecorder";
	
	public static final String SAVE_AS_DIR_NAME = "MRingtoneMaker";
	
	public static final String REC_SD_DIR_NAME = "Your_Recordings";
	
	public static final int SD_CARD_OK = 0;
	
	public static final int SD_CARD_NOT_EXIST = 1;
	
	public static final int SD_CARD_NO_SPACE = 2;
	
	/**
	 * 1024*1024 = 1,048,576 bytes; checkSdCardStatus reports SD_CARD_NO_SPACE below this.
	 */
	public static final long MIN_AVAILABLE_STORAGE_SIZE = 1024*1024;
	
	//request code
	public static final int ACTIVITY_REQUEST_VIEW_RECORD = 1;
	
	//result code
	public static final int ACTIVITY_RESULT_DELETEED = 1;
	
	public static final String FAVORITE_TAG = "UserFavorite";
	
	public static final String EMAIL = "support@mail.example";
	
	public static final String AD_ID_ADMOB_PAGE = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	
	public static final int NOTIFICATION_ID_DUMMY = 1;
	
	public static final int NOTIFICATION_ID = 2;
	
	/**
	 * This key and the two below are the intent extra names that ScanActivity uses when it starts
	 * the API 29 editor.
	 */
	public static final String AUDIO_FULL_PATH = "AudioFullPath";
	
	public static final String AUDIO_NAME = "AudioName";
	
	public static final String FROM_RINGONE_SELECT_LIST = "FromRingtoneSelectList";
	
	/**
	 * Free space is block size times available blocks, e.g. 4096 × 200 = 819,200 bytes, which is
	 * below 1,048,576 and so gives SD_CARD_NO_SPACE. Storage that is not mounted gives
	 * SD_CARD_NOT_EXIST without measuring anything.
	 */
	public static int checkSdCardStatus(){
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			StatFs sf = new StatFs(rootPath);
			long blocSize = sf.getBlockSize();
			long availableBlocks = sf.getAvailableBlocks();
			long availableSize = blocSize * availableBlocks;
			if(availableSize < MIN_AVAILABLE_STORAGE_SIZE){
				return SD_CARD_NO_SPACE;
			}else{
				return SD_CARD_OK;
			}
		}else{
			return SD_CARD_NOT_EXIST;
		}
	}
}

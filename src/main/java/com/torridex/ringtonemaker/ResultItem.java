/*
 * Holds the display name and absolute path of one audio file found by the storage scan. The
 * setters fill it, and the list adapter and item-click handler read it back.
 */
package com.torridex.ringtonemaker;

import android.content.ContentValues;

public class ResultItem {
	
	private String mAudioFileName;
	
	private String mAudioFilePath;

	public String getAudioFileName() {
		return mAudioFileName;
	}

	public String getAudioFilePath() {
		return mAudioFilePath;
	}

	public void setAudioFileName(String audioFileName) {
		this.mAudioFileName = audioFileName;
	}

	public void setAudioFilePath(String audioFilePath) {
		this.mAudioFilePath = audioFilePath;
	}
	
	public void copyTo(ContentValues values){
		
	}
}

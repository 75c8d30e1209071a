/*
 * Holds the fields of one saved recording and writes them into ContentValues under f_-prefixed
 * column keys for storage.
 */
package com.torridex.ringtonemaker.audiorecorder;

import android.content.ContentValues;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordItem {
    private int mQuality;
    private int mDuration;
    private Date mDate;
    private String mFileName;
    /**
     * Not set by the constructor; stays 0 until setId() is called.
     */
    private long mId;
    private boolean mIsNew;
    private long mFileSize;

    public RecordItem(int quality, Date date, int duration, String fileName, boolean isNew, long fileSize) {
        mQuality = quality;
        mDuration = duration;
        mDate = date;
        mFileName = fileName;
        mIsNew = isNew;
        mFileSize = fileSize;
    }

    public Date getDate() {
        return mDate;
    }

    public int getDuration() {
        return mDuration;
    }

    public String getFileName() {
        return mFileName;
    }

    public long getId() {
        return mId;
    }

    public int getQuality() {
        return mQuality;
    }

    public boolean isNew() {
        return mIsNew;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public void setDate(Date date) {
        mDate = date;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void setFileName(String filename) {
        mFileName = filename;
    }

    public void setId(long id) {
        mId = id;
    }

    public void setQuality(int quality) {
        mQuality = quality;
    }

    public void setIsNew(boolean isNew) {
        mIsNew = isNew;
    }

    public void setFileSize(long fileSize) {
        mFileSize = fileSize;
    }

    /**
     * Clears cv first so no keys from an earlier use remain. The date becomes text in the default
     * time zone with millisecond precision, isNew becomes 1 or 0, and the id is not written. A
     * null date makes formatting fail.
     */
    public void copyTo(ContentValues cv) {
        cv.clear();
        cv.put("f_quality", mQuality);
        cv.put("f_duration", mDuration);
        DateFormat df= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        cv.put("f_start_time", df.format(mDate));
        cv.put("f_file_name", mFileName);
        cv.put("f_new_item", mIsNew ? 1 : 0);
        cv.put("f_file_size", mFileSize);
    }
}

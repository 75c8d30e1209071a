/*
 * Maps seven quality levels, 0 for highest through 6 for lowest, to localized labels and to the
 * sample and bit rates used to start a recording.
 */
package com.torridex.ringtonemaker.audiorecorder;

import android.content.Context;

import com.torridex.ringtonemaker.R;

public class RecordQuality {
    public static final int QUALITY_HIGHEST = 0;
    public static final int QUALITY_HIGHER = 1;
    public static final int QUALITY_HIGH = 2;
    public static final int QUALITY_MEDIUM = 3;
    public static final int QUALITY_LOW = 4;
    public static final int QUALITY_LOWER = 5;
    public static final int QUALITY_LOWEST = 6;

    /**
     * Unknown values reach the default label, which shares the QUALITY_HIGH branch, so 7 or -1
     * show the high label.
     */
    public static String getQualityString(Context context, int quality) {
        switch (quality) {
            case QUALITY_HIGHEST:
                return context.getString(R.string.record_quality_highest);
            case QUALITY_HIGHER:
                return context.getString(R.string.record_quality_higher);
            case QUALITY_HIGH:
            default:
                return context.getString(R.string.record_quality_high);
            case QUALITY_MEDIUM:
                return context.getString(R.string.record_quality_medium);
            case QUALITY_LOW:
                return context.getString(R.string.record_quality_low);
            case QUALITY_LOWER:
                return context.getString(R.string.record_quality_lower);
            case QUALITY_LOWEST:
                return context.getString(R.string.record_quality_lowest);
        }
    }

    /**
     * Returns a new pair on each call; bit rates fall with each level except LOW and LOWER, which
     * share 16. Unknown values get 44100 and 32, the same as QUALITY_HIGH. The sample rate is only
     * a request: RecMicToMp3.initialize may record at a fallback rate instead.
     */
    public static QualityPair getQualityPair(int quality) {
        QualityPair pair = new QualityPair();
        switch (quality) {
            case QUALITY_HIGHEST:
                pair.mSampleRate = 44100;
                pair.mBitRate = 128;
                break;
            case QUALITY_HIGHER:
                pair.mSampleRate = 44100;
                pair.mBitRate = 64;
                break;
            case QUALITY_HIGH:
                pair.mSampleRate = 44100;
                pair.mBitRate = 32;
                break;
            case QUALITY_MEDIUM:
                pair.mSampleRate = 22050;
                pair.mBitRate = 24;
                break;
            case QUALITY_LOW:
                pair.mSampleRate = 16000;
                pair.mBitRate = 16;
                break;
            case QUALITY_LOWER:
                pair.mSampleRate = 11025;
                pair.mBitRate = 16;
                break;
            case QUALITY_LOWEST:
                pair.mSampleRate = 8000;
                pair.mBitRate = 8;
                break;
            default:
                pair.mSampleRate = 44100;
                pair.mBitRate = 32;
                break;
        }
        return pair;
    }

    /**
     * Plain mutable holder; each call to getQualityPair gives the caller its own instance.
     */
    public static class QualityPair {
        public int mSampleRate;
        public int mBitRate;
    }
}

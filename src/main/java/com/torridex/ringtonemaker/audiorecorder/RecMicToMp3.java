/*
 * Records microphone audio on a background thread and encodes it to an MP3 file through the native
 * SimpleLame wrapper. start() picks a working AudioRecord setup, marks the state RECORDING and
 * launches a thread that reads PCM blocks, reports progress, encodes and writes them, then flushes
 * and closes the encoder and file. Callers steer that thread only through the shared volatile
 * mStatus: pause() and resume() flip it, and stop() sets STOPPING and blocks on mLockObject until
 * the thread sets READY. Progress, state and errors go to an optional Messenger, and start, stop
 * and progress also go to an optional Handler.
 */
package com.torridex.ringtonemaker.audiorecorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import com.torridex.ringtonemaker.audiorecorder.fft.Complex;
import com.torridex.ringtonemaker.audiorecorder.fft.FFT;
import com.torridex.ringtonemaker.audiorecorder.lame.SimpleLame;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class RecMicToMp3 {
    /**
     * Number of samples fed to the transform; calculateFFT needs at least this many per read and
     * yields twice this many bytes.
     */
    private static final int FFT_POINTS = 256;
    /**
     * State shared by callers and the recording thread: initialize() moves to READY, start() to
     * RECORDING, pause() and resume() toggle PAUSING, stop() sets STOPPING and the thread returns
     * to READY when it ends; release() resets to UNINITIALIZED, which also ends the thread's loop.
     */
    public static final int STATUS_UNINITIALIZED = 0;
    public static final int STATUS_READY = 1;
    public static final int STATUS_RECORDING = 2;
    public static final int STATUS_PAUSING = 3;
    public static final int STATUS_STOPPING = 4;

    /**
     * Gain applied to each sample after it is scaled to the range -1 to 1, before the transform.
     */
    private static final int MAGIC_SCALE = 10;
    private int mSampleRate;
    private int mAudioFormat;
    private int mChannelConfig;
    /**
     * Twice the platform minimum for the chosen setup; passed to AudioRecord as its buffer size
     * and used as the short count of each read.
     */
    private int mBufferSize;
    private int mRecordVolume;
    /**
     * Monitor for the stop() handshake: stop() waits on it and the recording thread notifies it
     * after setting READY.
     */
    private Object mLockObject = new Object();
    private boolean mOutputFftData;
    private String mFilePath = null;
    volatile private int mStatus = STATUS_UNINITIALIZED;
    private int mBitRate;
    volatile private long mStartTime = 0;
    volatile private long mDuration = 0;
    /**
     * Last transform result, kept so registerMessenger() can replay it to a client that joins
     * while paused; cleared when recording ends.
     */
    volatile private byte[] mLastFftData = null;

    static {
        // Loads the native mp3lame library once, when the class is first initialized, before any
        // SimpleLame call can run.
        System.loadLibrary("mp3lame");
    }

    private AudioRecord mAudioRecord = null;
    /**
     * Duration at the last progress message; the Messenger and Handler paths both read and update
     * it to throttle updates.
     */
    volatile private long mLastDuration = 0;
    volatile private Messenger mMessenger = null;
    /**
     * Second listener channel; it gets only start, stop and progress messages, with no error codes
     * or transform data.
     */
    volatile private Handler mHandler = null;

    public RecMicToMp3() {
        mStatus = STATUS_UNINITIALIZED;
    }

    /**
     * stop() runs first so the thread is done with the AudioRecord before it is released; when
     * idle this just clears state.
     */
    public void release() {
        stop();
        if (mAudioRecord != null) {
            mAudioRecord.release();
            mAudioRecord = null;
        }
        mLastFftData = null;
        mMessenger = null;
        mStatus = STATUS_UNINITIALIZED;
    }

    /**
     * Tries the requested rate, then a fixed list of fallbacks, each with 16-bit before 8-bit and
     * mono before stereo, and keeps the first AudioRecord that reports STATE_INITIALIZED. For a
     * request of 16000 the order is 16000 mono 16-bit, 16000 stereo 16-bit, 16000 mono 8-bit, and
     * so on, then 22050. A rate may be tried twice, as 44100 is for a request of 44100. Returns
     * false, leaving mAudioRecord null, when no combination works.
     */
    private boolean initialize(int outputSamplingRate) {
        // The previous recording's AudioRecord is released before a new one is made.
        if (mAudioRecord != null) {
            mAudioRecord.release();
        }
        mAudioRecord = null;
        int[] sampleRates = {outputSamplingRate, 22050, 44100, 11025, 16000, 8000, 32000};
        for (int rate : sampleRates) {
            for (short audioFormat : new short[]{AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_PCM_8BIT}) {
                for (short channelConfig : new short[]{AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO}) {
                    try {
                        int bufferSize = AudioRecord.getMinBufferSize(rate, channelConfig, audioFormat);
                        // getMinBufferSize returns a negative error code for a combination the
                        // device does not support, so that one is skipped.
                        if (bufferSize <= 0) {
                            continue;
                        }
                        mBufferSize = 2 * bufferSize;
                        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, channelConfig,
                                audioFormat, mBufferSize);
                        if (mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                            mSampleRate = rate;
                            mAudioFormat = audioFormat;
                            mChannelConfig = channelConfig;
                            mStatus = STATUS_READY;
                            return true;
                        } else {
                            // A setup that failed to initialize is released at once so no native
                            // recorder is kept.
                            mAudioRecord.release();
                            mAudioRecord = null;
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns false with no other effect while RECORDING, PAUSING or STOPPING, and false after
     * sending MSG_ERROR_INITIALIZE when no microphone setup works. On true the recording has only
     * been launched: file, encoder and recorder errors arrive later as messages from the thread.
     * sampleRate is a request; the actual capture and MP3 rate is whatever initialize() settled
     * on.
     */
    public boolean start(String filePath, int sampleRate, int bitRate, int volume) {
        if (mStatus != STATUS_READY && mStatus != STATUS_UNINITIALIZED) {
            return false;
        }
        if (!initialize(sampleRate)) {
            sendMessageIfNeed(MSG_ERROR_INITIALIZE);
            return false;
        }
        mOutputFftData = false;
        mRecordVolume = volume;
        mBitRate = bitRate;
        mFilePath = filePath;
        // Timing counters restart so duration and the 450 ms throttle count from zero.
        mStartTime = 0;
        mDuration = 0;
        mLastDuration = 0;
        Thread recordingThread = new Thread() {
            @Override
            public void run() {
                FileOutputStream output = null;
                try {
                    short[] inputBuffer = new short[mBufferSize];
                    // Encoder output is sized as 7200 bytes plus 1.25 times twice the input
                    // length; with mBufferSize 7168 that is 7200 + 17920 = 25120 bytes.
                    byte[] mp3Buffer = new byte[(int) (7200 + inputBuffer.length * 2 * 1.25)];
                    try {
                        // If the file cannot be created the thread ends here: the outer finally
                        // sets READY, but MSG_REC_STOPPED is not sent.
                        output = new FileOutputStream(new File(mFilePath));
                    } catch (FileNotFoundException e) {
                        sendMessageIfNeed(MSG_ERROR_CREATE_FILE);
                        return;
                    }
                    // The encoder gets the rate initialize() chose, in both rate arguments, and
                    // the bit rate given to start().
                    SimpleLame.init(mSampleRate, 1, mSampleRate, mBitRate);
                    try {
                        try {
                            // A failure here returns through the inner finally, so the encoder
                            // close still runs, again without MSG_REC_STOPPED.
                            mAudioRecord.startRecording();
                        } catch (IllegalStateException e) {
                            sendMessageIfNeed(MSG_ERROR_REC_START);
                            return;
                        }
                        try {
                            sendMessageIfNeed(MSG_REC_STARTED);
                            sendToHandlerIfNeed(MSG_REC_STARTED);
                            // start() has set RECORDING already; a pause or stop asked for since
                            // then is left in place.
                            mStartTime = System.currentTimeMillis();
                            long previousTimeStamp = System.currentTimeMillis();
                            int readSize;
                            // Each error break below leaves the loop but still reaches the flush,
                            // the recorder stop and MSG_REC_STOPPED.
                            while (mStatus != STATUS_UNINITIALIZED) {
                                if (mStatus == STATUS_PAUSING) {
                                    // The timestamp is refreshed on every paused pass, so after
                                    // resume() mDuration gains only the time since the last paused
                                    // pass, not the whole pause.
                                    previousTimeStamp = System.currentTimeMillis();
                                    // The recorder is stopped only on the first paused pass, so
                                    // MSG_REC_PAUSED is sent once per pause.
                                    if (mAudioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                                        mAudioRecord.stop();
                                        sendMessageIfNeed(MSG_REC_PAUSED);
                                    }
                                    try {
                                        Thread.sleep(100);
                                    } catch (Exception e) {
                                    }
                                    continue;
                                }
                                if (mStatus == STATUS_STOPPING) {
                                    break;
                                }
                                // A recorder stopped by a pause is restarted on the first pass
                                // after resume(), which sends MSG_REC_RESUMED.
                                if (mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
                                } else {
                                    try {
                                        mAudioRecord.startRecording();
                                        sendMessageIfNeed(MSG_REC_RESUMED);
                                    } catch (IllegalStateException e) {
                                        e.printStackTrace();
                                        sendMessageIfNeed(MSG_ERROR_REC_START);
                                        break;
                                    }
                                }
                                // read blocks until data arrives, so a pause or stop takes effect
                                // only after it returns. A zero result skips the pass without
                                // advancing the clock; that time is counted on the next non-empty
                                // read.
                                readSize = mAudioRecord.read(inputBuffer, 0, mBufferSize);
                                if (readSize < 0) {
                                    sendMessageIfNeed(MSG_ERROR_AUDIO_RECORD);
                                    break;
                                } else if (readSize == 0) {
                                } else {
                                    byte[] fftData = null;
                                    // With transform data every read sends it; without it,
                                    // progress goes out at most once per 450 ms of recorded time,
                                    // with whole seconds in arg1 (12345 ms gives 12).
                                    if (mMessenger != null) {
                                        if (mOutputFftData) {
                                            fftData = calculateFFT(inputBuffer, readSize);
                                        }
                                        if (fftData != null)
                                            mLastFftData = fftData;
                                        if (fftData != null) {
                                            sendMessageIfNeed(MSG_DELIVER_DATA, (int) (mDuration / 1000), fftData);
                                        } else {
                                            if (mDuration - mLastDuration >= 450) {
                                                sendMessageIfNeed(MSG_DELIVER_DATA, (int) (mDuration / 1000), null);
                                                mLastDuration = mDuration;
                                            }
                                        }
                                    }
                                    // The equality case lets the first read report progress while
                                    // both counters are 0. Since mLastDuration is shared, after
                                    // the Messenger branch sends at 460 ms and sets it to 460,
                                    // this test sees equal values and sends too.
                                    if (mHandler != null && (mDuration - mLastDuration >= 450 || mDuration == mLastDuration)) {
                                        sendToHandlerIfNeed(MSG_DELIVER_DATA, (int) (mDuration / 1000));
                                        mLastDuration = mDuration;
                                    }
                                    SimpleLame.trick(inputBuffer, readSize, mRecordVolume);
                                    // A negative result is an encoder error; zero means there are
                                    // no bytes to write for this block.
                                    int encodedSize = SimpleLame.encode(inputBuffer, inputBuffer, readSize, mp3Buffer);
                                    if (encodedSize < 0) {
                                        sendMessageIfNeed(MSG_ERROR_AUDIO_ENCODE);
                                        break;
                                    }
                                    if (encodedSize != 0) {
                                        try {
                                            output.write(mp3Buffer, 0, encodedSize);
                                        } catch (IOException e) {
                                            sendMessageIfNeed(MSG_ERROR_WRITE_FILE);
                                            break;
                                        }
                                    }
                                    // mDuration counts wall-clock time between non-empty reads,
                                    // not samples, and is read by other threads through
                                    // getDuration().
                                    long timeStamp = System.currentTimeMillis();
                                    mDuration = mDuration + timeStamp - previousTimeStamp;
                                    previousTimeStamp = timeStamp;
                                }
                            }
                            // The flush also runs after error breaks, so encoded data still held
                            // by the encoder is written even when the loop ended early.
                            int flushResult = SimpleLame.flush(mp3Buffer);
                            if (flushResult < 0) {
                                sendMessageIfNeed(MSG_ERROR_AUDIO_ENCODE);
                            } else if (flushResult != 0) {
                                try {
                                    output.write(mp3Buffer, 0, flushResult);
                                } catch (IOException e) {
                                    sendMessageIfNeed(MSG_ERROR_WRITE_FILE);
                                }
                            }
                        } finally {
                            // Runs however the loop ended, including on an exception, so the
                            // recorder stops before the encoder is closed.
                            mAudioRecord.stop();
                        }
                    } finally {
                        SimpleLame.close();
                    }
                    // Reached only when neither try block returned early.
                    sendMessageIfNeed(MSG_REC_STOPPED);
                    sendToHandlerIfNeed(MSG_REC_STOPPED);
                } finally {
                    if (output != null) {
                        try {
                            output.close();
                        } catch (IOException e) {
                        }
                    }
                    mLastFftData = null;
                    // wake up a caller blocked in stop()
                    synchronized (mLockObject) {
                        // notify() matters only when stop() is waiting, which is exactly when the
                        // state is STOPPING; either way the recorder ends READY so start() can run
                        // again.
                        if (mStatus == STATUS_STOPPING) {
                            mStatus = STATUS_READY;
                            mLockObject.notify();
                        } else {
                            mStatus = STATUS_READY;
                        }
                    }
                }
            }
        };

        try {
            // Set before the thread starts, so it cannot overwrite the READY that the thread sets
            // after an early failure.
            mStatus = STATUS_RECORDING;
            recordingThread.start();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Returns null when fewer than 256 shorts were read. Each short is one 16-bit sample, and only
     * the first 256 samples are transformed.
     */
    private byte[] calculateFFT(short[] buffer, int readSize) {
        if (readSize < FFT_POINTS) {
            return null;
        }
        Complex[] fftInput = new Complex[FFT_POINTS];
        for (int i = 0; i < FFT_POINTS; i++) {
            int sampleInt = buffer[i];
            // Each sample is scaled to -1..1 and multiplied by 10, so 16384 becomes 5.0 and -32768
            // becomes -10.0.
            double sample = (double) sampleInt / 32768.0;
            fftInput[i] = new Complex(sample * MAGIC_SCALE, 0.0);
        }
        Complex[] fftResult = FFT.fft(fftInput);
        // Packs 256 bins into 512 bytes: slots 0 and 1 hold the real parts of the first and last
        // bins, and each other bin i fills slots 2i and 2i+1 with its real and imaginary parts.
        // Each cast truncates toward zero and keeps the low 8 bits, so 300.7 becomes 44.
        byte[] fftBytes = new byte[2 * fftResult.length];
        fftBytes[0] = (byte) fftResult[0].re();
        fftBytes[1] = (byte) fftResult[fftResult.length - 1].re();
        for (int i = 1; i < fftResult.length - 1; i++) {
            fftBytes[i * 2] = (byte) fftResult[i].re();
            fftBytes[i * 2 + 1] = (byte) fftResult[i].im();
        }
        return fftBytes;
    }

    /**
     * Blocks the caller until the recording thread has flushed, closed the file and set READY;
     * returns at once when idle. The while loop guards against spurious wakeups, and an interrupt
     * ends the wait early while the thread may still be running.
     */
    public void stop() {
        synchronized (mLockObject) {
            if (mStatus == STATUS_READY || mStatus == STATUS_UNINITIALIZED) {
                return;
            }
            try {
                mStatus = STATUS_STOPPING;
                while (mStatus == STATUS_STOPPING) {
                    mLockObject.wait();
                }
            } catch (Exception e) {
            }
        }
        mLastFftData = null;
    }

    /**
     * Only flips the state; the thread stops the recorder on its next pass, after any read in
     * progress. Ignored unless RECORDING.
     */
    public void pause() {
        if (mStatus != STATUS_RECORDING) {
            return;
        }
        mStatus = STATUS_PAUSING;
    }

    /**
     * Ignored unless PAUSING; the thread restarts the recorder on its next pass.
     */
    public void resume() {
        if (mStatus != STATUS_PAUSING) {
            return;
        }
        mStatus = STATUS_RECORDING;
    }

    public int getStatus() {
        return mStatus;
    }

    /**
     * Clears the field before sending so the recording thread stops posting to it, then tells the
     * old messenger with MSG_REC_UNREGISTERED. With none registered, the send on null throws and
     * is caught and printed.
     */
    public void unregisterMessenger() {
        Messenger messenger = mMessenger;
        mMessenger = null;
        Message message = Message.obtain(null, MSG_REC_UNREGISTERED);
        try {
            messenger.send(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * Confirms with MSG_REC_REGISTERED, then replays the current state to a client joining
     * mid-recording: STARTED while recording, or PAUSED plus one DELIVER_DATA with current seconds
     * and the last transform, possibly null, while paused.
     */
    public void registerMessenger(Messenger messenger) {
        Message message = Message.obtain(null, MSG_REC_REGISTERED);
        try {
            messenger.send(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mMessenger = messenger;
        if (mStatus == STATUS_RECORDING) {
            sendMessageIfNeed(MSG_REC_STARTED);
        } else if (mStatus == STATUS_PAUSING) {
            sendMessageIfNeed(MSG_REC_PAUSED);
            sendMessageIfNeed(MSG_DELIVER_DATA, (int) (mDuration / 1000), mLastFftData);
        }
    }

    /**
     * 0 until the thread starts recording; set once per start() from the wall clock.
     */
    public long getStartTime() {
        return mStartTime;
    }

    public long getDuration() {
        return mDuration;
    }

    private void sendMessageIfNeed(int message) {
        sendMessageIfNeed(message, 0, null);
    }

    /**
     * Send failures, such as a client whose process has died, are printed and ignored so recording
     * goes on.
     */
    private void sendMessageIfNeed(int message, int arg1, Object obj) {
        if (mMessenger == null) {
            return;
        }
        Message msg = Message.obtain(null, message);
        if (obj != null) {
            msg.obj = obj;
        }
        msg.arg1 = arg1;
        try {
            mMessenger.send(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendToHandlerIfNeed(int message) {
        if (mHandler == null) {
            return;
        }
        mHandler.sendEmptyMessage(message);
    }

    private void sendToHandlerIfNeed(int message, int arg1) {
        if (mHandler == null) {
            return;
        }
        Message msg = Message.obtain(null, message);
        msg.arg1 = arg1;
        mHandler.sendMessage(msg);
    }

    /**
     * Codes go out as Message.what; for MSG_DELIVER_DATA, arg1 holds elapsed whole seconds and obj
     * holds transform bytes or nothing.
     */
    public static final int MSG_REC_STARTED = 0;
    public static final int MSG_REC_STOPPED = 1;
    public static final int MSG_DELIVER_DATA = 2;
    public static final int MSG_REC_PAUSED = 3;
    public static final int MSG_REC_RESUMED = 4;
    public static final int MSG_REC_REGISTERED = 5;
    public static final int MSG_REC_UNREGISTERED = 6;
    /**
     * Error codes start at 32, apart from the status codes 0 to 6.
     */
    public static final int MSG_ERROR_GET_MIN_BUFFERSIZE = 32;
    public static final int MSG_ERROR_CREATE_FILE = 33;
    public static final int MSG_ERROR_REC_START = 34;
    public static final int MSG_ERROR_AUDIO_RECORD = 35;
    public static final int MSG_ERROR_AUDIO_ENCODE = 36;
    public static final int MSG_ERROR_WRITE_FILE = 37;
    public static final int MSG_ERROR_CLOSE_FILE = 38;
    public static final int MSG_ERROR_INITIALIZE = 39;
    public static final int MSG_ERROR_STATUS = 40;
}

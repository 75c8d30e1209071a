/*
 * Runs audio recording as a started service driven by an integer command carried in each start
 * intent. onStartCommand lazily builds the recorder, database and wake lock, then dispatches to
 * start, stop, pause, resume or observer calls on RecMicToMp3. startRecording picks a unique mp3
 * path and opens a RecordItem, and stopRecording stops the recorder and has saveRecordItem store
 * that item in AudioRecorderDb using the recorder's timing. Recorder status messages arrive on
 * mHandler, which acquires the wake lock when recording starts and releases it when it stops.
 */
package com.torridex.ringtonemaker.audiorecorder;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.os.PowerManager;

import com.torridex.commonlib.utils.MhmUtils;
import com.torridex.ringtonemaker.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MainService extends Service {

   /**
    * COMMAND_START_SERVICE has no case in onStartCommand, so sending it only triggers
    * initialization; COMMAND_NONE is the fallback when the extra is absent and does nothing.
    */
   public static final int COMMAND_NONE = 0;
   public static final int COMMAND_START_SERVICE = 1;
   public static final int COMMAND_START_RECORDING = 2;
   public static final int COMMAND_STOP_RECORDING = 3;
   public static final int COMMAND_PAUSE_RECORDING = 4;
   public static final int COMMAND_RESUME_RECORDING = 5;
   public static final int COMMAND_REGISTER_OBSERVER = 6;
   public static final int COMMAND_UNREGISTER_OBSERVER = 7;
   public static String FIELD_COMMAND = "command";
   public static String FIELD_MESSENGER = "messenger";

   private PowerManager.WakeLock mWakeLock;
   /**
    * Lets initialMeIfNeed create the recorder, database and wake lock once per service instance;
    * onDestroy clears it so a new instance rebuilds them.
    */
   private boolean mIsInitialized = false;
   private AudioRecorderDb mAudioRecorderDb = null;
   private RecMicToMp3 mRecMicToMp3 = null;
   private RecordItem mRecordItem = null;
   /**
    * Chosen in startRecording and read by saveRecordItem; it is not cleared after saving.
    */
   private String mRecordFullPath = null;

   private Notification mNotification = null;
   private int mLastDuration = 0;

   /**
    * Only the command extra is set, so a COMMAND_REGISTER_OBSERVER caller must add the Messenger
    * under FIELD_MESSENGER itself.
    */
   public static Intent getIntent(Context c, int command) {
      Intent intent = new Intent(c, MainService.class);
      intent.putExtra(FIELD_COMMAND, command);
      return intent;
   }

   @Override
   public IBinder onBind(Intent intent) {
      // Binding is refused, so all control goes through start intents and replies go through the
      // registered Messenger.
      return null;
   }

   @Override
   public void onCreate() {
      super.onCreate();
      mIsInitialized = false;
      initialMeIfNeed();
   }

   private synchronized void initWakeLock() {
      // The partial wake lock keeps the CPU running with the screen off; it is only created here
      // and is acquired later when the recorder reports MSG_REC_STARTED.
      mWakeLock = ((PowerManager) this.getSystemService(POWER_SERVICE))
            .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
   }

   public synchronized void releaseWakeLock() {
      // Wake locks are reference-counted by default, so the isHeld checks keep repeated start or
      // stop messages from stacking acquires or releasing an unheld lock.
      if (mWakeLock != null && mWakeLock.isHeld()) {
         mWakeLock.release();
      }
   }

   public synchronized void acquireWakeLock() {
      if (mWakeLock != null && !mWakeLock.isHeld()) {
         mWakeLock.acquire();
      }
   }

   @Override
   public void onDestroy() {
      if (mRecMicToMp3 != null) {
         mRecMicToMp3.release();
         mRecMicToMp3 = null;
      }
      if (mAudioRecorderDb != null) {
         mAudioRecorderDb.close();
         mAudioRecorderDb = null;
      }
      mNotification = null;
      mRecordItem = null;
      mIsInitialized = false;
      super.onDestroy();
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      initialMeIfNeed();

      if (!mIsInitialized) {
         return START_NOT_STICKY;
      }

      // Unrecognized codes reach the empty default branch and the service just returns.
      int command = intent.getIntExtra(FIELD_COMMAND, COMMAND_NONE);
      Messenger messenger = null;
      switch (command) {
         case COMMAND_START_RECORDING:
            startRecording();
            break;
         case COMMAND_STOP_RECORDING:
            stopRecording();
            break;
         case COMMAND_PAUSE_RECORDING:
            pauseRecording();
            break;
         case COMMAND_RESUME_RECORDING:
            resumeRecording();
            break;
         case COMMAND_REGISTER_OBSERVER:
            messenger = intent.getParcelableExtra(FIELD_MESSENGER);
            // A register command without a Messenger is silently ignored.
            if (messenger != null) {
               registerObserver(messenger);
            }
            break;
         case COMMAND_UNREGISTER_OBSERVER:
            unregisterObserver();
            break;
         default:
      }
      return START_NOT_STICKY;
   }

   private void initialMeIfNeed() {
      if (!mIsInitialized) {
         mAudioRecorderDb = new AudioRecorderDb(this, true);
         mRecMicToMp3 = new RecMicToMp3();
         mRecMicToMp3.setHandler(mHandler);
         initWakeLock();
         mIsInitialized = true;
      }
   }

   private void startRecording() {
      // only start from an idle recorder status (STATUS_READY or STATUS_UNINITIALIZED)
      if (mRecMicToMp3.getStatus() != RecMicToMp3.STATUS_READY
            && mRecMicToMp3.getStatus() != RecMicToMp3.STATUS_UNINITIALIZED) {
         return;
      }

      String recordingsDir = MhmUtils.getDataStorageDir(this) + "Your_Recordings/";
      File recordingsDirFile = new File(recordingsDir);
      if (!recordingsDirFile.exists()) {
         recordingsDirFile.mkdirs();
      }

      // The date is captured once, so every candidate name in the loop below shares the same
      // timestamp and differs only by suffix.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
      Date date = new Date();
      final String prefix = getResources().getString(R.string.record_locale);

      int i = 0;
      String suffix = "";
      String nameMp3;
      String fullPath;
      // Probes names until one is free: if the base name and the "_1" variant both exist, i
      // reaches 2 and the file ends in "_2.mp3".
      while (true) {
         nameMp3 = prefix + "_" + sdf.format(date) + suffix + ".mp3";
         fullPath = recordingsDir + nameMp3;
         File file = new File(fullPath);

         if (!file.exists()) {
            break;
         } else {
            i += 1;
            suffix = "_" + i;
         }
      }
      mRecordFullPath = fullPath;

      int recordVolume = PreferenceUtil.getRecordVolume(this);
      int typeQuality = PreferenceUtil.getQualitySelected(this);
      RecordQuality.QualityPair pair = RecordQuality.getQualityPair(typeQuality);

      // If start fails no RecordItem is created, so a later stop finds mRecordItem null and saves
      // nothing.
      boolean started = mRecMicToMp3.start(mRecordFullPath, pair.mSampleRate, pair.mBitRate, recordVolume);

      if (started) {
         // The zero duration and size are placeholders that saveRecordItem overwrites after the
         // recording stops.
         mRecordItem = new RecordItem(typeQuality, date, 0, nameMp3, true, 0);
      }
   }

   private void stopRecording() {
      // nothing to stop while the recorder is idle (STATUS_READY or STATUS_UNINITIALIZED)
      if (mRecMicToMp3.getStatus() != RecMicToMp3.STATUS_READY
            && mRecMicToMp3.getStatus() != RecMicToMp3.STATUS_UNINITIALIZED) {
         ;
      } else {
         return;
      }
      // saveRecordItem runs after stop, reading the start time, duration and file length from the
      // stopped recording.
      mRecMicToMp3.stop();
      saveRecordItem();
   }

   private void pauseRecording() {
      if (mRecMicToMp3.getStatus() != RecMicToMp3.STATUS_RECORDING) {
         return;
      }
      mRecMicToMp3.pause();
   }

   private void resumeRecording() {
      if (mRecMicToMp3.getStatus() != RecMicToMp3.STATUS_PAUSING) {
         return;
      }
      mRecMicToMp3.resume();
   }

   private void registerObserver(Messenger messenger) {
      mRecMicToMp3.registerMessenger(messenger);
   }
   private void unregisterObserver() {
      mRecMicToMp3.unregisterMessenger();
   }

   private void saveRecordItem() {
      if (mRecordItem == null || mRecordFullPath == null) {
         return;
      }
      long recordTime = mRecMicToMp3.getStartTime();
      long duration = mRecMicToMp3.getDuration();
      long fileSize = 0;

      // A recording with no valid start time or duration is dropped without a database row, though
      // its file is left on disk.
      if (recordTime <= 0 || duration <= 0) {
         mRecordItem = null;
         return;
      }

      File file = new File(mRecordFullPath);
      // The path is remembered in preferences only when the file really exists; otherwise the row
      // is stored with size 0.
      if (file.exists()) {
         fileSize = file.length();
         PreferenceUtil.setRecordFullPath(this, mRecordFullPath);
      }

      mRecordItem.setFileSize(fileSize);
      mRecordItem.setDate(new Date(recordTime));
      // The recorder's duration is in milliseconds and stored as whole seconds, e.g. 65400 becomes
      // 65.
      mRecordItem.setDuration((int) (duration / 1000));
      mAudioRecorderDb.addOneRecord(mRecordItem);
      mRecordItem = null;
   }

   private void stopNotification() {
      // Passing true removes the foreground notification along with leaving foreground state.
      stopForeground(true);
      mNotification = null;
      mLastDuration = 0;
   }

   private void showNotification() {
   }

   private void updateNotification(int totalTime) {
   }

   // messages from the recorder: started, stopped, progress
   private Handler mHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
         // MSG_DELIVER_DATA carries the elapsed total time in arg1.
         switch (msg.what) {
            case RecMicToMp3.MSG_REC_STOPPED:
               stopNotification();
               releaseWakeLock();
               break;
            case RecMicToMp3.MSG_REC_STARTED:
               showNotification();
               acquireWakeLock();
               break;
            case RecMicToMp3.MSG_DELIVER_DATA:
               updateNotification(msg.arg1);
               break;
         }
      }
   };

}

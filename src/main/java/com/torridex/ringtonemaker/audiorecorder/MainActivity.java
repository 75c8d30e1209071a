/*
 * Acts as the screen for a recording service: once storage is usable and RECORD_AUDIO is granted,
 * it hands a Messenger to MainService and then drives recording only by sending command intents
 * through startService. Every reply comes back as a message to mHandler, which updates mStatus and
 * shows or hides the buttons and labels. mStatus is the shared state that the record/pause and
 * stop clicks read, and it changes only when a reply arrives. After a stop, discard deletes the
 * file at the stored record path and done sends it to the editor; both then finish the activity.
 */
package com.torridex.ringtonemaker.audiorecorder;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.torridex.commonlib.dialog.MhmCustomDialog;
import com.torridex.commonlib.utils.MhmUtils;
import com.torridex.ringtonemaker.MLog;
import com.torridex.ringtonemaker.R;
import com.torridex.ringtonemaker.RingtoneEditActivity;
import com.torridex.ringtonemaker.RingtoneEditActivity_Api29;

import java.io.File;

/**
 * This class provides methods to record audios
 */
public class MainActivity extends Activity implements View.OnClickListener {

  /** The Constant REC_STATUS_IDLE. */
  public static final int REC_STATUS_IDLE = 0;

  /** The Constant REC_STATUS_RECORDING. */
  public static final int REC_STATUS_RECORDING = 1;

  /** The Constant REC_STATUS_PAUSING. */
  public static final int REC_STATUS_PAUSING = 2;

  /** The m recorder button. */
  private Button mRecordPauseButton = null;

  /** The m stop button. */
  private Button mStopButton = null;

  /** The m discard button. */
  private Button mDiscardButton = null;

  /** The m done button. */
  private Button mDoneButton = null;

  /** The m settings button. */
  private Button mSettingsButton = null;

  /** The m paused text. */
  private TextView mPausedText = null;

  /** The m duration text. */
  private TextView mDurationText = null;

  /**
   * Shown on MSG_REC_STARTED and MSG_REC_RESUMED, and hidden on pause and stop.
   */
  private ImageView mRecordingIcon;

  /**
   * Made visible on start, pause and stop, and gone after any recording error.
   */
  private RelativeLayout mRecordInfoLayout = null;

  /** The m record console layout. */
  private RelativeLayout mRecordConsoleLayout = null;

  /** The m record images layout. */
  private RelativeLayout mRecordImagesLayout = null;

  /** The m status. */
  private int mStatus;

  /** The m is destroyed. */
  private boolean mIsDestroyed = false;

  /** The m messenger. */
  private Messenger mMessenger = null;

  /**
   * Matched in onRequestPermissionsResult, so results for other request codes are passed by.
   */
  private static final int PERMISSION_RECORD_AUDIO_REQUEST_CODE = 9765;
  private boolean mIsPermissionsGranted = false;
  /**
   * Kept so that a second denial dismisses the earlier dialog before a new one is built, and so
   * its buttons can dismiss it.
   */
  private AlertDialog mPermissionDialog = null;

  /**
   * Ids passed to showDialog and turned into dialogs by onCreateDialog.
   */
  public static final int DIALOG_PROMPT_RATE = 1;
  public static final int DIALOG_ERROR_START_RECORD = 2;
  public static final int DIALOG_NOT_ENOUGH_STORAGE = 3;
  public static final int DIALOG_NO_SD_CARD = 4;

  /**
   * Created in initialMe only, so it stays null if the service never registers; onDestroy checks
   * for that before closing it.
   */
  private AudioRecorderDb mAudioRecorderDb = null;

  /*
   * (non-Javadoc)
   *
   * @see android.app.Activity#onCreate(android.os.Bundle)
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Set before anything else because initialMe later looks up its views with findViewById, which
    // needs this layout.
    setContentView(R.layout.activity_main);

    // SD_CARD_OK allows recording, SD_CARD_NOT_EXIST shows the no-SD-card dialog, and any other
    // value shows the not-enough-storage dialog. That dialog's OK button finishes the activity.
    int sdCardStatus = CommonDefine.checkSdCardStatus();
    if (sdCardStatus == CommonDefine.SD_CARD_OK) {
      // Nothing is initialised here. Views and listeners are set up only after the service answers
      // the registration with MSG_REC_REGISTERED, so the fields stay null until then.
      checkAndRequestPermissions();
    }
    else {
      // Both storage failures share createSdCardErrorDialog and differ only in the message.
      showDialog(sdCardStatus == CommonDefine.SD_CARD_NOT_EXIST ?
              DIALOG_NO_SD_CARD : DIALOG_NOT_ENOUGH_STORAGE);
    }
  }

  public void checkAndRequestPermissions() {
    // When not yet granted, the answer comes later through onRequestPermissionsResult; otherwise
    // registration starts at once.
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
            != PackageManager.PERMISSION_GRANTED) {

      ActivityCompat.requestPermissions(this,
              new String[]{Manifest.permission.RECORD_AUDIO},
              PERMISSION_RECORD_AUDIO_REQUEST_CODE);
    }
    else {
      permissionGranted();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == PERMISSION_RECORD_AUDIO_REQUEST_CODE) {
      // An empty grantResults array, as when the request is interrupted, counts as a denial and
      // leads to the settings dialog.
      if (grantResults.length > 0
              && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        permissionGranted();
      }
      else {
        showPermissionSettingDialog();
      }
    }
  }

  private void permissionGranted() {
    // Registration is the only path that leads to the service sending MSG_REC_REGISTERED, which
    // triggers initialMe.
    registerToService();
    // The flag is set once registerToService has returned; the service's answer comes later as a
    // message.
    mIsPermissionsGranted = true;
  }

  /*
   * (non-Javadoc)
   *
   * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // Back is consumed and passed to the service as COMMAND_UNREGISTER_OBSERVER instead of
      // finishing directly. Any finish comes from the service, through MSG_REC_UNREGISTERED.
      Intent intent = MainService.getIntent(this, MainService.COMMAND_UNREGISTER_OBSERVER);
      startService(intent);
      return true;
    }
    // Keys other than back keep their default handling.
    return super.onKeyDown(keyCode, event);
  }

  /**
   * This method will register to the main service.
   */
  private void registerToService() {
    // Wraps mHandler, which belongs to the main thread, so the service's messages are handled
    // where the views can be touched.
    mMessenger = new Messenger(mHandler);

    /* register to MainService */
    Intent intent = MainService.getIntent(this, MainService.COMMAND_REGISTER_OBSERVER);
    // The Messenger goes to the service as an intent extra; this is the only channel its replies
    // use.
    intent.putExtra(MainService.FIELD_MESSENGER, mMessenger);
    startService(intent);
  }

  /**
   * Called once the service reports it is initialized, to set up the member variables of this class.
   */
  private void initialMe() {
    mAudioRecorderDb = new AudioRecorderDb(this, true);

    mRecordConsoleLayout = (RelativeLayout) findViewById(R.id.layout_record_console);
    mRecordImagesLayout = (RelativeLayout) findViewById(R.id.layout_record_images);
    mRecordInfoLayout = (RelativeLayout) findViewById(R.id.layout_record_info);

    mRecordPauseButton = (Button) findViewById(R.id.btn_recordpause);
    // mStatus is reset to REC_STATUS_IDLE at the end of initialMe, so the first click sends
    // COMMAND_START_RECORDING.
    mRecordPauseButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The command depends on mStatus: idle sends COMMAND_START_RECORDING, recording sends
        // COMMAND_PAUSE_RECORDING, and pausing sends COMMAND_RESUME_RECORDING. mStatus changes only
        // when the service replies, not on the click.
        if (mStatus == REC_STATUS_IDLE) {
          Intent intent = MainService.getIntent(MainActivity.this, MainService.COMMAND_START_RECORDING);
          startService(intent);
        }
        else if (mStatus == REC_STATUS_RECORDING) {
          Intent intent = MainService.getIntent(MainActivity.this, MainService.COMMAND_PAUSE_RECORDING);
          startService(intent);
        }
        else if (mStatus == REC_STATUS_PAUSING) {
          Intent intent = MainService.getIntent(MainActivity.this, MainService.COMMAND_RESUME_RECORDING);
          startService(intent);
        }
      }
    });

    mStopButton = (Button) findViewById(R.id.btn_stop);
    mStopButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The discard and done buttons are shown when stop is requested, before the service
        // confirms with MSG_REC_STOPPED.
        if (mStatus == REC_STATUS_RECORDING || mStatus == REC_STATUS_PAUSING) {
          Intent intent = MainService.getIntent(MainActivity.this, MainService.COMMAND_STOP_RECORDING);
          startService(intent);

          // mDiscardButton and mDoneButton are assigned further down; this still works because the
          // click can only run after initialMe has finished.
          mDiscardButton.setVisibility(View.VISIBLE);
          mDoneButton.setVisibility(View.VISIBLE);
        }
      }
    });

    mDiscardButton = (Button) findViewById(R.id.btn_discard);
    // The activity's own onClick tells discard and done apart by view id.
    mDiscardButton.setOnClickListener(this);
    mDoneButton = (Button) findViewById(R.id.btn_done);
    mDoneButton.setOnClickListener(this);

    mSettingsButton = (Button) findViewById(R.id.btn_settings);
    mSettingsButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(MainActivity.this, RecorderSettingsActivity.class);
        startActivity(intent);
      }
    });

    mDurationText = (TextView) findViewById(R.id.text_duration);
    // The MSG_REC_STARTED reply writes formatTime2String(0) over this text when recording begins.
    mDurationText.setText("00:00");
    mPausedText = (TextView) findViewById(R.id.text_paused);
    mRecordingIcon = (ImageView) findViewById(R.id.recording_icon);

    refreshData();
    loadAd();

    // Set last, after every view has been found, so the click listeners never see a status before
    // the views exist.
    mStatus = REC_STATUS_IDLE;
  }

  /*
   * (non-Javadoc)
   *
   * @see android.app.Activity#onPause()
   */
  @Override
  protected void onPause() {
    super.onPause();
  }

  /*
   * (non-Javadoc)
   *
   * @see android.app.Activity#onResume()
   */
  @Override
  protected void onResume() {
    super.onResume();
  }

  /*
   * (non-Javadoc)
   *
   * @see android.app.Activity#onDestroy()
   */
  @Override
  protected void onDestroy() {
    // handleMessage checks this flag first, so replies that arrive after destruction are dropped
    // instead of touching the nulled views.
    mIsDestroyed = true;
    mMessenger = null;
    // The Messenger already handed to the service can still post to this handler object, which is
    // why the mIsDestroyed check is needed.
    mHandler = null;

    mSettingsButton = null;
    mRecordPauseButton = null;
    mStopButton = null;
    mDurationText = null;
    mPausedText = null;

    mRecordConsoleLayout = null;
    mRecordImagesLayout = null;
    mRecordInfoLayout = null;

    // Null when the service never sent MSG_REC_REGISTERED, for example after a storage error or a
    // denied permission.
    if (mAudioRecorderDb != null) {
      mAudioRecorderDb.close();
      mAudioRecorderDb = null;
    }

    super.onDestroy();
  }

  private void refreshData() {
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    // Ids that no case matches leave the result null.
    Dialog dialog = null;
    switch (id) {
      case DIALOG_PROMPT_RATE: {
        dialog = createPromptRateDialog();
      }
      break;

      case DIALOG_ERROR_START_RECORD: {
        dialog = createRecordErrorDialog();
      }
      break;

      case DIALOG_NOT_ENOUGH_STORAGE: {
        dialog = createSdCardErrorDialog(R.string.common_lang_not_enough_storage);
      }
      break;

      case DIALOG_NO_SD_CARD: {
        dialog = createSdCardErrorDialog(R.string.common_lang_no_sd_card);
      }
      break;

    }

    return dialog;
  }

  /**
   * Recording cannot go on without storage, so OK finishes the activity instead of just closing
   * the dialog.
   */
  private Dialog createSdCardErrorDialog(int resMsg) {
    Dialog dialog = new MhmCustomDialog.Builder(this)
            .setMessage(resMsg)
            .setEmphasizeType(0)
            .setPositiveButton(R.string.common_lang_ok,
                    new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                        finish();
                      }
                    }
            )
            .create();

    return dialog;
  }

  /**
   * Creates the prompt rate dialog.
   *
   * @return the dialog
   */
  private Dialog createPromptRateDialog() {
    // Later has no listener and only closes the dialog; Never turns off the prompt through
    // PreferenceUtil; Rate opens the store page for this package.
    Dialog dialog = new MhmCustomDialog.Builder(this)
            .setMessage(R.string.common_lang_rate_5_star_msg)
            .setEmphasizeType(1)

            .setPositiveButton(R.string.common_lang_later,
                    null)
            .setNegativeButton(R.string.common_lang_never,
                    new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                        PreferenceUtil.setPromptRate(MainActivity.this, false);
                      }
                    })
            .setNeutralButton(R.string.common_lang_rate,
                    new DialogInterface.OnClickListener() {
                      @Override
                      public void onClick(DialogInterface dialog, int which) {
                        // If no installed app handles the market: scheme, startActivity throws,
                        // and the exception is swallowed so the dialog closes quietly.
                        try {
                          startActivity(new Intent(
                                  Intent.ACTION_VIEW,
                                  Uri.parse("market://details?id=" + MainActivity.this.getPackageName())));
                        }
                        catch (Exception e) {
                          // ignored
                        }
                      }
                    })
            .create();

    return dialog;
  }

  /**
   * OK only closes the dialog; the error path has already set mStatus to idle, so recording can be
   * tried again.
   */
  private Dialog createRecordErrorDialog() {
    Dialog dialog = new MhmCustomDialog.Builder(this)
            .setMessage(R.string.start_record_error)
            .setEmphasizeType(0)
            .setPositiveButton(R.string.common_lang_ok,
                    null)
            .create();

    return dialog;
  }

  /** The m handler. */
  private Handler mHandler = new Handler() {
    public void handleMessage(Message msg) {
      if (mIsDestroyed)
        return;

      switch (msg.what) {
        // recording started
        case RecMicToMp3.MSG_REC_STARTED:
          // Status changes only here in the reply handler, never in the click handlers.
          mStatus = REC_STATUS_RECORDING;
          mSettingsButton.setVisibility(View.INVISIBLE);
          mRecordInfoLayout.setVisibility(View.VISIBLE);
          mRecordPauseButton.setBackgroundResource(R.drawable.btn_pause_background);
          mStopButton.setBackgroundResource(R.drawable.btn_stop_background);

          mDurationText.setText(MhmUtils.formatTime2String(0));

          mPausedText.setVisibility(View.GONE);

          mRecordingIcon.setVisibility(View.VISIBLE);
          break;

        // recording stopped
        case RecMicToMp3.MSG_REC_STOPPED:
          mSettingsButton.setVisibility(View.VISIBLE);
          mRecordInfoLayout.setVisibility(View.VISIBLE);
          // After a stop, record and stop are disabled and made unclickable, leaving only discard
          // and done to act on the file.
          mRecordPauseButton.setBackgroundResource(R.drawable.ic_record_disable);
          mRecordPauseButton.setClickable(false);
          mStopButton.setBackgroundResource(R.drawable.ic_stop_disable);
          mStopButton.setClickable(false);
          mPausedText.setVisibility(View.GONE);

          mRecordingIcon.setVisibility(View.GONE);

          playNewRecordAnimation();

          mStatus = REC_STATUS_IDLE;
          break;

        // recording errors
        case RecMicToMp3.MSG_ERROR_REC_START:
        // All four error messages fall through to the same reset to idle and the same error
        // dialog.
        case RecMicToMp3.MSG_ERROR_AUDIO_RECORD:
        case RecMicToMp3.MSG_ERROR_INITIALIZE:
        case RecMicToMp3.MSG_ERROR_STATUS:
          mSettingsButton.setVisibility(View.VISIBLE);
          mRecordInfoLayout.setVisibility(View.GONE);
          mRecordPauseButton.setBackgroundResource(R.drawable.btn_record_background);
          mStopButton.setBackgroundResource(R.drawable.ic_stop_disable);

          mDurationText.setText(MhmUtils.formatTime2String(0));

          mPausedText.setVisibility(View.GONE);
          mStatus = REC_STATUS_IDLE;

          showDialog(DIALOG_ERROR_START_RECORD);
          break;

        // pause done
        case RecMicToMp3.MSG_REC_PAUSED:
          // In pausing state the record/pause button shows the record image again, and its next
          // click sends COMMAND_RESUME_RECORDING.
          mStatus = REC_STATUS_PAUSING;
          mSettingsButton.setVisibility(View.INVISIBLE);
          mRecordInfoLayout.setVisibility(View.VISIBLE);
          mRecordPauseButton.setBackgroundResource(R.drawable.btn_record_background);
          mStopButton.setBackgroundResource(R.drawable.btn_stop_background);

          mPausedText.setVisibility(View.VISIBLE);

          mRecordingIcon.setVisibility(View.GONE);
          break;
        // resume done
        case RecMicToMp3.MSG_REC_RESUMED:
          mStatus = REC_STATUS_RECORDING;
          mRecordPauseButton.setBackgroundResource(R.drawable.btn_pause_background);
          mStopButton.setBackgroundResource(R.drawable.btn_stop_background);
          mPausedText.setVisibility(View.GONE);
          mRecordingIcon.setVisibility(View.VISIBLE);
          break;

        // duration tick
        case RecMicToMp3.MSG_DELIVER_DATA:
          byte[] data = (byte[]) msg.obj;
          int duration = msg.arg1;
          // arg1 carries the elapsed time from the service, formatted the same way as the zero
          // shown at start.
          mDurationText.setText(MhmUtils.formatTime2String(duration));
          break;

        // service initialized
        case RecMicToMp3.MSG_REC_REGISTERED:
          // Views and listeners exist only after this call; every other case reads the fields set
          // up in initialMe.
          initialMe();
          break;
        // service asks to finish
        case RecMicToMp3.MSG_REC_UNREGISTERED:
          // The reply to the COMMAND_UNREGISTER_OBSERVER sent on back, and the only place back
          // actually finishes the activity.
          MainActivity.this.finish();
          break;
      }
    }

  };

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_discard: {
        // Both buttons act on the same path read from preferences.
        String recordPath = PreferenceUtil.getRecordFullPath(this);
        File file = new File(recordPath);
        // Deletes only a file that exists, then finishes either way.
        if (file.exists()) {
          file.delete();
        }
        finish();
      }
      break;

      case R.id.btn_done: {
        String recordPath = PreferenceUtil.getRecordFullPath(this);
        Uri uri = Uri.fromFile(new File(recordPath));
        // Sends a media scanner broadcast for the file's Uri so the new recording gets indexed.
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        sendBroadcast(scanIntent);

        try {
          // From API 29 the editor gets the path and name as extras; on older versions the path is
          // passed as the intent data.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The name is the part after the last slash: "/music/rec1.mp3" gives "rec1.mp3"; with
            // no slash, lastIndexOf gives -1, plus 1 is 0, so the whole path is used.
            String audioName = recordPath.substring(recordPath.lastIndexOf("/") + 1);

            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.putExtra("FromRingtoneSelectList", false);
            intent.putExtra("AudioFullPath", recordPath);
            intent.putExtra("AudioName", audioName);
            intent.setClassName(getPackageName(), RingtoneEditActivity_Api29.class.getName());
            startActivityForResult(intent, CommonDefine.ACTIVITY_REQUEST_VIEW_RECORD);
          }
          else {
            Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(recordPath));
            intent.setClassName(getPackageName(), RingtoneEditActivity.class.getName());
            startActivityForResult(intent, CommonDefine.ACTIVITY_REQUEST_VIEW_RECORD);
          }
        } catch (Exception e) {
          // A failed start is only logged; the user gets no message.
          MLog.d("Couldn't start editor");
        }
        // The activity finishes whether or not the editor started, so the result for
        // ACTIVITY_REQUEST_VIEW_RECORD is never received here.
        finish();
      }
      break;
    }
  }


  // -------------------- permission --------------------
  private void showPermissionSettingDialog() {
    // Drops the earlier dialog so at most one permission dialog is on screen.
    if (mPermissionDialog != null) {
      mPermissionDialog.dismiss();
      mPermissionDialog = null;
    }

    mPermissionDialog = new AlertDialog.Builder(this).create();
    mPermissionDialog.setCanceledOnTouchOutside(false);
    // Shown before its window is changed: AlertDialog sets up its own content the first time it is
    // shown, and that would replace the custom layout set below.
    mPermissionDialog.show();

    Window window = mPermissionDialog.getWindow();
    WindowManager.LayoutParams lp = window.getAttributes();

    window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    lp.gravity = Gravity.CENTER;
    // Together with FLAG_DIM_BEHIND, dims the activity behind the centered dialog to 45 percent.
    lp.dimAmount = 0.45f;

    window.setAttributes(lp);

    window.setContentView(R.layout.common_permissions_dialog);
    // A transparent window background lets the layout's own background be the only visible frame.
    window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

    TextView textView = (TextView) window.findViewById(R.id.text_body);
    textView.setText(R.string.common_permissions_go_setting);

    Button button = (Button) window.findViewById(R.id.btn_permission_ok);
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The activity finishes after opening the app's settings page, so after granting there the
        // user must start the screen again.
        mPermissionDialog.dismiss();
        mPermissionDialog = null;
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
        MainActivity.this.finish();
      }
    });

    button = (Button) window.findViewById(R.id.btn_permission_cancel);
    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Cancel also finishes the activity, since nothing can be recorded without the permission.
        mPermissionDialog.dismiss();
        mPermissionDialog = null;
        MainActivity.this.finish();
      }
    });
  }

  private void loadAd() {
  }

  private void playNewRecordAnimation() {
  }

}

package com.torridex.ringtonemaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torridex.ringtonemaker.audiorecorder.CommonDefine;

import java.io.File;
import java.io.OutputStream;
import java.util.Locale;

/**
 * The ringtone editor: shows a file's name and length, takes a start and an end in seconds,
 * previews that part and saves it as a new file through the media store. Callers before Android
 * 10 start it with the file's path as the intent's data; RingtoneEditActivity_Api29 reads the
 * extras that callers put from Android 10 on.
 */
public class RingtoneEditActivity extends Activity implements View.OnClickListener {

	protected String mFilePath;
	protected String mFileName;
	protected boolean mFromSelectList;
	private CheapSoundFile mSoundFile;
	private EditText mStartText;
	private EditText mEndText;
	private Button mPlayButton;
	private MediaPlayer mPlayer = null;
	private AlertDialog mSaveDialog = null;
	private Handler mHandler = new Handler();

	private Runnable mStopPlayer = new Runnable() {
		@Override
		public void run() {
			stopPlayer();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ringtone_edit);
		try {
			// readInput must run first: create needs mFilePath.
			readInput();
			mSoundFile = CheapSoundFile.create(mFilePath);
		} catch (Exception e) {
			MLog.e(e.toString());
			Toast.makeText(this, R.string.edit_read_failed, Toast.LENGTH_LONG).show();
			// Any failure, including an intent with no data or extras, ends the editor with a
			// message.
			finish();
			return;
		}
		// Shown rounded down, so that the end it fills in is never past the file.
		String length = String.format(Locale.US, "%.2f", Math.floor(getLengthSeconds() * 100) / 100);
		((TextView) findViewById(R.id.edit_file_name)).setText(mFileName);
		((TextView) findViewById(R.id.edit_file_length)).setText(getString(R.string.edit_length, length));
		mStartText = (EditText) findViewById(R.id.edit_start);
		mStartText.setText("0.00");
		mEndText = (EditText) findViewById(R.id.edit_end);
		mEndText.setText(length);
		mPlayButton = (Button) findViewById(R.id.edit_play);
		mPlayButton.setOnClickListener(this);
		findViewById(R.id.edit_save).setOnClickListener(this);
	}

	/**
	 * The path is the intent's data as the callers put it (Uri.parse(path)). Only the list starts
	 * the editor for a result from itself, so a list caller is how the editor knows it came from
	 * there.
	 */
	protected void readInput() {
		// Uri.parse keeps the string as given, so toString returns the path the caller put.
		mFilePath = getIntent().getData().toString();
		mFileName = mFilePath.substring(mFilePath.lastIndexOf("/") + 1);
		ComponentName caller = getCallingActivity();
		// getCallingActivity is null unless the editor was started for a result.
		mFromSelectList = caller != null && RingtoneSelectActivity.class.getName().equals(caller.getClassName());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_play:
			onPlay();
			break;
		case R.id.edit_save:
			showSaveDialog();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stopped here so playback does not outlive the visible screen.
		stopPlayer();
	}

	private double getFramesPerSecond() {
		// For an MP3 at 44100 Hz: 44100 / 1152 = 38.28 frames a second; for a WAV it is the sample
		// rate.
		return mSoundFile.getSampleRate() / (double) mSoundFile.getSamplesPerFrame();
	}

	private double getLengthSeconds() {
		return mSoundFile.getNumFrames() / getFramesPerSecond();
	}

	/**
	 * Returns the first frame and the frame after the last for the typed seconds: every frame the
	 * span touches. Shows a message and returns null when the start is not before the end or the
	 * end is past the file.
	 */
	private int[] getFrameRange() {
		double start = -1;
		double end = -1;
		try {
			start = Double.parseDouble(mStartText.getText().toString());
			end = Double.parseDouble(mEndText.getText().toString());
		} catch (NumberFormatException e) {
		}
		// A value that does not parse stays -1 and fails start >= 0.
		if (!(start >= 0 && start < end && end <= getLengthSeconds())) {
			Toast.makeText(this, R.string.edit_bad_range, Toast.LENGTH_SHORT).show();
			return null;
		}
		// The end is rounded up and the start down: 1.0 to 2.0 seconds at 38.28 frames a second
		// gives frames 38 to 77. Clamped because rounding up can pass the last frame.
		int endFrame = Math.min((int) Math.ceil(end * getFramesPerSecond()), mSoundFile.getNumFrames());
		return new int[] {(int) (start * getFramesPerSecond()), endFrame};
	}

	private int toMillis(int frame) {
		// Milliseconds from the file's start to the given frame.
		return (int) (frame * 1000.0 / getFramesPerSecond());
	}

	/**
	 * Plays the chosen part, or stops it when it is playing.
	 */
	private void onPlay() {
		if (mPlayer != null) {
			stopPlayer();
			return;
		}
		int[] range = getFrameRange();
		if (range == null) {
			return;
		}
		try {
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(mFilePath);
			mPlayer.prepare();
			mPlayer.seekTo(toMillis(range[0]));
			mPlayer.start();
			// The stop runs after the span's length, counted from start.
			mHandler.postDelayed(mStopPlayer, toMillis(range[1]) - toMillis(range[0]));
			mPlayButton.setText(R.string.stop);
		} catch (Exception e) {
			MLog.e(e.toString());
			stopPlayer();
		}
	}

	private void stopPlayer() {
		// A pending stop is removed so it cannot end a later playback.
		mHandler.removeCallbacks(mStopPlayer);
		if (mPlayer != null) {
			try {
				// stop throws IllegalStateException in some states, such as after a failed
				// prepare; release runs either way.
				mPlayer.stop();
			} catch (IllegalStateException e) {
			}
			mPlayer.release();
			mPlayer = null;
		}
		// Null when onCreate ended early, yet onPause still runs.
		if (mPlayButton != null) {
			mPlayButton.setText(R.string.edit_preview);
		}
	}

	private void showSaveDialog() {
		final int[] range = getFrameRange();
		if (range == null) {
			return;
		}
		View view = getLayoutInflater().inflate(R.layout.ringtone_save_dialog, null);
		final EditText nameText = (EditText) view.findViewById(R.id.save_name);
		int dot = mFileName.lastIndexOf(".");
		// dot > 0 keeps a name that starts with its only dot whole.
		nameText.setText(dot > 0 ? mFileName.substring(0, dot) : mFileName);
		final Spinner kindSpinner = (Spinner) view.findViewById(R.id.save_kind);
		// 3 is ringtone, in the order of R.array.ringtone_advance_array.
		kindSpinner.setSelection(3);
		final CheckBox favoriteBox = (CheckBox) view.findViewById(R.id.save_favorite);
		mSaveDialog = new AlertDialog.Builder(this)
			.setTitle(R.string.save_dialog_title)
			.setView(view)
			.setPositiveButton(R.string.edit_save, null)
			.setNegativeButton(R.string.delete_cancel_button, null)
			.create();
		mSaveDialog.show();
		// Set after show, so that a refused name leaves the dialog open.
		mSaveDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String title = nameText.getText().toString().trim();
				if (title.length() == 0) {
					Toast.makeText(RingtoneEditActivity.this, R.string.save_empty_name, Toast.LENGTH_SHORT).show();
					return;
				}
				if (saveRingtone(title, kindSpinner.getSelectedItemPosition(), favoriteBox.isChecked(), range)) {
					mSaveDialog.dismiss();
					afterSave();
				}
			}
		});
	}

	/**
	 * Writes frames range[0] to range[1] - 1 to a new file in MRingtoneMaker (a favourite in its
	 * UserFavorite folder) through the media store: the row first, then the bytes through
	 * openOutputStream. kind is 0 music, 1 alarm, 2 notification, 3 ringtone, the order of
	 * R.array.ringtone_advance_array.
	 */
	private boolean saveRingtone(String title, int kind, boolean favorite, int[] range) {
		// create accepts only names ending in .mp3 or .wav, so there is always a dot here. The new
		// file keeps the source's format.
		String extension = mFilePath.substring(mFilePath.lastIndexOf(".")).toLowerCase(Locale.US);
		String folder = CommonDefine.SAVE_AS_DIR_NAME + "/" + (favorite ? CommonDefine.FAVORITE_TAG + "/" : "");
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.TITLE, title);
		values.put(MediaStore.Audio.Media.ARTIST, getString(R.string.artist_name));
		values.put(MediaStore.MediaColumns.MIME_TYPE, ".wav".equals(extension) ? "audio/x-wav" : "audio/mpeg");
		values.put(MediaStore.Audio.Media.IS_MUSIC, kind == 0);
		values.put(MediaStore.Audio.Media.IS_ALARM, kind == 1);
		values.put(MediaStore.Audio.Media.IS_NOTIFICATION, kind == 2);
		values.put(MediaStore.Audio.Media.IS_RINGTONE, kind == 3);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			// From Android 10 on the media store takes audio only under its standard folders.
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES + "/" + folder);
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, title + extension);
		} else {
			File dir = new File(Environment.getExternalStorageDirectory(), folder);
			// Before Android 10 the file path goes in DATA, so the folder must exist first.
			dir.mkdirs();
			values.put(MediaStore.MediaColumns.DATA, new File(dir, title + extension).getAbsolutePath());
		}
		Uri uri = null;
		try {
			uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			OutputStream out = getContentResolver().openOutputStream(uri);
			try {
				// range[1] - range[0] frames, starting at range[0].
				mSoundFile.writeFile(out, range[0], range[1] - range[0]);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			MLog.e(e.toString());
			if (uri != null) {
				// The row is removed on failure, so no empty entry stays in the media store.
				getContentResolver().delete(uri, null, null);
			}
			Toast.makeText(this, R.string.save_failed, Toast.LENGTH_SHORT).show();
			return false;
		}
		Toast.makeText(this, R.string.save_done, Toast.LENGTH_SHORT).show();
		return true;
	}

	/**
	 * Back to the list that started the editor, or on to the list from the recorder or a scan.
	 */
	private void afterSave() {
		if (mFromSelectList) {
			// The list started the editor for a result, so this returns to it.
			setResult(RESULT_OK);
		} else {
			startActivity(new Intent(this, RingtoneSelectActivity.class));
		}
		finish();
	}
}

/*
 * Drives the voice recorder end to end under Robolectric. MainActivity sends commands to
 * MainService, and pump delivers each queued intent to one service instance that it builds on
 * first use. ShadowAudioRecord supplies the microphone samples, from a Tone in some tests. Tests
 * wait by polling and pumping, then check the saved MP3 by walking its frame headers, the
 * AudioRecorderDb row, the MediaStore index, the dialogs shown and the editor launch. One test
 * drives RecMicToMp3 directly, through a handler that can hold its recording thread; after every
 * test the service is destroyed so no recording carries over.
 */
package com.torridex.ringtonemaker.audiorecorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torridex.commonlib.utils.MhmUtils;
import com.torridex.ringtonemaker.Phone;
import com.torridex.ringtonemaker.R;
import com.torridex.ringtonemaker.RingtoneEditActivity_Api29;
import com.torridex.ringtonemaker.audiorecorder.lame.SimpleLame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class RecorderTest {
	private Application app;
	/**
	 * The single service instance that every pumped intent goes to; it is null until the first
	 * intent arrives.
	 */
	private MainService service;
	/**
	 * Start id given to each delivered intent, counting up across the whole test.
	 */
	private int startId;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Phone.setUp();
	}

	@After
	public void stopRecorder() {
		// Destroying the service ends any recording a test left running.
		if (service != null) service.onDestroy();
	}

	/** A 440 Hz tone, 50 ms a read in real time, that notes the loudest sample the app left in the buffer after its last read. */
	static class Tone implements ShadowAudioRecord.AudioRecordSource {
		final int rate;
		long t;
		volatile int peakWritten, peakLeft;
		Tone(int rate) { this.rate = rate; }
		@Override public int readInShortArray(short[] b, int off, int size, boolean blocking) {
			// Returns at most rate / 20 samples, which is 50 ms of audio: 2205 at 44100 Hz, 400 at
			// 8000 Hz.
			int n = Math.min(size, rate / 20);
			for (int i = 0; i < n; i++) {
				// Before a slot is overwritten, its sample is taken into peakLeft; the first read
				// is skipped because nothing processed is in the buffer yet.
				if (t > 0) peakLeft = Math.max(peakLeft, Math.abs(b[off + i]));
				// Using t + i keeps the sine's phase continuous from one read to the next.
				b[off + i] = (short) (10000 * Math.sin(2 * Math.PI * 440 * (t + i) / rate));
				peakWritten = Math.max(peakWritten, Math.abs(b[off + i]));
			}
			t += n;
			// The sleep paces reads like a real microphone, so the length of a recording follows
			// wall-clock time.
			try { Thread.sleep(50); } catch (InterruptedException e) { }
			return n;
		}
	}

	/** Delivers the started-service intents to one MainService, as the system would, then runs the main looper. */
	private void pump() {
		Intent i;
		// Drains every queued start in order, so several commands sent before a single pump all
		// reach the service.
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			if (service == null) service = Robolectric.buildService(MainService.class).create().get();
			service.onStartCommand(i, 0, ++startId);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void waitFor(BooleanSupplier c) throws Exception {
		// Up to 100 tries, 50 ms apart (about 5 s), pumping on each try so service commands and
		// main-looper messages keep moving.
		for (int i = 0; i < 100 && !c.getAsBoolean(); i++) { Thread.sleep(50); pump(); }
		assertTrue(c.getAsBoolean());
	}

	private MainActivity openRecorder() {
		// as GuideActivity starts it
		MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
		pump();
		return a;
	}

	private void click(Activity a, int id) {
		a.findViewById(id).performClick();
		pump();
	}

	/** Records for about ms milliseconds from the record button to the stop button; returns the recording. */
	private File record(MainActivity a, long ms) throws Exception {
		click(a, R.id.btn_recordpause);
		// The recording icon marks that recording has begun; the settings button returning after
		// stop marks the recorder idle again.
		waitFor(() -> a.findViewById(R.id.recording_icon).getVisibility() == View.VISIBLE);
		Thread.sleep(ms);
		click(a, R.id.btn_stop);
		waitFor(() -> a.findViewById(R.id.btn_settings).getVisibility() == View.VISIBLE);
		return new File(PreferenceUtil.getRecordFullPath(app));
	}

	private File recordings() {
		return new File(MhmUtils.getDataStorageDir(app) + "Your_Recordings/");
	}

	/** Walks the MP3's frame headers (MPEG 1, 2, 2.5 layer III); returns {frames, sample rate, kbps, samples per frame}. */
	static int[] frames(File f) throws Exception {
		byte[] b = Files.readAllBytes(f.toPath());
		int[] kbps1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
		int[] kbps2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
		int pos = 0, n = 0;
		int[] first = null;
		// Stops once fewer than 4 bytes remain; the check after the loop then requires the last
		// frame to end exactly at the file's end.
		while (pos + 4 <= b.length) {
			int h = (b[pos] & 255) << 24 | (b[pos + 1] & 255) << 16 | (b[pos + 2] & 255) << 8 | (b[pos + 3] & 255);
			// The mask keeps the 11 sync bits and the two layer bits; the expected value has every
			// sync bit set and layer bits 01, which is layer III.
			assertEquals("frame header at " + pos, 0xFFE20000, h & 0xFFE60000);
			// A version field of 3 is MPEG 1, 2 is MPEG 2 and 0 is MPEG 2.5.
			int version = (h >> 19) & 3, mpeg1 = version == 3 ? 1 : 0;
			// The base rate is halved for MPEG 2 and quartered for MPEG 2.5: index 2 gives 32000,
			// and 32000 >> 2 is 8000.
			int rate = new int[] {44100, 48000, 32000}[(h >> 10) & 3] >> (mpeg1 == 1 ? 0 : version == 2 ? 1 : 2);
			int kbps = (mpeg1 == 1 ? kbps1 : kbps2)[(h >> 12) & 15];
			int[] kind = {rate, kbps, mpeg1 == 1 ? 1152 : 576};
			if (first == null) first = kind;
			// Every frame must share the first frame's rate, bitrate and samples per frame.
			assertArrayEquals(first, kind);
			// Frame length in bytes, plus the padding bit: MPEG 1 at 32 kbps and 44100 Hz gives
			// 144 * 32000 / 44100 = 104, or 105 when padded; MPEG 2.5 at 8 kbps and 8000 Hz gives
			// 72.
			pos += (mpeg1 == 1 ? 144 : 72) * kbps * 1000 / rate + ((h >> 9) & 1);
			n++;
		}
		assertEquals("ends on a whole frame", b.length, pos);
		return new int[] {n, first[0], first[1], first[2]};
	}

	@Test
	public void recordPauseResumeStopThenDoneOpensTheEditor() throws Exception {
		MainActivity a = openRecorder();
		TextView paused = a.findViewById(R.id.text_paused);
		click(a, R.id.btn_recordpause);
		waitFor(() -> a.findViewById(R.id.recording_icon).getVisibility() == View.VISIBLE);
		// recorded sums only the time spent recording: it starts at minus the start time, adds the
		// time of the pause, subtracts the time just before resume, then adds the stop time, about
		// 1.5 + 0.5 = 2 s.
		long recorded = -System.currentTimeMillis();
		// Settings stay hidden while recording.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.btn_settings).getVisibility());
		Thread.sleep(1500);
		recorded += System.currentTimeMillis();
		click(a, R.id.btn_recordpause);
		waitFor(() -> paused.getVisibility() == View.VISIBLE);
		Thread.sleep(1000);
		recorded -= System.currentTimeMillis();
		click(a, R.id.btn_recordpause);
		waitFor(() -> paused.getVisibility() == View.GONE);
		Thread.sleep(500);
		recorded += System.currentTimeMillis();
		click(a, R.id.btn_stop);
		waitFor(() -> a.findViewById(R.id.btn_done).getVisibility() == View.VISIBLE);

		File mp3 = new File(PreferenceUtil.getRecordFullPath(app));
		assertEquals(recordings(), mp3.getParentFile());
		int[] f = frames(mp3);
		assertEquals(44100, f[1]); // RecordQuality.QUALITY_HIGH, the default
		assertEquals(32, f[2]);
		// Length from the frames is frames times samples per frame over the rate, for example 77 *
		// 1152 / 44100 ≈ 2.01 s.
		double seconds = (double) f[0] * f[3] / f[1];
		AudioRecorderDb db = new AudioRecorderDb(app, false);
		List<RecordItem> rows = db.getAllRecords();
		db.close();
		assertEquals(1, rows.size());
		RecordItem row = rows.get(0);
		assertEquals(mp3.getName(), row.getFileName());
		assertEquals(mp3.length(), row.getFileSize());
		// The file must be within 0.3 s of the time spent recording, so the paused second must not
		// be in it.
		assertEquals(recorded / 1000.0, seconds, 0.3);
		assertTrue(row.getDuration() > seconds - 1 && row.getDuration() < seconds + 0.2); // whole seconds
		// Under ten seconds, the shown duration starts with 00:0.
		assertTrue(((TextView) a.findViewById(R.id.text_duration)).getText().toString().startsWith("00:0"));

		// Done must index the file in MediaStore under its path, start the editor and finish the
		// recorder.
		click(a, R.id.btn_done);
		Cursor indexed = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
				MediaStore.MediaColumns.DATA + "=?", new String[] {mp3.getPath()}, null);
		assertEquals(1, indexed.getCount());
		indexed.close();
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(RingtoneEditActivity_Api29.class.getName(), edit.getComponent().getClassName());
		assertTrue(a.isFinishing());
		Activity editor = Robolectric.buildActivity(RingtoneEditActivity_Api29.class, edit).setup().get();
		assertEquals(mp3.getName(), ((TextView) editor.findViewById(R.id.edit_file_name)).getText().toString());
		// The length is floored to two decimals, so 2.0114 s shows as 2.01.
		assertEquals(String.format(Locale.US, "Length: %.2f s", Math.floor(seconds * 100) / 100),
				((TextView) editor.findViewById(R.id.edit_file_length)).getText().toString());
	}

	@Test
	public void discardDeletesTheRecording() throws Exception {
		MainActivity a = openRecorder();
		// Discarding after a short recording must remove the file it made and close the screen.
		File mp3 = record(a, 500);
		assertTrue(mp3.length() > 0);
		click(a, R.id.btn_discard);
		assertFalse(mp3.exists());
		assertTrue(a.isFinishing());
	}

	@Test
	public void serviceIgnoresCommandsInTheWrongState() throws Exception {
		MainActivity a = openRecorder();
		TextView paused = a.findViewById(R.id.text_paused);
		// Pause, resume and stop sent while idle must leave the screen idle and create no file.
		for (int command : new int[] {MainService.COMMAND_PAUSE_RECORDING, MainService.COMMAND_RESUME_RECORDING,
				MainService.COMMAND_STOP_RECORDING}) {
			app.startService(MainService.getIntent(app, command));
		}
		pump();
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_settings).getVisibility());
		assertFalse(recordings().exists() && recordings().list().length > 0);

		click(a, R.id.btn_recordpause);
		waitFor(() -> a.findViewById(R.id.recording_icon).getVisibility() == View.VISIBLE);
		// Start and resume sent while already recording must neither pause nor begin a second
		// file.
		app.startService(MainService.getIntent(app, MainService.COMMAND_START_RECORDING));
		app.startService(MainService.getIntent(app, MainService.COMMAND_RESUME_RECORDING));
		pump();
		Thread.sleep(300);
		pump();
		assertEquals(View.GONE, paused.getVisibility());
		assertEquals(1, recordings().list().length);

		// Back goes to the service, which lets the screen go; the recording goes on until stopped.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		pump();
		assertTrue(a.isFinishing());
		// Stop sent after the screen has closed must still save the row with the file's name and
		// size.
		app.startService(MainService.getIntent(app, MainService.COMMAND_STOP_RECORDING));
		pump();
		AudioRecorderDb db = new AudioRecorderDb(app, false);
		List<RecordItem> rows = db.getAllRecords();
		db.close();
		assertEquals(1, rows.size());
		File mp3 = recordings().listFiles()[0];
		assertEquals(mp3.getName(), rows.get(0).getFileName());
		assertEquals(mp3.length(), rows.get(0).getFileSize());
	}

	@Test
	public void recorderIsReadyAfterAFileErrorAndKeepsAPauseOrStopAskedRightAfterStart() throws Exception {
		ShadowAudioRecord.setSource(new Tone(44100));
		RecMicToMp3 rec = new RecMicToMp3();
		// Holds the recording thread at its start message until the test has made its request.
		Semaphore go = new Semaphore(0);
		// Every message is swallowed, returning true as if sent, and sending the start message
		// blocks the sending thread on the semaphore, so the test decides when that thread gets
		// past it.
		rec.setHandler(new Handler(Looper.getMainLooper()) {
			@Override public boolean sendMessageAtTime(Message m, long at) {
				if (m.what == RecMicToMp3.MSG_REC_STARTED) go.acquireUninterruptibly();
				return true;
			}
		});
		File dir = app.getFilesDir();
		// start reports true even for a file in a missing folder; the recorder must then get back
		// to READY.
		assertTrue(rec.start(new File(dir, "no such folder/a.mp3").getPath(), 44100, 32, 5));
		waitFor(() -> rec.getStatus() == RecMicToMp3.STATUS_READY);

		assertTrue(rec.start(new File(dir, "a.mp3").getPath(), 44100, 32, 5));
		// Pause is asked for while the thread is held at its start message; after release, the
		// status must still be PAUSING.
		rec.pause();
		go.release();
		Thread.sleep(300);
		assertEquals(RecMicToMp3.STATUS_PAUSING, rec.getStatus());
		rec.stop();

		assertTrue(rec.start(new File(dir, "b.mp3").getPath(), 44100, 32, 5));
		// stop() runs on another thread so the test can release the held recording thread once
		// STOPPING is seen, then require stop() to return within 5 s and leave the recorder READY.
		Thread stopper = new Thread(rec::stop);
		stopper.start();
		while (rec.getStatus() != RecMicToMp3.STATUS_STOPPING) Thread.sleep(5);
		go.release();
		stopper.join(5000);
		assertFalse("stop() returns", stopper.isAlive());
		assertEquals(RecMicToMp3.STATUS_READY, rec.getStatus());
		rec.release();
	}

	@Test
	public void micErrorShowsTheStartErrorDialog() throws Exception {
		// Every read fails, so starting must end in the error dialog with the screen back to idle.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override public int readInShortArray(short[] b, int off, int n, boolean blocking) {
				return -3; // AudioRecord.ERROR_INVALID_OPERATION
			}
		});
		MainActivity a = openRecorder();
		click(a, R.id.btn_recordpause);
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals(app.getString(R.string.start_record_error),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dlg_msg)).getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_settings).getVisibility());
	}

	@Test
	public void refusedMicPermissionShowsTheSettingsDialog() {
		shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
		MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
		// The activity asks for the microphone when it is created; the test answers with the same
		// request code, denied.
		int code = shadowOf(a).getLastRequestedPermission().requestCode;
		a.onRequestPermissionsResult(code, new String[] {Manifest.permission.RECORD_AUDIO},
				new int[] {PackageManager.PERMISSION_DENIED});
		Dialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.common_permissions_go_setting),
				((TextView) d.findViewById(R.id.text_body)).getText().toString());
		// OK must open this app's details page in system settings and close the recorder without
		// starting the service.
		d.findViewById(R.id.btn_permission_ok).performClick();
		Intent settings = shadowOf(a).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:" + app.getPackageName(), settings.getDataString());
		assertTrue(a.isFinishing());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void noStorageAndNoSpaceShowTheirDialogAndFinishOnOk() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		expectStorageDialog(R.string.common_lang_no_sd_card);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Storage is mounted again, but with only 100 of 1000 blocks available, which the test
		// expects to be too little space.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 100, 100);
		expectStorageDialog(R.string.common_lang_not_enough_storage);
	}

	/**
	 * Builds a fresh recorder screen, checks the newest dialog's message, and requires that OK
	 * finishes the screen and that no service was started.
	 */
	private void expectStorageDialog(int message) {
		MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(message), ((TextView) d.findViewById(R.id.dlg_msg)).getText().toString());
		d.findViewById(R.id.positiveButton).performClick();
		assertTrue(a.isFinishing());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void settingsQualityAndVolumeAreSavedShownAndUsedByTheNextRecording() throws Exception {
		MainActivity a = openRecorder();
		click(a, R.id.btn_settings);
		Intent open = shadowOf(a).getNextStartedActivity();
		// Built from the intent the settings button started, as the system would build it.
		RecorderSettingsActivity s = Robolectric.buildActivity(RecorderSettingsActivity.class, open).setup().get();
		pump();
		TextView quality = s.findViewById(R.id.text_quality_selected);
		TextView volume = s.findViewById(R.id.record_volume_text);
		SeekBar bar = s.findViewById(R.id.seekbar_record_volume);
		assertEquals(app.getString(R.string.record_quality_high), quality.getText().toString());
		// Defaults are high quality and volume level 4.
		assertEquals(4, bar.getProgress());

		click(s, R.id.settings_quality_level);
		// The quality constant doubles as its item position in the dialog.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(RecordQuality.QUALITY_LOWEST);
		pump();
		// Four right presses move the volume bar from 4 to 8; the label shows one more than the
		// bar's value.
		for (int i = 0; i < 4; i++) {
			bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		}
		assertEquals(app.getString(R.string.record_quality_lowest), quality.getText().toString());
		assertEquals("Record volume: 9", volume.getText().toString());
		click(s, R.id.btn_settings_back);
		assertTrue(s.isFinishing());

		// Opened again, the screen shows what was saved (its own start-up callbacks write nothing).
		s = Robolectric.buildActivity(RecorderSettingsActivity.class, open).setup().get();
		pump();
		assertEquals(app.getString(R.string.record_quality_lowest),
				((TextView) s.findViewById(R.id.text_quality_selected)).getText().toString());
		// Reopened, the screen shows the saved lowest quality and volume 8.
		assertEquals(8, ((SeekBar) s.findViewById(R.id.seekbar_record_volume)).getProgress());
		assertEquals(RecordQuality.QUALITY_LOWEST, PreferenceUtil.getQualitySelected(app));

		Tone tone = new Tone(8000);
		ShadowAudioRecord.setSource(tone);
		// The lowest quality must produce 8000 Hz frames at 8 kbps.
		int[] f = frames(record(a, 1500));
		assertEquals(8000, f[1]);
		assertEquals(8, f[2]);
		// volume 8 of 0..8: 1.8 times the unchanged level 4
		assertEquals(1.8, (double) tone.peakLeft / tone.peakWritten, 0.01);
		// trick scales the first 3 samples in place by the level given: level 4 leaves them
		// unchanged, while level 8 makes 100 into 180 and ±30000 into ±54000 before holding each
		// to the short range.
		short[] loud = {30000, -30000, 100};
		SimpleLame.trick(loud, 3, 4);
		assertArrayEquals(new short[] {30000, -30000, 100}, loud);
		SimpleLame.trick(loud, 3, 8);
		assertArrayEquals(new short[] {32767, -32768, 180}, loud); // clipped, not wrapped
	}
}

package com.torridex.ringtonemaker;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioRecord;
import android.os.Environment;
import android.os.Process;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import standin.contacts.ContactsProvider;
import standin.media.MediaScannerReceiver;
import standin.media.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/** The phone the app runs on: its media store, contacts, storage, permissions, microphone and player. */
public class Phone {
	/** Length every media file plays for, in ms. */
	public static final int PLAY_MS = 60000;

	/**
	 * Call before each test. Registers the media store and contacts providers under the
	 * authorities the platform's URIs use, and a receiver for file scan broadcasts. It also mounts
	 * storage, grants permissions and feeds the microphone and player.
	 */
	public static void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		IntentFilter scan = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		// Without a data scheme the filter matches only intents that carry no data, so a scan
		// broadcast of Uri.fromFile(f) would never be delivered.
		scan.addDataScheme("file");
		app.registerReceiver(new MediaScannerReceiver(), scan, Context.RECEIVER_EXPORTED);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File root = Environment.getExternalStorageDirectory();
		root.mkdirs();
		// The root holds 1 << 20 = 1048576 blocks, of which 1 << 19 = 524288 are free and
		// available.
		ShadowStatFs.registerStats(root, 1 << 20, 1 << 19, 1 << 19);

		shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_CONTACTS,
				Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		allowWriteSettings(true);

		// One Tone per AudioRecord, so its sample count and clock carry over from read to read.
		// Weak keys let a released record's entry go; the map is synchronized because reads may
		// run on more than one thread.
		Map<AudioRecord, Tone> tones = Collections.synchronizedMap(new WeakHashMap<>());
		ShadowAudioRecord.setSourceProvider(record -> tones.computeIfAbsent(record, r -> new Tone(r.getSampleRate())));
		// Every data source reports a PLAY_MS duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(PLAY_MS, 0));
	}

	/** The user's answer on the "Modify system settings" screen (Settings.System.canWrite). */
	public static void allowWriteSettings(boolean allowed) {
		Application app = RuntimeEnvironment.getApplication();
		// MODE_ERRORED makes Settings.System.canWrite return false.
		shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
				Process.myUid(), app.getPackageName(), allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
	}

	/**
	 * A 440 Hz tone. A read gives at most 50 ms of it and returns when the time of the samples given
	 * since the recording (re)started has passed, so the samples keep pace with the clock.
	 */
	private static class Tone implements ShadowAudioRecord.AudioRecordSource {
		private final int mRate;
		/**
		 * Samples given since this record was created; it keeps the sine's phase continuous across
		 * reads.
		 */
		private long mSamples;
		/**
		 * System.nanoTime() at which the samples given so far are due to end.
		 */
		private long mDueNanos;

		Tone(int rate) {
			mRate = rate;
		}

		@Override
		public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
			// mRate / 20 is 50 ms of samples, e.g. 2205 at 44100 Hz.
			int n = Math.min(size, mRate / 20);
			for (int i = 0; i < n; i++, mSamples++) {
				data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * mSamples / mRate));
			}
			// After a pause the clock has run ahead: the tone resumes from now.
			mDueNanos = Math.max(mDueNanos, System.nanoTime()) + n * 1000000000L / mRate;
			// 2205 samples at 44100 Hz push the due time 50,000,000 ns further.
			long wait = mDueNanos - System.nanoTime();
			if (wait > 0) {
				try {
					// Splits the wait into ms and the nanosecond rest, e.g. 49,999,800 ns gives 49
					// ms and 999,800 ns. The rest is always in 0..999999 because wait is positive.
					Thread.sleep(wait / 1000000, (int) (wait % 1000000));
				} catch (InterruptedException e) {
					// Keeps the interrupt visible to the recorder thread; the samples are still
					// returned.
					Thread.currentThread().interrupt();
				}
			}
			return n;
		}
	}
}

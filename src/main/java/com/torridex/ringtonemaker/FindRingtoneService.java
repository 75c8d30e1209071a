/*
 * Scans external storage on a worker thread for audio files whose names CheapSoundFile accepts,
 * and asks the system media scanner to index each match. startFindRingtoneService passes
 * COMMAND_START_SEARCH_ALL_MUSIC, and onStartCommand then runs searchAllMusic. The worker posts
 * one MSG_SCAN_PROGRESS message per match to mHandler, which sends the scan broadcast. It then
 * posts a final MSG_SCAN_FINISH, and the handler stops the service. Both kinds of message go
 * through the same handler queue in posting order, so the stop comes after every broadcast of that
 * scan.
 */
package com.torridex.ringtonemaker;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class FindRingtoneService extends Service {
	public static String FIELD_COMMAND = "command";

	public static final int MSG_SCAN_PROGRESS = 1;
	public static final int MSG_SCAN_FINISH = 2;

	public static final int COMMAND_NONE = 0;
	public static final int COMMAND_START_SEARCH_ALL_MUSIC = 1;

	public MyHandler mHandler = new MyHandler(this);

	/**
	 * Holds the service only weakly, so queued messages do not keep it alive; once it is
	 * collected, messages are dropped at the null check.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<FindRingtoneService> mServiceWeakReference;

		public MyHandler(FindRingtoneService service) {
			this.mServiceWeakReference = new WeakReference<FindRingtoneService>(service);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			FindRingtoneService service = mServiceWeakReference.get();
			if (service == null) {
				return;
			}

			switch (msg.what) {
				case MSG_SCAN_PROGRESS:
					ResultItem item = (ResultItem) msg.obj;
					File f = new File(item.getAudioFilePath());
					Uri fileUri = Uri.fromFile(f);
					Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
					service.sendBroadcast(scanIntent);
					MLog.d("send MEDIA SCAN Broadcast");
					break;
				case MSG_SCAN_FINISH:
					service.stopSelf();
					break;
				default:
					break;
			}

			super.handleMessage(msg);
		}
	}


	@Override
	public void onCreate() {
		MLog.d("FindRingtoneService onCreate");
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Any command other than COMMAND_START_SEARCH_ALL_MUSIC starts the service without scanning.
	 */
	public static void startFindRingtoneService(Context ctx, int command) {
		Intent intent = new Intent(ctx, FindRingtoneService.class);
		intent.putExtra(FIELD_COMMAND, command);
		ctx.startService(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent carries no command, so nothing is scanned.
		if (intent == null) {
			return Service.START_NOT_STICKY;
		}

		int command = intent.getIntExtra(FIELD_COMMAND, COMMAND_NONE);
		MLog.d("onStartCommand, command is " + command);
		if (command == COMMAND_START_SEARCH_ALL_MUSIC) {
			searchAllMusic();
		}
		return Service.START_NOT_STICKY;
	}

	/**
	 * search all the music in the phone
	 */
	private void searchAllMusic() {
		// Each start with the search command runs its own walk on a new thread, off the main
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();

				// search in the sdcard card directory
				LinkedList<File> dirList = new LinkedList<File>();
				File f = new File(rootPath);
				// listFiles gives null for a missing or unreadable root; the queue then stays
				// empty and only the finish message goes out.
				File[] files = f.listFiles();
				if (files != null) {
					for (int i = 0; i < files.length; i++) {
						if (files[i].isDirectory()) {
							dirList.add(files[i]);
						} else {
							if (CheapSoundFile.isFilenameSupported(files[i].getName())) {
								ResultItem item = new ResultItem();
								item.setAudioFileName(files[i].getName());
								item.setAudioFilePath(files[i].getAbsolutePath());
								Message msg = mHandler.obtainMessage(MSG_SCAN_PROGRESS, item);
								mHandler.sendMessage(msg);
							}
						}
					}
				}
				// Directories are appended at the end and taken from the front, so the tree is
				// walked breadth first: root/a and root/b come before root/a/c.
				while (!dirList.isEmpty()) {
					f = dirList.removeFirst();
					if (f.isDirectory()) {
						files = f.listFiles();
						if (files == null) {
							continue;
						}
						for (int j = 0; j < files.length; j++) {
							if (files[j].isDirectory()) {
								dirList.add(files[j]);
							} else {
								if (CheapSoundFile.isFilenameSupported(files[j].getName())) {
									ResultItem item = new ResultItem();
									item.setAudioFileName(files[j].getName());
									item.setAudioFilePath(files[j].getAbsolutePath());
									Message msg = mHandler.obtainMessage(MSG_SCAN_PROGRESS, item);
									mHandler.sendMessage(msg);
								}
							}
						}
					} else {
						// Reached only if a queued entry is no longer a directory when it is taken
						// off; it is then matched by name like a file.
						if (CheapSoundFile.isFilenameSupported(f.getName())) {
							ResultItem item = new ResultItem();
							item.setAudioFileName(f.getName());
							item.setAudioFilePath(f.getAbsolutePath());
							Message msg = mHandler.obtainMessage(MSG_SCAN_PROGRESS, item);
							mHandler.sendMessage(msg);
						}
					}
				}

				// Always sent once the queue drains, even when nothing matched; the handler then
				// stops the service.
				mHandler.sendEmptyMessage(MSG_SCAN_FINISH);
			}
		}).start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

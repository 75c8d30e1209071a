/*
 * Walks external storage on a worker thread, looking for files whose names CheapSoundFile accepts.
 * Each match goes to the UI thread through mHandler as a MSG_SCAN_PROGRESS message, and one
 * MSG_SCAN_FINISH follows when the walk ends. The handler appends each item to mAllResults, which
 * the adapter also holds, updates the count and current-path labels, and asks the media scanner to
 * index the file. Tapping a row opens the editor for that path and closes this screen.
 */
package com.torridex.ringtonemaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.torridex.ringtonemaker.audiorecorder.CommonDefine;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ScanActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	private ListView mResultListView = null;
	
	private Button mScanButton = null;
	
	private TextView mScanText = null;
	
	private TextView mMusicCount = null;
	
	private ScanResultsAdapter mScanResultsAdapter = null;
	
	/**
	 * Same list object given to the adapter in onCreate; it is only cleared or appended to on the
	 * UI thread, in onClick and in mHandler.
	 */
	private List<ResultItem> mAllResults = null;
	
	private final int MSG_SCAN_PROGRESS = 1;
	
	private final int MSG_SCAN_FINISH = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan);
		mScanButton = (Button) findViewById(R.id.btn_start_scan);
		mScanButton.setOnClickListener(this);
		mScanText = (TextView) findViewById(R.id.text_scan_progress);
		mMusicCount = (TextView) findViewById(R.id.text_music_count);
		mAllResults = new ArrayList<ResultItem>();
		mScanResultsAdapter = new ScanResultsAdapter(this, mAllResults);
		mResultListView = (ListView) findViewById(R.id.list_records);
		mResultListView.setAdapter(mScanResultsAdapter);
		mResultListView.setOnItemClickListener(this);
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// getItem indexes straight into mAllResults, so the position maps to the same entry shown
		// in the row.
		ResultItem item = (ResultItem) mScanResultsAdapter.getItem(position);
		String fullPath = item.getAudioFilePath();
		startRingtoneMakerEditor(this, fullPath);
		this.finish();
	}
	
	/**
	 * On API 29 and later the path and the name after its last slash go as extras to
	 * RingtoneEditActivity_Api29, e.g. "/sdcard/Music/a.mp3" gives "a.mp3"; a path with no slash
	 * gives lastIndexOf -1 and thus the whole string. Earlier versions pass the path as the
	 * intent's data Uri to RingtoneEditActivity instead. Any launch exception is logged and
	 * swallowed.
	 */
	static void startRingtoneMakerEditor(Activity activity, String audioFullPath){

		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				int lastSlash = audioFullPath.lastIndexOf("/");
		        String fileName = audioFullPath.substring(lastSlash + 1);
		        Intent intent = new Intent("android.intent.action.EDIT");
		        intent.putExtra(CommonDefine.FROM_RINGONE_SELECT_LIST, false);
		        intent.putExtra(CommonDefine.AUDIO_FULL_PATH, audioFullPath);
				intent.putExtra(CommonDefine.AUDIO_NAME, fileName);
				intent.setClassName(activity.getPackageName(), RingtoneEditActivity_Api29.class.getName());
				activity.startActivityForResult(intent, CommonDefine.ACTIVITY_REQUEST_VIEW_RECORD);
			}else{
				Intent intent = new Intent("android.intent.action.EDIT", Uri.parse(audioFullPath));
				intent.setClassName(activity.getPackageName(), RingtoneEditActivity.class.getName());
				activity.startActivity(intent);
			}
        } catch (Exception e) {
            MLog.d("Couldn't start editor");
        }
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_start_scan){
			// Only API 29 exactly is blocked; both older and newer versions fall through to the
			// scan.
			if(Build.VERSION.SDK_INT == Build.VERSION_CODES.Q){
				// scanning shared storage is not permitted on Android 10
				AlertDialog alertDialog = new AlertDialog.Builder(this)
						.setTitle("")
						.setMessage(getString(R.string.permission_is_prohibited_on_android10))
						.setNeutralButton(R.string.common_lang_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
	
									}
								}
						).create();
				alertDialog.show();
				return;
			}
			// Earlier results are cleared on the UI thread before the worker thread starts adding
			// new ones. The button stays off until this scan finishes, so only one walk runs.
			mAllResults.clear();
			mScanButton.setEnabled(false);
			new Thread(new Runnable() {
				@Override
				public void run() {
					final String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath();
					LinkedList<File> dirs = new LinkedList<File>();
					File f = new File(rootDir);
					// listFiles returns null when the root cannot be listed, which the loop
					// condition treats as an empty root.
					File[] files = f.listFiles();
					for(int i=0; files != null && i<files.length; i++){
						if(files[i].isDirectory()){
							dirs.add(files[i]);
						}else{
							if(CheapSoundFile.isFilenameSupported(files[i].getName())){
								ResultItem item = new ResultItem();
								item.setAudioFileName(files[i].getName());
								item.setAudioFilePath(files[i].getAbsolutePath());
								// The item travels as the message object, so the worker never
								// touches mAllResults itself.
								Message msg = mHandler.obtainMessage(MSG_SCAN_PROGRESS, item);
								mHandler.sendMessage(msg);
							}
						}
					}
					File tmp;
					// Directories are appended at the tail and removed from the head, so the walk
					// is breadth-first: every entry of one level is reported before anything
					// deeper.
					while(!dirs.isEmpty()){
						tmp = dirs.removeFirst();
						if(tmp.isDirectory()){
							File[] allSubFiles = tmp.listFiles();
							// Unreadable directories also yield null and are skipped rather than
							// ending the walk.
							if(allSubFiles == null){
								continue;
							}
							for(int i=0; i<allSubFiles.length; i++){
								if(allSubFiles[i].isDirectory()){
									dirs.add(allSubFiles[i]);
								}else{
									if(CheapSoundFile.isFilenameSupported(allSubFiles[i].getName())){
										ResultItem item = new ResultItem();
										item.setAudioFileName(allSubFiles[i].getName());
										item.setAudioFilePath(allSubFiles[i].getAbsolutePath());
										Message msg = mHandler.obtainMessage(MSG_SCAN_PROGRESS, item);
										mHandler.sendMessage(msg);
									}
								}
							}
						}else{
							// Entries are only queued when they are directories, so this branch
							// runs only if a queued path has stopped being a directory by the time
							// it is dequeued.
							if(CheapSoundFile.isFilenameSupported(tmp.getName())){
								ResultItem item = new ResultItem();
								item.setAudioFileName(tmp.getName());
								item.setAudioFilePath(tmp.getAbsolutePath());
								Message msg = mHandler.obtainMessage(MSG_SCAN_PROGRESS, item);
								mHandler.sendMessage(msg);
							}
						}
					}
					// Sent only after the queue is empty, which is what re-enables the scan
					// button.
					mHandler.sendEmptyMessage(MSG_SCAN_FINISH);
				}
			}).start();
		}
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views and mAllResults.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SCAN_PROGRESS:
				ResultItem item = (ResultItem) msg.obj;
				mAllResults.add(item);
				mMusicCount.setText(String.format(getString(R.string.music_count), mAllResults.size()));
				mScanText.setText(item.getAudioFilePath());
				if(mScanResultsAdapter != null){
					// Passing the same list reference just triggers notifyDataSetChanged so the
					// new row appears.
					mScanResultsAdapter.reloadData(mAllResults);
				}
				Uri audioFileUri = Uri.fromFile(new File(item.getAudioFilePath()));
				final Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, audioFileUri);
				// Every match is broadcast individually to the media scanner so it gets indexed
				// for other apps.
				sendBroadcast(scanIntent);
				break;

			case MSG_SCAN_FINISH:
				mMusicCount.setText(String.format(getString(R.string.music_count), mAllResults.size()));
				// Blanks the current-path label once the walk is done.
				mScanText.setText("  ");
				mScanButton.setEnabled(true);
				if(mScanResultsAdapter != null){
					mScanResultsAdapter.reloadData(mAllResults);
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	public ScanActivity(){
		
	}
}

package com.torridex.ringtonemaker;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Browses the folders from the saved browse folder (its nearest existing parent when it is gone) on: the first row goes up a level, then the
 * folders, then the supported audio files. A tapped folder is opened and saved for the next
 * visit; a tapped file opens the editor as the scan screen does.
 */
public class FileManager extends ListActivity {

	private final List<ResultItem> mItems = new ArrayList<ResultItem>();

	private ScanResultsAdapter mAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter = new ScanResultsAdapter(this, mItems);
		setListAdapter(mAdapter);
		File directory = new File(PreferenceUtil.getBrowseDirectory(this));
		// Walks up to the nearest existing folder; stops at the root, which has no parent, even if
		// it is missing.
		while (!directory.exists() && directory.getParentFile() != null) {
			directory = directory.getParentFile();
		}
		openDirectory(directory);
	}

	private void openDirectory(File directory) {
		setTitle(directory.getAbsolutePath());
		mItems.clear();
		File parent = directory.getParentFile();
		if (parent != null) {
			// This row holds the parent's path, so tapping it opens the parent through the folder
			// branch and saves it too.
			mItems.add(newItem(getString(R.string.go_up), parent));
		}
		File[] files = directory.listFiles();
		// listFiles is null when the folder cannot be read; then only the up row is shown.
		if (files != null) {
			// Sorted by path, so folders and files each come in name order as File compares them.
			Arrays.sort(files);
			for (File file : files) {
				if (file.isDirectory()) {
					mItems.add(newItem(file.getName() + "/", file));
				}
			}
			for (File file : files) {
				if (file.isFile() && CheapSoundFile.isFilenameSupported(file.getName())) {
					mItems.add(newItem(file.getName(), file));
				}
			}
		}
		mAdapter.reloadData(mItems);
	}

	private static ResultItem newItem(String name, File file) {
		ResultItem item = new ResultItem();
		item.setAudioFileName(name);
		item.setAudioFilePath(file.getAbsolutePath());
		return item;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// position indexes mItems directly, the list the adapter was given.
		File file = new File(mItems.get(position).getAudioFilePath());
		if (file.isDirectory()) {
			PreferenceUtil.setBrowseDirectory(this, file.getAbsolutePath());
			openDirectory(file);
		} else {
			ScanActivity.startRingtoneMakerEditor(this, file.getAbsolutePath());
			// Finishing means leaving the editor does not come back to this list.
			finish();
		}
	}
}

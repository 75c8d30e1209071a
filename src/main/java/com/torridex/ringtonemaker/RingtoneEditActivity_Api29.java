package com.torridex.ringtonemaker;

import com.torridex.ringtonemaker.audiorecorder.CommonDefine;

/**
 * The editor as callers start it from Android 10 on: the path, the name and whether the list
 * started it come in extras. Everything else is RingtoneEditActivity's.
 */
public class RingtoneEditActivity_Api29 extends RingtoneEditActivity {

	@Override
	protected void readInput() {
		// A missing path makes create fail, which onCreate catches and ends the editor.
		mFilePath = getIntent().getStringExtra(CommonDefine.AUDIO_FULL_PATH);
		mFileName = getIntent().getStringExtra(CommonDefine.AUDIO_NAME);
		// A missing flag counts as not from the list, so afterSave then opens the list.
		mFromSelectList = getIntent().getBooleanExtra(CommonDefine.FROM_RINGONE_SELECT_LIST, false);
	}
}

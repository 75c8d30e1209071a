package com.torridex.ringtonemaker;

import android.net.Uri;

/**
 * The contact list of ManageContactRingtoneActivity for one ringtone, the media store Uri in the
 * intent's data: a tap gives the tapped contact that ringtone, with no picker.
 */
public class ChooseContactActivity extends ManageContactRingtoneActivity {

	@Override
	protected void doPickRingtone(Uri currentRingtone) {
		// The ringtone is the intent's data, not currentRingtone; the result is set before finish
		// so the caller receives RESULT_OK.
		assignRingtoneToContact(getIntent().getData());
		setResult(RESULT_OK);
		finish();
	}
}

/*
 * Checks each action of a row's context menu on a list built from three indexed files, a.mp3,
 * b.wav and c.mp3, which sort into rows 0, 1 and 2. openMenu taps a row's options button and
 * checks the dialog title against that row's title. choose then clicks a menu entry by its label,
 * so the tests depend on the menu's English labels. Effects are read back through media store
 * rows, the default-sound settings, the contacts helpers of ContactRingtoneTest, and the intents
 * the list starts.
 */
package com.torridex.ringtonemaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;

import com.torridex.ringtonemaker.audiorecorder.CommonDefine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;

import static com.torridex.ringtonemaker.RingtoneSelectTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The actions of a row's context menu, opened by the row's options button. */
@RunWith(RobolectricTestRunner.class)
public class RowActionsTest {
	private File mA;
	private File mB;
	private RingtoneSelectActivity mList;

	@Before
	public void setUp() throws Exception {
		Phone.setUp();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		mA = put("Music/a.mp3", 10);
		// 1572864 bytes is 1.5 × 1048576, which the info dialog shows as "1.50 M".
		mB = put("Music/b.wav", 1572864);
		put("Music/c.mp3", 10);
		// The list starts only after all three files are indexed, so its first load already has
		// three rows.
		mList = start();
	}

	@After
	public void tearDown() {
		ShadowPausedAsyncTask.reset();
	}

	/** Opens the menu of a row as the row's options button does; the menu's title is the row's. */
	private AlertDialog openMenu(int row) {
		mList.getListView().getChildAt(row).findViewById(R.id.row_options_button).performClick();
		idle();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		// Checks the menu belongs to the tapped row before any item is chosen.
		assertEquals(titles(mList).get(row), shadowOf(menu).getTitle().toString());
		return menu;
	}

	private static void choose(AlertDialog menu, String item) {
		ListView items = menu.getListView();
		// Items are matched by their label text; the index doubles as the item id.
		for (int i = 0; i < items.getCount(); i++) {
			if (item.equals(items.getItemAtPosition(i).toString())) {
				items.performItemClick(items.getChildAt(i), i, i);
				idle();
				return;
			}
		}
		// Reached only when no item has the label.
		fail("no menu item " + item);
	}

	private void menu(int row, String item) {
		choose(openMenu(row), item);
	}

	@Test
	public void editOpensEditorWithRowsFile() {
		menu(1, "Edit");
		// Edit starts the editor for a result, carrying both the row's content Uri and its path
		// and name as extras.
		Intent edit = shadowOf(mList).getNextStartedActivityForResult().intent;
		assertEquals(RingtoneEditActivity_Api29.class.getName(), edit.getComponent().getClassName());
		assertEquals(uri(mB), edit.getData());
		assertEquals(mB.getPath(), edit.getStringExtra(CommonDefine.AUDIO_FULL_PATH));
		assertEquals("b.wav", edit.getStringExtra(CommonDefine.AUDIO_NAME));
		assertTrue(edit.getBooleanExtra(CommonDefine.FROM_RINGONE_SELECT_LIST, false));
	}

	@Test
	public void deleteAfterConfirmingRemovesTheMenusFileAndRow() throws Exception {
		ListView lv = mList.getListView();
		lv.performItemClick(lv.getChildAt(0), 0, lv.getItemIdAtPosition(0));
		AlertDialog menu = openMenu(1);
		// a.mp3 ends while the menu is open, and the rows are bound again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Phone.PLAY_MS + 1000));
		// The menu opened before the rows were rebound must still act on b.wav.
		choose(menu, "Delete");
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// This title and message are the ones for a file the app did not make.
		assertEquals("Delete music", shadowOf(confirm).getTitle().toString());
		assertEquals(mList.getString(R.string.confirm_delete_non_ringtonemaker), shadowOf(confirm).getMessage().toString());
		// A file indexed while the prompt shows reloads the list, and b.wav is no longer row 1.
		File aa = put("Music/aa.mp3", 10);
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Only b.wav is removed. a.mp3 and the file indexed during the prompt stay, and the list
		// reloads without b.
		assertFalse(mB.exists());
		assertTrue(mA.exists() && aa.exists());
		assertEquals(Arrays.asList("a", "aa", "c"), titles(mList));
	}

	@Test
	public void deleteOfAppsRingtoneNamesItAndCancelKeepsIt() {
		// With the app's artist and the ringtone flag, the row counts as one of the app's
		// ringtones.
		update(mB, "artist", mList.getString(R.string.artist_name));
		update(mB, "is_ringtone", 1);
		idle();
		menu(1, "Delete");
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Delete ringtone", shadowOf(confirm).getTitle().toString());
		assertEquals(mList.getString(R.string.confirm_delete_ringtonemaker), shadowOf(confirm).getMessage().toString());
		// Cancelling leaves the file and all three rows in place.
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(mB.exists());
		assertEquals(3, titles(mList).size());
	}

	@Test
	public void setAsRingtoneNotificationAlarmSetsFlagsDefaultAndToasts() {
		String[][] cases = {
				{"Set as ringtone", Settings.System.RINGTONE, "is_ringtone", "Set as default ringtone: Success!"},
				{"Set as notification", Settings.System.NOTIFICATION_SOUND, "is_notification", "Set as default notification: Success!"},
				{"Set as alarm", Settings.System.ALARM_ALERT, "is_alarm", "Set as alarm: Success!"}};
		ContentResolver cr = mList.getContentResolver();
		for (String[] c : cases) {
			menu(1, c[0]);
			ContentValues r = row(mB);
			// Each action sets its own flag and clears the other three, including is_music.
			for (String flag : new String[] {"is_ringtone", "is_notification", "is_alarm", "is_music"}) {
				assertEquals(c[0] + " " + flag, flag.equals(c[2]) ? 1 : 0, (int) r.getAsInteger(flag));
			}
			// The default is the row's Uri; SDK 35 takes its volume from the path ("internal" off /storage, as here).
			Uri def = RingtoneManager.getActualDefaultRingtoneUri(mList, RingtoneManager.getDefaultType(Settings.System.getUriFor(c[1])));
			try (Cursor d = cr.query(def, new String[] {"_data"}, null, null, null)) {
				// Resolving the default Uri must lead back to b.wav's path.
				assertTrue(c[0], d.moveToFirst() && mB.getPath().equals(d.getString(0)));
			}
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void shareSendsContentUriOfTheFile() throws Exception {
		// Row 0 is a.mp3, a 10-byte file.
		menu(0, "Share");
		Intent send = shadowOf(mList).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", stream.getScheme());
		// The stream is a content Uri under the app's file-sharing authority, not a file Uri.
		assertEquals(mList.getPackageName() + ".file.path.share", stream.getAuthority());
		try (InputStream in = mList.getContentResolver().openInputStream(stream)) {
			// Reading through the resolver returns the file's 10 bytes.
			assertEquals(10, in.readAllBytes().length);
		}
	}

	@Test
	public void musicInfoShowsTitleExtensionSizeAndPath() {
		menu(1, "Music info");
		AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Music info", shadowOf(info).getTitle().toString());
		// The message gives the title, the extension, the size in megabytes to two places, and the
		// full path, on four lines.
		assertEquals("Title: b\nType: wav\nSize: 1.50 M\nPath: " + mB.getPath(), shadowOf(info).getMessage().toString());
	}

	@Test
	public void assignToContactSetsTheTappedContactsRingtone() {
		// Two contacts with no ringtone yet; tapping the chooser's row 1 must touch only one of
		// them.
		Uri ann = ContactRingtoneTest.contact("Ann", null);
		Uri bob = ContactRingtoneTest.contact("Bob", null);
		menu(1, "Assign to contact");
		// The chooser is started for a result and then built from that same intent.
		Intent choose = shadowOf(mList).getNextStartedActivityForResult().intent;
		assertEquals(ChooseContactActivity.class.getName(), choose.getComponent().getClassName());
		Activity chooser = Robolectric.buildActivity(ChooseContactActivity.class, choose).setup().get();
		idle();
		ListView lv = chooser.findViewById(android.R.id.list);
		lv.performItemClick(lv.getChildAt(1), 1, lv.getItemIdAtPosition(1));
		idle();
		// Bob's ringtone is set to b.wav's content Uri string, and Ann's stays unset.
		assertEquals(uri(mB).toString(), ContactRingtoneTest.ringtoneOf(bob));
		assertNull(ContactRingtoneTest.ringtoneOf(ann));
		// The chooser finishes with RESULT_OK after the tap.
		assertTrue(chooser.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
	}
}

/*
 * Drives ManageContactRingtoneActivity through contacts stored in Robolectric's content resolver.
 * Rows are inserted with contact and read back with ringtoneOf. AsyncTask work runs inline, and
 * idle from RingtoneSelectTest drains the work that is still pending. The tests cover the sorted
 * list, filtering, writing a picked ringtone to the tapped contact even after the list or the
 * screen changes, cancelling, and refused permissions.
 */
package com.torridex.ringtonemaker;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.torridex.ringtonemaker.RingtoneSelectTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Contact ringtones, started as GuideActivity starts them. */
@RunWith(RobolectricTestRunner.class)
public class ContactRingtoneTest {
	private static final Uri CONTACTS = Uri.parse("content://com.android.contacts/contacts");

	@Before
	public void setUp() {
		Phone.setUp();
		// Runs every AsyncTask on the calling thread, so the contact list is loaded before the
		// next assert.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		// Restores the default executor so the inline one does not leak into other test classes.
		ShadowPausedAsyncTask.reset();
	}

	/**
	 * Inserts a contact row and returns its URI; a null ringtone leaves custom_ringtone unset.
	 */
	static Uri contact(String name, String ringtone) {
		ContentValues v = new ContentValues();
		v.put("display_name", name);
		v.put("custom_ringtone", ringtone);
		return RuntimeEnvironment.getApplication().getContentResolver().insert(CONTACTS, v);
	}

	/**
	 * Returns the contact's custom_ringtone, or null when none is set; the assert fails if the row
	 * is gone.
	 */
	static String ringtoneOf(Uri contact) {
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(contact, null, null, null, null)) {
			assertTrue(c.moveToFirst());
			return c.getString(c.getColumnIndexOrThrow("custom_ringtone"));
		}
	}

	/**
	 * Starts the screen with an explicit intent, as GuideActivity does, then lets the list load.
	 */
	private static ManageContactRingtoneActivity start() {
		Intent intent = new Intent();
		intent.setClassName(RuntimeEnvironment.getApplication().getPackageName(), ManageContactRingtoneActivity.class.getName());
		ManageContactRingtoneActivity a = Robolectric.buildActivity(ManageContactRingtoneActivity.class, intent).setup().get();
		idle();
		return a;
	}

	/** The text of one view of every row, top to bottom. */
	private static List<String> column(Activity a, int id) {
		ListView lv = a.findViewById(android.R.id.list);
		List<String> t = new ArrayList<>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			t.add(((TextView) lv.getChildAt(i).findViewById(id)).getText().toString());
		}
		return t;
	}

	/** Taps a row and returns the ringtone picker it opens. */
	private static Intent tap(Activity a, int row) {
		ListView lv = a.findViewById(android.R.id.list);
		// Fails unless the tap starts the system ringtone picker for a result.
		lv.performItemClick(lv.getChildAt(row), row, lv.getItemIdAtPosition(row));
		Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		return picker;
	}

	@Test
	public void listShowsContactsWithTheirRingtonesTitle() throws Exception {
		Uri bell = uri(put("Ringtones/bell.mp3", 10));
		RingtoneManager.setActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(), RingtoneManager.TYPE_RINGTONE,
				uri(put("Ringtones/chime.mp3", 10)));
		contact("Bob", null);
		contact("Ann", bell.toString());
		ManageContactRingtoneActivity a = start();
		assertEquals("Contact ringtones", ((TextView) a.findViewById(R.id.contact_ringtone_title)).getText().toString());
		// Rows are sorted by name whatever the insertion order.
		assertEquals(Arrays.asList("Ann", "Bob"), column(a, R.id.row_display_name));
		List<String> ringtones = column(a, R.id.text_ringtone);
		// The title is the file name without its extension.
		assertEquals("bell", ringtones.get(0));
		// No ringtone of its own: the default's title.
		assertTrue(ringtones.get(1), ringtones.get(1).contains("chime"));
	}

	@Test
	public void filterNarrowsTheList() {
		contact("Ann", null);
		contact("Bob", null);
		contact("Dana", null);
		ManageContactRingtoneActivity a = start();
		a.findViewById(R.id.search_btn).performClick();
		((TextView) a.findViewById(R.id.search_filter)).setText("an");
		idle();
		assertEquals(Arrays.asList("Ann", "Dana"), column(a, R.id.row_display_name));
	}

	@Test
	public void pickedRingtoneIsWrittenToTheTappedContact() throws Exception {
		Uri bell = uri(put("Ringtones/bell.mp3", 10));
		Uri ann = contact("Ann", null);
		Uri bob = contact("Bob", null);
		ManageContactRingtoneActivity a = start();
		Intent picker = tap(a, 1);
		// A contact without a ringtone of its own offers the default ringtone URI to the picker as
		// the current choice.
		assertEquals(Settings.System.DEFAULT_RINGTONE_URI, picker.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
		// A contact added while the picker is open moves Bob a row down.
		Uri abe = contact("Abe", null);
		idle();
		// The result still lands on Bob, now at row 2, so the screen must remember the contact
		// rather than the row it tapped.
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, bell));
		idle();
		assertEquals(bell.toString(), ringtoneOf(bob));
		assertNull(ringtoneOf(ann));
		assertNull(ringtoneOf(abe));
		assertEquals("bell", column(a, R.id.text_ringtone).get(2));
	}

	@Test
	public void pickedRingtoneReachesTheTappedContactAfterTheScreenIsRecreated() throws Exception {
		Uri bell = uri(put("Ringtones/bell.mp3", 10));
		Uri ann = contact("Ann", null);
		Uri bob = contact("Bob", null);
		ActivityController<ManageContactRingtoneActivity> screen = Robolectric.buildActivity(ManageContactRingtoneActivity.class).setup();
		idle();
		ListView lv = screen.get().findViewById(android.R.id.list);
		lv.performItemClick(lv.getChildAt(1), 1, lv.getItemIdAtPosition(1));
		int request = shadowOf(screen.get()).getNextStartedActivityForResult().requestCode;
		// The tapped contact has to survive the screen being rebuilt; the result goes to the new
		// instance with the same request code.
		screen.recreate();
		idle();
		screen.get().onActivityResult(request, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, bell));
		assertEquals(bell.toString(), ringtoneOf(bob));
		assertNull(ringtoneOf(ann));
	}

	@Test
	public void cancelledPickChangesNothing() throws Exception {
		Uri bell = uri(put("Ringtones/bell.mp3", 10));
		Uri ann = contact("Ann", bell.toString());
		ManageContactRingtoneActivity a = start();
		Intent picker = tap(a, 0);
		// The contact's own ringtone is offered to the picker as the current choice.
		assertEquals(bell, picker.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
		shadowOf(a).receiveResult(picker, Activity.RESULT_CANCELED, null);
		idle();
		assertEquals(bell.toString(), ringtoneOf(ann));
	}

	@Test
	public void refusedContactPermissionsShowSettingsDialog() {
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
		ManageContactRingtoneActivity a = start();
		ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
		// Both contact permissions are requested together, in this order.
		assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS), Arrays.asList(asked.requestedPermissions));
		// Refusing both shows the dialog that sends the user to settings.
		a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.common_permissions_go_setting), ((TextView) d.findViewById(R.id.text_body)).getText().toString());
		d.findViewById(R.id.btn_permission_ok).performClick();
		Intent settings = shadowOf(a).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:" + a.getPackageName(), settings.getData().toString());
		// Its OK button opens this app's details page in the system settings and closes the
		// screen.
		assertTrue(a.isFinishing());
	}
}

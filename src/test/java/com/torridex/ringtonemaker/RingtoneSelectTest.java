/*
 * Exercises the ringtone list against the media store that Phone.setUp installs. Files are written
 * to external storage and indexed through the scan broadcast, their store rows are then edited
 * column by column, and the list activity is started and read back by its row titles and icons.
 * The static helpers here are shared with RowActionsTest. Every step that triggers a load or a
 * broadcast ends with idle(), so its results reach the main looper before anything is asserted.
 */
package com.torridex.ringtonemaker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The ringtone list, started as GuideActivity starts it. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneSelectTest {

	@Before
	public void setUp() {
		Phone.setUp();
		// Loaders query at once; their results still arrive through the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Undoes the executor override made in setUp, so it does not carry over to other tests.
	 */
	@After
	public void tearDown() {
		ShadowPausedAsyncTask.reset();
	}

	/**
	 * Runs one simulated second of the main looper, enough for broadcasts and loader results. It
	 * stays well short of Phone.PLAY_MS, so started players keep playing.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** A file of the given size on external storage, indexed by the media scanner as the app's scan asks. */
	static File put(String path, int bytes) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), path);
		f.getParentFile().mkdirs();
		// The content is all zeros; only the path and the size matter to the store and the list.
		Files.write(f.toPath(), new byte[bytes]);
		// The file Uri matches the receiver Phone registers for the file scheme, which adds the
		// row. Idling delivers the broadcast before the path is queried.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f)));
		idle();
		return f;
	}

	/** The media store row of a file. */
	static ContentValues row(File f) {
		// Queries by _data path. The assertion fails the test if the scan did not index the file.
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				null, "_data=?", new String[] {f.getPath()}, null)) {
			assertTrue(c.moveToFirst());
			ContentValues v = new ContentValues();
			// Copies every column of the row, including _id, which uri() needs.
			android.database.DatabaseUtils.cursorRowToContentValues(c, v);
			return v;
		}
	}

	static Uri uri(File f) {
		// The row's content Uri: the external audio Uri with the row id appended.
		return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.buildUpon().appendPath(row(f).getAsString("_id")).build();
	}

	static void update(File f, String column, Object value) {
		ContentValues v = new ContentValues();
		// The value is stored through toString, so the int 1 is written as "1".
		v.put(column, value.toString());
		RuntimeEnvironment.getApplication().getContentResolver().update(uri(f), v, null, null);
	}

	static RingtoneSelectActivity start() {
		// An explicit intent with no data or extras, as the list is normally started.
		RingtoneSelectActivity a = Robolectric.buildActivity(RingtoneSelectActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), RingtoneSelectActivity.class)).setup().get();
		// Idling lets the loader's first result fill the list.
		idle();
		return a;
	}

	/** The titles the list shows, top to bottom. */
	static List<String> titles(Activity a) {
		ListView lv = a.findViewById(android.R.id.list);
		List<String> t = new ArrayList<>();
		// Reads only the children the ListView has created, so this covers the rows on screen.
		for (int i = 0; i < lv.getChildCount(); i++) {
			t.add(((TextView) lv.getChildAt(i).findViewById(R.id.row_title)).getText().toString());
		}
		return t;
	}

	static int icon(Activity a, int row) {
		ListView lv = a.findViewById(android.R.id.list);
		// Returns the resource id the row's icon drawable was created from.
		return shadowOf(((ImageView) lv.getChildAt(row).findViewById(R.id.row_icon)).getDrawable()).getCreatedFromResId();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
		// Idling lets the filter's reload reach the list.
		idle();
	}

	@Test
	public void listsSupportedAudioWithItsKindsIcon() throws Exception {
		put("Music/ring.mp3", 10);
		// update takes the File that put returns, so the row exists before its flag is set.
		update(put("Alarms/alarm.wav", 10), "is_alarm", 1);
		update(put("Notifications/note.mp3", 10), "is_notification", 1);
		File r = put("Ringtones/tone.mp3", 10);
		update(r, "is_ringtone", 1);
		update(r, "is_alarm", 1);
		// The .ogg file gets a row in the store but must not be listed.
		put("Music/song.ogg", 10);
		RingtoneSelectActivity a = start();
		// Titles come in name order, and song (the .ogg) is absent.
		assertEquals(Arrays.asList("alarm", "note", "ring", "tone"), titles(a));
		// Ringtone comes first of the kinds, then alarm, notification, music.
		assertEquals(Arrays.asList(R.drawable.type_alarm, R.drawable.type_notification, R.drawable.type_music, R.drawable.type_ringtone),
				Arrays.asList(icon(a, 0), icon(a, 1), icon(a, 2), icon(a, 3)));
		// With rows present, the empty-list text is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.text_no_audio).getVisibility());
	}

	@Test
	public void selectionTakesSupportedEndingsAndFiltersTitleArtistAndPath() throws Exception {
		// The .MP3 ending is upper case and still counts as supported.
		put("Music/Beat.MP3", 10);
		// The song matches "beat" only through its artist.
		update(put("Music/song.wav", 10), "artist", "Beatles");
		// Ends in .ogg, so it is excluded even though ".mp3" appears in the middle of its name.
		put("Podcasts/beatcast.mp3.ogg", 10);
		// Excluded by its espeak-data folder, even though the ending is supported.
		put("espeak-data/scratch/beat.wav", 10);
		// The intro matches "beat" only through its path.
		put("Beats/intro.mp3", 10);
		put("Music/other.mp3", 10);
		RingtoneSelectActivity a = start();
		assertEquals(Arrays.asList("Beat", "intro", "other", "song"), titles(a));
		type(a, R.id.search_filter_main_ui, "beat");
		// The match ignores case: "beat" finds Beat, intro and song but not other.
		assertEquals(Arrays.asList("Beat", "intro", "song"), titles(a));
		// Clearing the filter brings back all four supported files.
		type(a, R.id.search_filter_main_ui, "");
		assertEquals(4, titles(a).size());
	}

	@Test
	public void favoritesTabShowsOnlyFavourites() throws Exception {
		// A file in a UserFavorite folder counts as a favourite.
		put("MRingtoneMaker/UserFavorite/fav.mp3", 10);
		put("Music/plain.mp3", 10);
		// A title containing UserFavorite also counts, even though the file sits in a plain
		// folder.
		update(put("Music/named.mp3", 10), "title", "named UserFavorite");
		RingtoneSelectActivity a = start();
		a.findViewById(R.id.favorite_audios_layout).performClick();
		idle();
		assertEquals(Arrays.asList("fav", "named UserFavorite"), titles(a));
		// The Favorites tab shows its marker image while it is selected.
		assertEquals(View.VISIBLE, a.findViewById(R.id.right_image).getVisibility());
		a.findViewById(R.id.all_audios_layout).performClick();
		idle();
		// Switching back to the All tab shows all three files again.
		assertEquals(3, titles(a).size());
	}

	@Test
	public void tapPlaysAndMarksRowSecondTapStops() throws Exception {
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Collects the shadow of every player created; the one for the tap is the last.
		ShadowMediaPlayer.setCreateListener((p, s) -> players.add(s));
		put("Music/a.mp3", 10);
		File b = put("Music/b.mp3", 10);
		RingtoneSelectActivity a = start();
		ListView lv = a.getListView();
		// Taps row 1, which is b.mp3 since titles sort by name.
		lv.performItemClick(lv.getChildAt(1), 1, lv.getItemIdAtPosition(1));
		idle();
		ShadowMediaPlayer p = players.get(players.size() - 1);
		assertEquals(ShadowMediaPlayer.State.STARTED, p.getState());
		// The player is given the row's content Uri, not the file path.
		assertEquals(DataSource.toDataSource(uri(b).toString()), p.getDataSource());
		// Only the tapped row shows the playing marker.
		assertEquals(View.GONE, lv.getChildAt(0).findViewById(R.id.row_play_on).getVisibility());
		assertEquals(View.VISIBLE, lv.getChildAt(1).findViewById(R.id.row_play_on).getVisibility());
		// Tapping the same row again stops the player and clears the marker.
		lv.performItemClick(lv.getChildAt(1), 1, lv.getItemIdAtPosition(1));
		idle();
		assertEquals(ShadowMediaPlayer.State.STOPPED, p.getState());
		assertEquals(View.GONE, lv.getChildAt(1).findViewById(R.id.row_play_on).getVisibility());
	}

	@Test
	public void noAudioShowsEmptyText() {
		RingtoneSelectActivity a = start();
		// With nothing indexed, the empty-list text is shown.
		assertEquals(View.VISIBLE, a.findViewById(R.id.text_no_audio).getVisibility());
	}

	@Test
	public void unusableStorageAlertsAndFinishes() {
		String[] states = {Environment.MEDIA_UNMOUNTED, Environment.MEDIA_MOUNTED_READ_ONLY, Environment.MEDIA_SHARED};
		int[] messages = {R.string.no_sdcard, R.string.sdcard_readonly, R.string.sdcard_shared};
		for (int i = 0; i < states.length; i++) {
			// The state must be set before start, since a new list is started for each state.
			ShadowEnvironment.setExternalStorageState(states[i]);
			RingtoneSelectActivity a = start();
			AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals("Failure", shadowOf(d).getTitle().toString());
			assertEquals(a.getString(messages[i]), shadowOf(d).getMessage().toString());
			// The list stays open until the alert's button is pressed.
			assertFalse(a.isFinishing());
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			assertTrue(a.isFinishing());
		}
	}

	@Test
	public void refusedWriteSettingsFinishes() {
		Phone.allowWriteSettings(false);
		RingtoneSelectActivity a = start();
		// When write-settings access is denied, the list asks for the system settings screen and
		// waits for a result.
		Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, asked.getAction());
		// Coming back cancelled from that screen finishes the list.
		shadowOf(a).receiveResult(asked, Activity.RESULT_CANCELED, null);
		assertTrue(a.isFinishing());
	}

	@Test
	public void popupMenuOpensBrowseAndScan() {
		RingtoneSelectActivity a = start();
		String[] opened = {FileManager.class.getName(), ScanActivity.class.getName()};
		int[] items = {R.id.menu_browse, R.id.menu_scan_audio};
		for (int i = 0; i < 2; i++) {
			ArrayList<View> button = new ArrayList<>();
			// Finds the menu button by its text, then opens its popup.
			a.getWindow().getDecorView().findViewsWithText(button, a.getString(R.string.menu), View.FIND_VIEWS_WITH_TEXT);
			button.get(0).performClick();
			PopupMenu m = ShadowPopupMenu.getLatestPopupMenu();
			// Calls the popup's listener directly with the item, as a tap on it would.
			shadowOf(m).getOnMenuItemClickListener().onMenuItemClick(m.getMenu().findItem(items[i]));
			assertEquals(opened[i], shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
	}
}

/*
 * Builds a small tree on external storage before each test, then drives the folder browser, the
 * scan screen and the background scan service under Robolectric. Each test checks what the code
 * lists, what it adds to the MediaStore audio table and which screen it opens. The browser is read
 * through its ListView items and the index through a query sorted by path. Editor launches are
 * read from the next activity the screen under test started. Results the screens deliver later are
 * awaited by polling, with the main looper idled between tries so that messages posted to it run
 * before the check.
 */
package com.torridex.ringtonemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.torridex.ringtonemaker.audiorecorder.CommonDefine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Browse, scan and the background scan, over a tree made on the phone's storage: supported files
 * at several depths, and a text file that none of them may take.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageWalkTest {

    /**
     * External storage root; every path the tests create or expect is resolved against it.
     */
    private File mRoot;

    @Before
    public void setUp() throws IOException {
        Phone.setUp();
        mRoot = Environment.getExternalStorageDirectory();
        // Files sit at depths 0, 1 and 3; notes.txt is the one file no screen may list or index,
        // and tone.MP3 checks that an upper-case extension is still taken.
        for (String name : new String[] {"top.mp3", "Music/song.wav", "Music/notes.txt", "Music/Deep/Deeper/tone.MP3"}) {
            File file = new File(mRoot, name);
            // Parent folders are made first because createNewFile throws when its folder does not
            // exist.
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
    }

    /**
     * Polls up to 200 times, 10 ms apart (about 2 s), idling the main looper each time so messages
     * posted to it run; the final check fails the test if the condition never held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Collects each item's label, which the assertions below show is ".." for the up entry and a
     * name ending in "/" for a folder.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((ResultItem) list.getItemAtPosition(i)).getAudioFileName());
        }
        return names;
    }

    private static List<String> indexedPaths() {
        List<String> paths = new ArrayList<String>();
        // Only the _data column is read, ordered by it, so paths come back sorted as strings:
        // Music/Deep/... before Music/song.wav before top.mp3.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {"_data"}, null, null, "_data");
        while (cursor.moveToNext()) {
            paths.add(cursor.getString(0));
        }
        cursor.close();
        return paths;
    }

    /**
     * Requires that the screen started the editor with the full path in the extra and is finishing
     * itself.
     */
    private void assertEditorOpened(Activity from, String path) {
        Intent editor = shadowOf(from).getNextStartedActivity();
        assertEquals(RingtoneEditActivity_Api29.class.getName(), editor.getComponent().getClassName());
        assertEquals(path, editor.getStringExtra(CommonDefine.AUDIO_FULL_PATH));
        assertTrue(from.isFinishing());
    }

    @Test
    public void browseGoesInAndUpRemembersTheFolderAndOpensATappedFile() {
        // The saved browse folder is set to the root, so the browser opens there.
        PreferenceUtil.setBrowseDirectory(RuntimeEnvironment.getApplication(), mRoot.getAbsolutePath());
        FileManager browse = Robolectric.buildActivity(FileManager.class).setup().get();
        ListView list = browse.getListView();
        // Folders come before files, and the up entry is shown even at the root.
        assertEquals(List.of("..", "Music/", "top.mp3"), names(list));

        // Position 1 is Music/; inside it notes.txt is left out, while Deep/ is kept even though
        // it holds only a folder.
        shadowOf(list).performItemClick(1);
        assertEquals(List.of("..", "Deep/", "song.wav"), names(list));
        shadowOf(list).performItemClick(0);
        assertEquals(List.of("..", "Music/", "top.mp3"), names(list));
        // Entering Music again makes it the folder the next browser opens in.
        shadowOf(list).performItemClick(1);

        FileManager again = Robolectric.buildActivity(FileManager.class).setup().get();
        assertEquals(List.of("..", "Deep/", "song.wav"), names(again.getListView()));
        // Position 2 is song.wav.
        shadowOf(again.getListView()).performItemClick(2);
        assertEditorOpened(again, new File(mRoot, "Music/song.wav").getAbsolutePath());
    }

    @Test
    public void browseFromASavedFolderThatIsGoneOpensItsNearestExistingParent() {
        File deeper = new File(mRoot, "Music/Deep/Deeper");
        PreferenceUtil.setBrowseDirectory(RuntimeEnvironment.getApplication(), deeper.getAbsolutePath());
        // Deleting tone.MP3, then Deeper, then Deep leaves Music as the closest saved ancestor
        // that still exists.
        new File(deeper, "tone.MP3").delete();
        deeper.delete();
        deeper.getParentFile().delete();
        FileManager browse = Robolectric.buildActivity(FileManager.class).setup().get();
        // The title is the absolute path of the folder shown.
        assertEquals(new File(mRoot, "Music").getAbsolutePath(), browse.getTitle().toString());
        assertEquals(List.of("..", "song.wav"), names(browse.getListView()));
    }

    @Test
    public void scanListsEverySupportedFileBreadthFirstIndexesThemAndOpensATappedOne() throws InterruptedException {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        View button = scan.findViewById(R.id.btn_start_scan);
        // Starting the walk must disable the button at once.
        button.performClick();
        // No second walk can start while this one runs.
        assertFalse(button.isEnabled());
        final TextView count = (TextView) scan.findViewById(R.id.text_music_count);
        // The count text and the re-enabled button together mark the end of the walk.
        waitFor(() -> "3 audio files".equals(count.getText().toString()) && button.isEnabled());
        ListView list = (ListView) scan.findViewById(R.id.list_records);
        waitFor(() -> list.getCount() == 3 && indexedPaths().size() == 3);
        // Breadth-first order: the root file, then the one at depth 1, then the one at depth 3.
        assertEquals(List.of("top.mp3", "song.wav", "tone.MP3"), names(list));

        // A freshly opened ringtone list is expected to show the three files the scan indexed.
        RingtoneSelectActivity ringtones = Robolectric.buildActivity(RingtoneSelectActivity.class).setup().get();
        waitFor(() -> ringtones.getListView().getCount() == 3);

        shadowOf(list).performItemClick(1);
        assertEditorOpened(scan, new File(mRoot, "Music/song.wav").getAbsolutePath());
    }

    @Test
    public void theBackgroundScanIndexesEverySupportedFileOnlyWhenAskedTo() throws InterruptedException {
        // COMMAND_NONE is sent first; the service is built from the intent this call queued, and
        // it must index nothing.
        FindRingtoneService.startFindRingtoneService(RuntimeEnvironment.getApplication(),
                FindRingtoneService.COMMAND_NONE);
        Intent none = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<FindRingtoneService> service = Robolectric.buildService(FindRingtoneService.class, none)
                .create().startCommand(0, 1);
        // A fixed 200 ms wait and a drained main looper give any started work time to show up
        // before the check.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, indexedPaths().size());

        FindRingtoneService.startFindRingtoneService(RuntimeEnvironment.getApplication(),
                FindRingtoneService.COMMAND_START_SEARCH_ALL_MUSIC);
        // The same service instance takes the search command as start id 2.
        service.withIntent(shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService()).startCommand(0, 2);
        waitFor(() -> indexedPaths().size() == 3);
        // The paths are expected in _data sort order, not in walk order.
        assertEquals(List.of(new File(mRoot, "Music/Deep/Deeper/tone.MP3").getAbsolutePath(),
                new File(mRoot, "Music/song.wav").getAbsolutePath(),
                new File(mRoot, "top.mp3").getAbsolutePath()), indexedPaths());
    }
}

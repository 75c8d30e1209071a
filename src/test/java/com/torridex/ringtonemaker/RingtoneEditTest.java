/*
 * Drives the ringtone editor end to end under Robolectric. Each test builds a source file on the
 * external storage that Phone.setUp mounts: either an MP3 encoded through the app's SimpleLame, or
 * a WAV whose header is built by hand. It then opens the editor with an intent shaped the way the
 * app shapes it, and previews or saves a span. The save helper types the span, fills the save
 * dialog and idles the main looper. The check helpers then read the saved file back through
 * CheapSoundFile, query the media store by file path, and open the list to find the new row.
 * Phone.setUp must run before any file is made, because it creates the storage root and registers
 * the providers and scanner.
 */
package com.torridex.ringtonemaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torridex.ringtonemaker.audiorecorder.CommonDefine;
import com.torridex.ringtonemaker.audiorecorder.RecMicToMp3;
import com.torridex.ringtonemaker.audiorecorder.lame.SimpleLame;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RingtoneEditTest {

    /**
     * Root of the shadowed external storage. Every helper and expected path is relative to it, so
     * it is read only after Phone.setUp has mounted and created it.
     */
    private File mRoot;

    @Before
    public void setUp() {
        // Must come first: it mounts storage, registers the media store and contacts providers,
        // and grants the permissions the editor and the list need.
        Phone.setUp();
        // The list's CursorLoader loads on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        mRoot = Environment.getExternalStorageDirectory();
    }

    /**
     * This is the same 440 Hz sine at amplitude 8000 that Phone's microphone gives, so recorded
     * and generated sources match.
     */
    private static short[] tone(int samples, int rate) {
        short[] pcm = new short[samples];
        for (int i = 0; i < samples; i++) {
            // Math.PI makes the whole expression double before the division by rate, so nothing
            // truncates. For example, at 8000 Hz sample 2000 falls a quarter second in.
            pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate));
        }
        return pcm;
    }

    /** 5 s of a tone, encoded by the app's SimpleLame as the recorder does (mono, 44.1 kHz, 128 kbps). */
    private File makeMp3(String path) throws IOException {
        // Must run before the first SimpleLame call below.
        new RecMicToMp3(); // loads the native library
        // 5 s at 44.1 kHz is 220500 samples.
        short[] pcm = tone(5 * 44100, 44100);
        // 5 s at 128 kbps is about 80000 bytes, so 200000 leaves room for the whole encoded
        // stream; tail takes what flush still holds.
        byte[] buf = new byte[200000];
        byte[] tail = new byte[8000];
        // init, encode, flush and close run in this order for one stream. The bytes from flush
        // must follow the encode output in the file.
        SimpleLame.init(44100, 1, 44100, 128);
        // n is the number of encoded bytes placed in buf; only that prefix is written.
        int n = SimpleLame.encode(pcm, pcm, pcm.length, buf);
        int m = SimpleLame.flush(tail);
        SimpleLame.close();
        File f = new File(mRoot, path);
        f.getParentFile().mkdirs();
        // Only the first n bytes of buf and the first m bytes of tail are audio; the rest of each
        // buffer is unused.
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(buf, 0, n);
            out.write(tail, 0, m);
        }
        return f;
    }

    /** seconds of a tone as a 16-bit mono WAV at rate Hz. */
    private File makeWav(String path, int seconds, int rate) throws IOException {
        short[] pcm = tone(seconds * rate, rate);
        // The 44-byte canonical RIFF header plus two bytes per sample, little-endian as RIFF
        // requires. For 5 s at 8000 Hz that is 80000 data bytes and an 80044-byte file.
        ByteBuffer b = ByteBuffer.allocate(44 + pcm.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after its own field: 36 header bytes plus the data. The
        // fmt chunk is 16 bytes: format 1 (PCM), 1 channel, the rate, byte rate 2 × rate, block
        // align 2, and 16 bits per sample. The data chunk length follows.
        b.put("RIFF".getBytes()).putInt(36 + pcm.length * 2).put("WAVE".getBytes()).put("fmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(2 * rate)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(pcm.length * 2);
        for (short s : pcm) {
            b.putShort(s);
        }
        File f = new File(mRoot, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), b.array());
        return f;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Types the span, taps Save, fills the dialog (a null name keeps the one given) and taps its Save; returns the dialog. */
    private static AlertDialog save(Activity editor, String start, String end, String name, boolean favorite) {
        ((EditText) editor.findViewById(R.id.edit_start)).setText(start);
        ((EditText) editor.findViewById(R.id.edit_end)).setText(end);
        // Resetting makes getLatestDialog return null when Save is refused, rather than a dialog
        // left from an earlier call.
        ShadowDialog.reset();
        editor.findViewById(R.id.edit_save).performClick();
        // Null here means the editor showed no save dialog; the bad-span checks rely on this.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (dialog == null) {
            return null;
        }
        // Passing null keeps the name the dialog fills in itself; the re-save of an already saved
        // file uses this.
        if (name != null) {
            ((EditText) dialog.findViewById(R.id.save_name)).setText(name);
        }
        ((Spinner) dialog.findViewById(R.id.save_kind)).setSelection(3); // Ringtone
        ((CheckBox) dialog.findViewById(R.id.save_favorite)).setChecked(favorite);
        // Idling after the click lets the save's posted work, its toasts and any activity start
        // finish before the caller asserts.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /**
     * Preview of start to end plays from fromMs, is still playing 10 ms before forMs have passed
     * and has stopped when they have.
     */
    private static void assertPreviewPlays(Activity editor, String start, String end, int fromMs, int forMs) {
        // A one-element array lets the listener hand back the shadow of the player the editor
        // creates. If several are created, the last one wins.
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = shadow);
        ((EditText) editor.findViewById(R.id.edit_start)).setText(start);
        ((EditText) editor.findViewById(R.id.edit_end)).setText(end);
        // The preview runs through the same start and end fields as Save, so the same typed
        // seconds are rounded to frames.
        editor.findViewById(R.id.edit_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player[0].isReallyPlaying());
        // The raw position is where playback was set to begin, that is, the time of the start
        // frame rather than the typed second. For the MP3 this is 992, not 1000.
        assertEquals(fromMs, player[0].getCurrentPositionRaw());
        // Stopping 10 ms short and then 10 ms more means a stop that is either early or late fails
        // one of the two checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(forMs - 10));
        assertTrue(player[0].isReallyPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
    }

    /** The saved file holds only the frames of 1 s to 3 s of the source, as CheapSoundFile reads it back. */
    private static void assertHoldsOneToThreeSeconds(File source, File saved) throws IOException {
        // CheapSoundFile parses both files, so the comparison uses the same frame sizes the editor
        // works in.
        CheapSoundFile in = CheapSoundFile.create(source.getPath());
        CheapSoundFile out = CheapSoundFile.create(saved.getPath());
        // For the 44.1 kHz MP3 this is 44100 / 1152 ≈ 38.28 frames per second.
        double framesPerSecond = in.getSampleRate() / (double) in.getSamplesPerFrame();
        assertEquals(in.getSampleRate(), out.getSampleRate());
        // The saved length must come to 2 s within 1.5 frames, which allows for both ends being
        // rounded to whole frames.
        assertEquals(2.0, out.getNumFrames() / framesPerSecond, 1.5 / framesPerSecond);
        ByteArrayOutputStream cut = new ByteArrayOutputStream();
        // The cast truncates, so 38.28 becomes frame 38. The count is the saved file's own frame
        // count, so this cut matches byte for byte only if the editor began at the same frame.
        in.writeFile(cut, (int) framesPerSecond, out.getNumFrames());
        assertArrayEquals(cut.toByteArray(), Files.readAllBytes(saved.toPath()));
    }

    /** The list (its All or Favorites tab) shows the row titled title with the ringtone icon. */
    private static void assertListedAsRingtone(Intent intent, String title, boolean favorites) {
        // Idling after setup delivers the loader's result to the list.
        RingtoneSelectActivity list = Robolectric.buildActivity(RingtoneSelectActivity.class, intent).setup().get();
        if (favorites) {
            list.findViewById(R.id.favorite_audios_layout).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = list.getListView();
        // Measuring and laying out by hand makes the ListView create its child rows for a fixed
        // 480 × 800 area, so child 0 and the row views can be read.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        assertEquals(1, rows.getChildCount());
        assertEquals(title, text(list, R.id.row_title));
        ImageView icon = (ImageView) rows.getChildAt(0).findViewById(R.id.row_icon);
        // The icon is identified by the drawable resource it was created from.
        assertEquals(R.drawable.type_ringtone, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void fromAScanTheEditorSavesTwoSecondsOfAnMp3AsARingtoneAndOpensTheList() throws Exception {
        File mp3 = makeMp3("Your_Recordings/rec.mp3");
        // This is the recorder's route: ScanActivity's helper builds the intent, and the editor
        // class it names is then launched with that same intent.
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        ScanActivity.startRingtoneMakerEditor(scan, mp3.getPath());
        Intent intent = shadowOf(scan).getNextStartedActivity();
        assertEquals(RingtoneEditActivity_Api29.class.getName(), intent.getComponent().getClassName());
        RingtoneEditActivity editor = Robolectric.buildActivity(RingtoneEditActivity_Api29.class, intent).setup().get();
        assertEquals("rec.mp3", text(editor, R.id.edit_file_name));
        // 194 frames: LAME's first (a silent frame with no tag in it) and 5 s plus the encoder's delay.
        assertEquals("Length: 5.06 s", text(editor, R.id.edit_file_length));

        // Preview plays 1 s (frame 38 = 992 ms) to 3 s (frame 115 = 3004 ms), then stops.
        assertPreviewPlays(editor, "1", "3", 992, 2012);
        // Once the preview has ended, the play button shows its preview label again.
        assertEquals(editor.getString(R.string.edit_preview), text(editor, R.id.edit_play));

        save(editor, "1", "3", "Cut", false);
        // A non-favourite save lands in the app's folder under Ringtones, named after the dialog
        // and keeping the source's extension.
        File saved = new File(mRoot, "Ringtones/MRingtoneMaker/Cut.mp3");
        assertHoldsOneToThreeSeconds(mp3, saved);
        // Looks up the store row by file path to confirm the saved file was indexed with the app's
        // artist and an MPEG MIME type.
        Cursor row = editor.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                "_data=?", new String[] {saved.getPath()}, null);
        assertTrue(row.moveToFirst());
        assertEquals(editor.getString(R.string.artist_name), row.getString(row.getColumnIndexOrThrow("artist")));
        assertEquals("audio/mpeg", row.getString(row.getColumnIndexOrThrow("mime_type")));

        // Started this way, the editor finishes and opens the list itself instead of returning a
        // result.
        assertTrue(editor.isFinishing());
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(RingtoneSelectActivity.class.getName(), next.getComponent().getClassName());
        assertListedAsRingtone(next, "Cut", false);
    }

    @Test
    public void startedWithThePathAsDataFromTheListTheEditorSavesAWavFavouriteAndReturns() throws Exception {
        File wav = makeWav("Music/song.wav", 5, 8000);
        // As the list started it before Android 10: for a result, with the path as the data.
        Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(wav.getPath()));
        // The calling activity is set on the shadow before setup, so it is already in place while
        // the editor is created.
        ActivityController<RingtoneEditActivity> controller = Robolectric.buildActivity(RingtoneEditActivity.class, intent);
        shadowOf(controller.get()).setCallingActivity(new ComponentName("com.torridex.ringtonemaker",
                RingtoneSelectActivity.class.getName()));
        RingtoneEditActivity editor = controller.setup().get();
        assertEquals("song.wav", text(editor, R.id.edit_file_name));
        assertEquals("Length: 5.00 s", text(editor, R.id.edit_file_length));

        save(editor, "1", "3", "Cut wav", true);
        // Ticking favourite saves into the UserFavorite subfolder, and the extension stays wav.
        File first = new File(mRoot, "Ringtones/MRingtoneMaker/UserFavorite/Cut wav.wav");
        assertHoldsOneToThreeSeconds(wav, first);
        assertTrue(editor.isFinishing());
        // Started for a result, the editor returns RESULT_OK and starts nothing.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertNull(shadowOf(editor).getNextStartedActivity());
        // A bare intent opens the list as its own launch would; the row must appear under the
        // Favorites tab.
        assertListedAsRingtone(new Intent(), "Cut wav", true);

        // The saved file opened again and saved under the name the dialog fills in: a file of its own.
        byte[] firstBytes = Files.readAllBytes(first.toPath());
        // The reopened source is the first saved file itself, started with its path as the data.
        RingtoneEditActivity again = Robolectric.buildActivity(RingtoneEditActivity.class,
                new Intent(Intent.ACTION_EDIT, Uri.parse(first.getPath()))).setup().get();
        save(again, "0", "1", null, true);
        // The first file's bytes are unchanged, so the second save did not overwrite it.
        assertArrayEquals(firstBytes, Files.readAllBytes(first.toPath()));
        // The name taken gets " (1)" appended before the extension.
        File second = new File(mRoot, "Ringtones/MRingtoneMaker/UserFavorite/Cut wav (1).wav");
        ByteArrayOutputStream oneSecond = new ByteArrayOutputStream();
        // The expected second is frames 0 to 8000 of the first saved file, read back through
        // CheapSoundFile.
        CheapSoundFile.create(first.getPath()).writeFile(oneSecond, 0, 8000);
        assertArrayEquals(oneSecond.toByteArray(), Files.readAllBytes(second.toPath()));
        // Sorted by _id, the newest row is last. Exactly two rows show that each save added one.
        Cursor rows = again.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {"_data"}, null, null, "_id");
        assertEquals(2, rows.getCount());
        rows.moveToLast();
        assertEquals(second.getPath(), rows.getString(0));
    }

    @Test
    public void previewOfALongWavPlaysTheSpanLateInTheFile() throws Exception {
        File wav = makeWav("Music/long.wav", 60, 44100);
        RingtoneEditActivity editor = Robolectric.buildActivity(RingtoneEditActivity.class,
                new Intent(Intent.ACTION_EDIT, Uri.parse(wav.getPath()))).setup().get();
        // A WAV start lands exactly on the typed second, so playback begins at 50000 ms and runs
        // the full 5000 ms.
        assertPreviewPlays(editor, "50", "55", 50000, 5000);
    }

    @Test
    public void aBadSpanAnEmptyNameAndAnUnreadableFileAreRefused() throws Exception {
        File mp3 = makeMp3("Music/a.mp3");
        // These are the extras the list sends when it opens the editor, as RowActionsTest checks.
        // There is no data Uri here.
        Intent intent = new Intent(Intent.ACTION_EDIT).putExtra(CommonDefine.AUDIO_FULL_PATH, mp3.getPath())
                .putExtra(CommonDefine.AUDIO_NAME, "a.mp3").putExtra(CommonDefine.FROM_RINGONE_SELECT_LIST, true);
        RingtoneEditActivity editor = Robolectric.buildActivity(RingtoneEditActivity_Api29.class, intent).setup().get();
        String badSpan = editor.getString(R.string.edit_bad_range);
        // The spans are reversed, empty, and past the 5.06 s end. Each must be refused before any
        // dialog opens.
        for (String[] span : new String[][] {{"3", "1"}, {"2", "2"}, {"1", "6"}}) {
            assertNull(save(editor, span[0], span[1], "x", false));
            assertEquals(badSpan, ShadowToast.getTextOfLatestToast());
        }
        // A blank name keeps the dialog open and shows a toast instead of saving.
        AlertDialog dialog = save(editor, "1", "3", " ", false);
        assertTrue(dialog.isShowing());
        assertEquals(editor.getString(R.string.save_empty_name), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        // Nothing was written, so the app's ringtone folder was never created.
        assertFalse(new File(mRoot, "Ringtones/MRingtoneMaker").exists());
        // A name the file can't be written under: the store's row goes too.
        assertTrue(save(editor, "1", "3", "a/b", false).isShowing());
        assertEquals(editor.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
        // No row survives in the store after the failed write.
        assertEquals(0, editor.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null).getCount());

        // The file has an .mp3 ending but holds plain text, so reading it must fail.
        File text = new File(mRoot, "Music/notes.mp3");
        Files.write(text.toPath(), "not audio".getBytes());
        Activity unreadable = Robolectric.buildActivity(RingtoneEditActivity.class,
                new Intent(Intent.ACTION_EDIT, Uri.parse(text.getPath()))).setup().get();
        // The toast comes from the app's own string, read here through the first editor.
        assertEquals(editor.getString(R.string.edit_read_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(unreadable.isFinishing());
    }
}

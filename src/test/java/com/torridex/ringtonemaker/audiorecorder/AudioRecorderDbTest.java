/*
 * Checks AudioRecorderDb against a real database file under the app's external files folder. Rows
 * must come back newest first by date, with every field intact. Changing the new-flag or the file
 * name, and deleting, must affect only the row named. A second instance opened later must read
 * what the first one wrote.
 */
package com.torridex.ringtonemaker.audiorecorder;

import static org.junit.Assert.*;

import android.content.Context;

import com.torridex.ringtonemaker.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioRecorderDbTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Phone.setUp();
	}

	/**
	 * Every item has low quality, duration 7, size 1234 and the new-flag set; only the date and
	 * name vary.
	 */
	private RecordItem item(long time, String name) {
		return new RecordItem(RecordQuality.QUALITY_LOW, new Date(time), 7, name, true, 1234);
	}

	@Test
	public void keepsTheRecordingsInItsFolder() {
		AudioRecorderDb db = new AudioRecorderDb(app, true);
		assertTrue(new File(app.getExternalFilesDir(null), "M2VoiceRecorder/voicerecords.db").isFile());
		// The items are added out of date order, so the read-back order must come from the dates;
		// the millisecond parts check that dates are stored to the millisecond.
		RecordItem older = item(1_600_000_000_123L, "a.mp3");
		RecordItem newest = item(1_700_000_000_456L, "b.mp3");
		RecordItem middle = item(1_650_000_000_789L, "c.mp3");
		for (RecordItem r : new RecordItem[] {older, newest, middle}) assertTrue(db.addOneRecord(r));

		List<RecordItem> all = db.getAllRecords();
		assertEquals(newest.getId(), all.get(0).getId());
		assertEquals(middle.getId(), all.get(1).getId());
		assertEquals(older.getId(), all.get(2).getId());
		RecordItem got = db.getOneRecord(middle.getId());
		assertEquals(RecordQuality.QUALITY_LOW, got.getQuality());
		assertEquals(middle.getDate(), got.getDate());
		assertEquals(7, got.getDuration());
		assertEquals("c.mp3", got.getFileName());
		assertEquals(1234, got.getFileSize());
		assertTrue(got.isNew());

		db.updateRecordNewIndex(middle.getId(), false);
		assertFalse(db.getOneRecord(middle.getId()).isNew());
		// Clearing one new-flag leaves two of the three rows new; setting it again restores three.
		assertEquals(2, db.getNewRecordCount());
		db.updateRecordNewIndex(middle.getId(), true);
		assertEquals(3, db.getNewRecordCount());
		// The apostrophe checks that a name containing a quote is stored and read back unchanged.
		db.updateRecordFileName(older.getId(), "it's mine.mp3");
		assertEquals("it's mine.mp3", db.getOneRecord(older.getId()).getFileName());

		assertTrue(db.deleteOneRecord(newest.getId()));
		assertNull(db.getOneRecord(newest.getId()));
		assertEquals(2, db.getRecordsCount());
		db.deleteAllRecords();
		assertEquals(0, db.getRecordsCount());
		assertTrue(db.getAllRecords().isEmpty());
		db.close();
	}

	@Test
	public void anotherInstanceSeesTheRowsAndBadIdsChangeNothing() {
		AudioRecorderDb writer = new AudioRecorderDb(app, true);
		RecordItem r = item(1_600_000_000_000L, "a.mp3");
		writer.addOneRecord(r);
		writer.close();

		AudioRecorderDb db = new AudioRecorderDb(app, true);
		assertEquals("a.mp3", db.getOneRecord(r.getId()).getFileName());
		// A negative id reports false and an unknown id one past the row reports true; neither
		// call, nor the update below, touches the one stored row.
		assertFalse(db.deleteOneRecord(-1));
		assertTrue(db.deleteOneRecord(r.getId() + 1));
		db.updateRecordNewIndex(r.getId() + 1, false);
		assertEquals(1, db.getRecordsCount());
		assertEquals(1, db.getNewRecordCount());
		db.close();
	}
}

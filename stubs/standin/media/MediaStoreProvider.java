// Stand-in for Android's media store (the system MediaProvider, authority "media"): the audio
// table content://media/<volume>/audio/media and its rows /N, kept in an in-memory SQLite database.
// An insert with relative_path and _display_name names the row's file
// <external storage>/<relative_path>/<_display_name>, numbered when that file exists; openFile
// opens a row's _data file.
package standin.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Holds only the audio table, in memory, so rows vanish with the process, unlike the system media
 * store, which persists them and also serves images, video, files and more.
 */
public class MediaStoreProvider extends ContentProvider {
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
                + " title_key TEXT, artist TEXT, album TEXT, mime_type TEXT, is_ringtone INTEGER DEFAULT 0,"
                + " is_alarm INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0, is_music INTEGER DEFAULT 0,"
                + " relative_path TEXT, _display_name TEXT)");
        return true;
    }

    // content://media/<volume>/audio/media[/N]: the row id, -1 for the table; anything else is refused.
    private static long rowId(Uri uri) {
        List<String> seg = uri.getPathSegments();
        // Any volume name in the first segment is accepted here, while the system store refuses
        // volumes it does not know.
        if (seg.size() < 3 || seg.size() > 4 || !seg.get(1).equals("audio") || !seg.get(2).equals("media")) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return seg.size() == 4 ? Long.parseLong(seg.get(3)) : -1;
    }

    private static String where(Uri uri, String selection) {
        long id = rowId(uri);
        if (id < 0) {
            return selection;
        }
        return selection == null || selection.isEmpty() ? "_id=?" : "(" + selection + ") AND _id=?";
    }

    // The arguments of where(): the row id last, when the Uri names a row.
    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        long id = rowId(uri);
        if (id < 0) {
            return selectionArgs;
        }
        return DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {Long.toString(id)});
    }

    // Every volume's Uri names the one table here, so observers of either volume (cursors,
    // CursorLoaders) hear of every change to it.
    private void notifyChange() {
        getContext().getContentResolver().notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
        getContext().getContentResolver().notifyChange(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = mDb.query("audio", projection, where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        long id = rowId(uri);
        if (id < 0) {
            return "vnd.android.cursor.dir/audio";
        }
        Cursor c = mDb.query("audio", new String[] {"mime_type"}, "_id=?", new String[] {Long.toString(id)}, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (rowId(uri) >= 0) {
            throw new IllegalArgumentException("Insert into a row " + uri);
        }
        ContentValues v = new ContentValues(values);
        String relativePath = v.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        String displayName = v.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        if (relativePath != null && displayName != null) {
            // Any relative path is taken and its folders made, where the system store accepts
            // audio only under standard folders such as Music or Ringtones.
            File dir = new File(Environment.getExternalStorageDirectory(), relativePath);
            dir.mkdirs();
            // A name whose file exists already gets " (1)", " (2)", ... before its extension.
            int dot = displayName.lastIndexOf('.');
            String base = dot > 0 ? displayName.substring(0, dot) : displayName;
            String extension = dot > 0 ? displayName.substring(dot) : "";
            File file = new File(dir, displayName);
            for (int n = 1; file.exists(); n++) {
                file = new File(dir, base + " (" + n + ")" + extension);
            }
            v.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
            v.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        }
        String title = v.getAsString(MediaStore.MediaColumns.TITLE);
        if (title != null) {
            v.put(MediaStore.Audio.AudioColumns.TITLE_KEY, MediaStore.Audio.keyFor(title));
        }
        // A column the table lacks fails here, as the real store refuses unknown columns.
        long id = mDb.insertOrThrow("audio", null, v);
        Uri row = ContentUris.withAppendedId(uri, id);
        notifyChange();
        return row;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues v = new ContentValues(values);
        String title = v.getAsString(MediaStore.MediaColumns.TITLE);
        if (title != null) {
            v.put(MediaStore.Audio.AudioColumns.TITLE_KEY, MediaStore.Audio.keyFor(title));
        }
        int n = mDb.update("audio", v, where(uri, selection), whereArgs(uri, selectionArgs));
        if (n > 0) {
            notifyChange();
        }
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only the row goes; its _data file stays on disk, whereas the system store deletes the
        // file of a removed media row.
        int n = mDb.delete("audio", where(uri, selection), whereArgs(uri, selectionArgs));
        if (n > 0) {
            notifyChange();
        }
        return n;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor c = query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null);
        String data;
        try {
            data = c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
        if (data == null) {
            throw new FileNotFoundException("No file for " + uri);
        }
        return ParcelFileDescriptor.open(new File(data), ParcelFileDescriptor.parseMode(mode));
    }
}

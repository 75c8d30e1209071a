// Stand-in for Android's contacts store (the system ContactsProvider, authority
// "com.android.contacts"): content://com.android.contacts/contacts and its rows /N, kept in an
// in-memory SQLite database.
package standin.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

/**
 * Keeps only a six-column contacts table in memory, so rows vanish with the process, unlike the
 * system store, which persists them and serves many more Uris, such as raw contacts and data.
 */
public class ContactsProvider extends ContentProvider {
    private static final Uri CONTACTS = Uri.parse("content://com.android.contacts/contacts");

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                + " custom_ringtone TEXT, last_time_contacted INTEGER DEFAULT 0, starred INTEGER DEFAULT 0,"
                + " times_contacted INTEGER DEFAULT 0)");
        return true;
    }

    // contacts[/N]: the selection, narrowed to row N; anything else is refused.
    private static String where(Uri uri, String selection) {
        List<String> seg = uri.getPathSegments();
        if (seg.isEmpty() || seg.size() > 2 || !seg.get(0).equals("contacts")) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (seg.size() == 1) {
            return selection;
        }
        return selection == null || selection.isEmpty() ? "_id=?" : "(" + selection + ") AND _id=?";
    }

    // The arguments of where(): the row id last, when the Uri names a row.
    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        List<String> seg = uri.getPathSegments();
        if (seg.size() == 1) {
            return selectionArgs;
        }
        return DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {Long.toString(Long.parseLong(seg.get(1)))});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = mDb.query("contacts", projection, where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return uri.getPathSegments().size() == 1 ? "vnd.android.cursor.dir/contact" : "vnd.android.cursor.item/contact";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (where(uri, null) != null) {
            throw new IllegalArgumentException("Insert into a row " + uri);
        }
        // Inserts a contact directly, which the system store refuses, since it builds contacts
        // from raw contacts.
        long id = mDb.insertOrThrow("contacts", null, values);
        getContext().getContentResolver().notifyChange(CONTACTS, null);
        return ContentUris.withAppendedId(CONTACTS, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int n = mDb.update("contacts", values, where(uri, selection), whereArgs(uri, selectionArgs));
        if (n > 0) {
            getContext().getContentResolver().notifyChange(CONTACTS, null);
        }
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int n = mDb.delete("contacts", where(uri, selection), whereArgs(uri, selectionArgs));
        if (n > 0) {
            getContext().getContentResolver().notifyChange(CONTACTS, null);
        }
        return n;
    }
}

package com.torridex.commonlib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * An SQLiteOpenHelper whose database file lives in the folder given, not in the app's own
 * databases folder. The folder is made when it is missing.
 */
public abstract class ExtendDbOpenHelper extends SQLiteOpenHelper {

    public ExtendDbOpenHelper(Context context, String dbFolder, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        // An absolute path as the name makes SQLiteOpenHelper open that file, not one in the app's
        // databases folder.
        super(context, databasePath(dbFolder, name), factory, version);
    }

    /**
     * Static because it runs before super, where a constructor may call nothing of its own
     * instance.
     */
    private static String databasePath(String dbFolder, String name) {
        File folder = new File(dbFolder);
        if (!folder.exists()) {
            // SQLite does not make missing parent folders, so the folder must exist before the
            // helper first opens the file.
            folder.mkdirs();
        }
        return new File(folder, name).getAbsolutePath();
    }
}

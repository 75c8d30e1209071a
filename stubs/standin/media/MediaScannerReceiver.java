// Stand-in for Android's media scanner: on ACTION_MEDIA_SCANNER_SCAN_FILE with a file:// Uri it
// indexes that file into the media store (MediaStoreProvider) as music, unless a row with its
// path is there already.
package standin.media;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import java.io.File;
import java.net.URLConnection;

/**
 * Takes the title from the file name and the MIME type from its extension, and marks any file as
 * music, where the real scanner reads the file's tags and type.
 */
public class MediaScannerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Uri uri = intent.getData();
        if (uri == null || !"file".equals(uri.getScheme())) {
            return;
        }
        File file = new File(uri.getPath());
        if (!file.isFile()) {
            return;
        }
        String path = file.getAbsolutePath();
        Uri table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor c = context.getContentResolver().query(table, new String[] {MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[] {path}, null);
        try {
            if (c.getCount() > 0) {
                return;
            }
        } finally {
            c.close();
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.TITLE, dot < 0 ? name : name.substring(0, dot));
        values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(name));
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, 1);
        context.getContentResolver().insert(table, values);
    }
}

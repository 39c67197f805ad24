package Utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Where a picked picture can be read as a file.
 */
public class PictureHelper {

    /**
     * A file path for the picture: a file Uri's own path; for a content Uri the media store's
     * file path, or else a copy of its content in the app's cache. null when it cannot be read.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // The path is returned without checking that it exists or can be read.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(projection[0]);
                // The media store may have no path or one the app cannot read. Either way the
                // content is copied instead.
                if (index >= 0 && cursor.getString(index) != null && new File(cursor.getString(index)).canRead()) {
                    return cursor.getString(index);
                }
            }
        } catch (RuntimeException e) {
            // no file path column: read the content below
        }
        // One fixed name, so each copy overwrites the last. A path returned earlier then holds the
        // newest picked picture.
        File copy = new File(context.getCacheDir(), "picked_picture");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            // openInputStream can give null. By then the output file has already been created,
            // possibly empty.
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            // read gives -1 at the end of the stream, which stops the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return copy.getPath();
    }
}

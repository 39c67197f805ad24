package adapter;

import android.content.Context;
import android.util.LruCache;

import com.melvivia.printer.views.FileAbout.StringConvert;
import com.melvivia.printer.views.oss.app.view.LabelOperation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The labels kept in the object storage, cached by their key ("<user>/template/<file>",
 * "system/template/<group>/<file>"): in memory, then on disk in the app's cache folder, then
 * fetched from the storage (through LabelOperation's service) and kept in both. Reading waits for
 * the storage, so it is not done on the UI thread.
 */
public class AsyncDataLoader {
    /**
     * Static, so every instance shares it; rows make a new loader per load. It holds 64 entries,
     * each counted as one.
     */
    private static final LruCache<String, String> memory = new LruCache<>(64);
    private final File diskDir;

    public AsyncDataLoader(Context context) {
        diskDir = new File(context.getCacheDir(), "labels");
    }

    /** The label's text; null when it is in no cache and the storage does not give it. */
    public String getFromMemDisk(String key) throws IOException {
        String text = memory.get(key);
        if (text != null) {
            return text;
        }
        File file = diskFile(key);
        // A disk copy is used as it is until delFromMemDisk removes it. Nothing here compares it
        // with the storage.
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                text = new String(StringConvert.InputStreamTOByte(in), StandardCharsets.UTF_8);
            }
            memory.put(key, text);
            return text;
        }
        // Without the service nothing is fetched and no cache changes.
        if (LabelOperation.mService == null) {
            return null;
        }
        text = LabelOperation.mService.asyncGetData(key);
        if (text != null) {
            memory.put(key, text);
            // The folder may not exist before the first write.
            diskDir.mkdirs();
            // If this write fails the IOException reaches the caller, but memory already holds the
            // text.
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(text.getBytes(StandardCharsets.UTF_8));
            }
        }
        return text;
    }

    /** Forgets the cached copy, so the next read fetches the label again (after it was changed or deleted). */
    public void delFromMemDisk(String key) {
        memory.remove(key);
        diskFile(key).delete();
    }

    private File diskFile(String key) {
        // Each '/' becomes '_', so the key is one file name in one folder. Keys that differ only
        // in '/' versus '_' share a file.
        return new File(diskDir, key.replace('/', '_'));
    }
}

// Stand-in for Realm (io.realm, served, but its native core cannot load on a host JVM), with the
// members the app calls. The default Realm is the file default.realm in the app's files folder; it
// holds, per model class (by simple name), the stored objects as JSON objects of their fields
// (strings, numbers, booleans). Changes made in a transaction are written on commit.
package io.realm;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;

public class Realm implements Closeable {
    private static final Object LOCK = new Object();
    private static File defaultFile;

    private final File file;
    private JSONObject pending;
    private boolean closed;

    private Realm(File file) {
        this.file = file;
    }

    /** Sets up Realm for the app: the default Realm lives in the app's files folder. */
    public static void init(Context context) {
        synchronized (LOCK) {
            defaultFile = new File(context.getApplicationContext().getFilesDir(), "default.realm");
        }
    }

    public static Realm getDefaultInstance() {
        synchronized (LOCK) {
            if (defaultFile == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
            }
            return new Realm(defaultFile);
        }
    }

    public void beginTransaction() {
        checkOpen();
        if (pending != null) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        // This takes a snapshot of the file, so another instance can open a transaction at the
        // same time, and the later commit overwrites the earlier one. Realm instead makes a second
        // beginTransaction wait.
        pending = read();
    }

    /** Stores a copy of the object (its fields as they are now) and returns the object. */
    public <E extends RealmModel> E copyToRealm(E object) {
        checkOpen();
        if (pending == null) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        try {
            String table = object.getClass().getSimpleName();
            JSONArray rows = pending.optJSONArray(table);
            if (rows == null) {
                rows = new JSONArray();
                pending.put(table, rows);
            }
            JSONObject row = new JSONObject();
            for (Class<?> c = object.getClass(); c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())) {
                        continue;
                    }
                    field.setAccessible(true);
                    Object value = field.get(object);
                    row.put(field.getName(), value == null ? JSONObject.NULL : value);
                }
            }
            rows.put(row);
        } catch (JSONException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // Realm returns a managed copy; here the object passed in comes back, so later changes to
        // it are not stored.
        return object;
    }

    /** A query on the stored objects of the class (committed, or as changed in the open transaction). */
    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    // The stored rows of the class's table.
    JSONArray rows(Class<?> clazz) {
        checkOpen();
        JSONArray rows = (pending != null ? pending : read()).optJSONArray(clazz.getSimpleName());
        return rows == null ? new JSONArray() : rows;
    }

    // Removes from the class's table, in the open transaction, each row equal to one of these.
    void deleteRows(Class<?> clazz, java.util.List<JSONObject> deleted) {
        checkOpen();
        if (pending == null) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        JSONArray rows = pending.optJSONArray(clazz.getSimpleName());
        if (rows == null) {
            return;
        }
        for (JSONObject row : deleted) {
            for (int i = 0; i < rows.length(); i++) {
                if (rows.optJSONObject(i).toString().equals(row.toString())) {
                    rows.remove(i);
                    break;
                }
            }
        }
    }

    public void commitTransaction() {
        checkOpen();
        if (pending == null) {
            throw new IllegalStateException("Not in a transaction.");
        }
        synchronized (LOCK) {
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(pending.toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        pending = null;
    }

    @Override
    public void close() {
        pending = null;
        closed = true;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    private JSONObject read() {
        synchronized (LOCK) {
            if (!file.exists()) {
                return new JSONObject();
            }
            try (InputStream in = new FileInputStream(file)) {
                byte[] data = new byte[(int) file.length()];
                int n = 0;
                while (n < data.length) {
                    int r = in.read(data, n, data.length - n);
                    if (r < 0) {
                        break;
                    }
                    n += r;
                }
                return new JSONObject(new String(data, 0, n, StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}

// Stand-in for Realm (io.realm, served, but its native core cannot load on a host JVM): a query on
// the stored objects of one model class, by string fields (equalTo, contains), giving new objects
// of the class with the stored field values.
package io.realm;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects the conditions, then on findAll walks the class's stored rows and turns each row that
 * meets every condition into a new object of the class.
 */
public class RealmQuery<E extends RealmModel> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<String[]> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        conditions.add(new String[]{"equalTo", fieldName, value});
        return this;
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        conditions.add(new String[]{"contains", fieldName, value});
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> objects = new ArrayList<>();
        List<JSONObject> rows = new ArrayList<>();
        JSONArray table = realm.rows(clazz);
        for (int i = 0; i < table.length(); i++) {
            JSONObject row = table.optJSONObject(i);
            if (matches(row)) {
                // Each object found is a new plain instance filled from its stored row and not
                // bound to the Realm, unlike Realm's managed objects: setting its fields changes
                // nothing stored, and the results do not update live as Realm's do.
                objects.add(toObject(row));
                rows.add(row);
            }
        }
        return new RealmResults<>(realm, clazz, objects, rows);
    }

    /** The first object found; null when none matches. */
    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    private boolean matches(JSONObject row) {
        for (String[] condition : conditions) {
            String value = row.isNull(condition[1]) ? null : row.optString(condition[1]);
            if (condition[0].equals("equalTo") ? !String.valueOf(condition[2]).equals(String.valueOf(value))
                    : value == null || !value.contains(condition[2])) {
                return false;
            }
        }
        return true;
    }

    private E toObject(JSONObject row) {
        try {
            E object = clazz.getDeclaredConstructor().newInstance();
            for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())
                            || !row.has(field.getName()) || row.isNull(field.getName())) {
                        continue;
                    }
                    field.setAccessible(true);
                    Object value = row.get(field.getName());
                    if (field.getType() == String.class) {
                        field.set(object, String.valueOf(value));
                    } else if (field.getType() == int.class || field.getType() == Integer.class) {
                        field.set(object, ((Number) value).intValue());
                    } else if (field.getType() == long.class || field.getType() == Long.class) {
                        field.set(object, ((Number) value).longValue());
                    } else if (field.getType() == double.class || field.getType() == Double.class) {
                        field.set(object, ((Number) value).doubleValue());
                    } else {
                        field.set(object, value);
                    }
                }
            }
            return object;
        } catch (ReflectiveOperationException | org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}

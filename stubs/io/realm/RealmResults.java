// Stand-in for Realm (io.realm, served, but its native core cannot load on a host JVM): the objects
// a query found, which can be deleted from the Realm (in a transaction).
package io.realm;

import org.json.JSONObject;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmModel> extends AbstractList<E> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<E> objects;
    private final List<JSONObject> rows;

    RealmResults(Realm realm, Class<E> clazz, List<E> objects, List<JSONObject> rows) {
        this.realm = realm;
        this.clazz = clazz;
        this.objects = objects;
        this.rows = rows;
    }

    @Override
    public E get(int index) {
        return objects.get(index);
    }

    @Override
    public int size() {
        return objects.size();
    }

    /** Deletes the objects found from the Realm; they stay in this list. */
    public boolean deleteAllFromRealm() {
        realm.deleteRows(clazz, rows);
        return !rows.isEmpty();
    }
}

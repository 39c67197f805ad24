// Stand-in for Realm (io.realm, served, but its native core cannot load on a host JVM): the mark of
// a class whose objects a Realm stores.
package io.realm;

public interface RealmModel {
}

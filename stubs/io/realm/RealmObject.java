// Stand-in for Realm (io.realm, served, but its native core cannot load on a host JVM): the base of
// the app's stored model classes. Their fields are what the Realm stores.
package io.realm;

public abstract class RealmObject implements RealmModel {
}

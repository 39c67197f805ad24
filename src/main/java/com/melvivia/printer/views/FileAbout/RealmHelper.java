package com.melvivia.printer.views.FileAbout;

import android.content.Context;

import com.melvivia.printer.views.LabelPrint.labelFile;

import io.realm.Realm;

/**
 * The search index of the labels saved on this phone: one labelFile row (file name, label name)
 * per saved label, in the app's default Realm. Close it when done.
 */
public class RealmHelper {
    private final Realm mRealm;

    public RealmHelper(Context context) {
        Realm.init(context);
        mRealm = Realm.getDefaultInstance();
    }

    /** Adds the row for a saved label. */
    public void addlabelFile(labelFile file) {
        mRealm.beginTransaction();
        mRealm.copyToRealm(file);
        mRealm.commitTransaction();
    }

    public void close() {
        mRealm.close();
    }
}

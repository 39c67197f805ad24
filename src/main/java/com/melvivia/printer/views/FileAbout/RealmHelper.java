package com.melvivia.printer.views.FileAbout;

import android.content.Context;

import com.melvivia.printer.views.LabelPrint.labelFile;

import io.realm.Realm;

import java.util.List;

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

    /** The row of the saved label with this file name; null when there is none. */
    public labelFile queryByFileName(String fileName) {
        return mRealm.where(labelFile.class).equalTo("fileName", fileName).findFirst();
    }

    /** The rows whose label name contains the text (the local list's search). */
    public List<labelFile> queryByLabelName(String labelName) {
        return mRealm.where(labelFile.class).contains("labelName", labelName).findAll();
    }

    /** Deletes the row of the saved label with this file name (the label was deleted). */
    public void deletelabelFile(String fileName) {
        mRealm.beginTransaction();
        mRealm.where(labelFile.class).equalTo("fileName", fileName).findAll().deleteAllFromRealm();
        mRealm.commitTransaction();
    }

    /** Deletes the rows of the labels with this name. */
    public void delByLabelName(String labelName) {
        mRealm.beginTransaction();
        mRealm.where(labelFile.class).equalTo("labelName", labelName).findAll().deleteAllFromRealm();
        mRealm.commitTransaction();
    }

    public void close() {
        mRealm.close();
    }
}

package com.melvivia.printer.views.LabelPrint;

import io.realm.RealmObject;

/**
 * One row of the local label index (Realm): the label's file name under the local template folder
 * and the name the user gave it, which the local list searches by.
 */
public class labelFile extends RealmObject {
    private String fileName;
    private String labelName;

    /**
     * Realm needs a public no-argument constructor to create the rows it reads.
     */
    public labelFile() {
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }
}

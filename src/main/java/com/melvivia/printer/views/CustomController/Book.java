package com.melvivia.printer.views.CustomController;

/**
 * A text-only list entry: the name shown in its row.
 */
public class Book {
    private String bName;

    /**
     * The name is set only here; there is no setter.
     */
    public Book(String bName) {
        this.bName = bName;
    }

    public String getbName() {
        return bName;
    }
}

package com.obdevel.study.connect.results;

import java.util.ArrayList;

/**
 * 加入书房后返回的书籍id（study addHadBooks）。An empty list means the books were already added.
 */
public class BookIdsResult extends Result {

    private static final long serialVersionUID = 1L;

    /**
     * Starts empty, the caller calls size() on it.
     */
    private ArrayList<String> bookIds = new ArrayList<String>();

    public ArrayList<String> getBookIds() {
        return bookIds;
    }

    public void setBookIds(ArrayList<String> bookIds) {
        this.bookIds = bookIds;
    }
}

/*
 * Result wrapping a list of BookCategory entries, whose toString output is used for logging.
 */
package com.obdevel.study.connect.results;

import com.obdevel.study.connect.beans.BookCategory;

import java.util.ArrayList;

public class BookCategoryListResult extends Result {
    
    /**
     * Starts empty, so callers can iterate even when the response omits cats. setCats replaces the
     * list and stores null as given.
     */
    ArrayList<BookCategory> cats = new ArrayList<BookCategory>();

    /**
     * @return the cats
     */
    public ArrayList<BookCategory> getCats() {
        return cats;
    }
    
    /**
     * @param cats
     *            the cats to set
     */
    public void setCats(ArrayList<BookCategory> cats) {
        this.cats = cats;
    }
    
    @Override
    public String toString() {
        return "BookCategoryListResult [cats=" + cats + "]";
    }
    
}

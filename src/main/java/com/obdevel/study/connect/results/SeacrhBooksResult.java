/*
 * Result holding the SearchBook entries found by a search.
 */
package com.obdevel.study.connect.results;

import com.obdevel.study.connect.beans.SearchBook;

import java.util.ArrayList;

public class SeacrhBooksResult extends Result {

    private static final long serialVersionUID = 1L;

    /**
     * Initialised empty, so getBooks returns null only after setBooks is given null.
     */
    private ArrayList<SearchBook> books = new ArrayList<SearchBook>();

    /**
     * @return the books
     */
    public ArrayList<SearchBook> getBooks() {
        return books;
    }

    /**
     * @param books
     *            the books to set
     */
    public void setBooks(ArrayList<SearchBook> books) {
        this.books = books;
    }

}

package com.obdevel.study.connect.results;

import com.obdevel.study.connect.beans.Book;

/**
 * ISBN lookup result. book may be null. isExist is a String flag as received.
 */
public class IsbnSearchResult extends Result {

    private static final long serialVersionUID = 1L;

    private Book book;

    private String isExist;

    /**
     * @return the book
     */
    public Book getBook() {
        return book;
    }

    /**
     * @param book
     *            the book to set
     */
    public void setBook(Book book) {
        this.book = book;
    }

    /**
     * @return the isExist
     */
    public String getIsExist() {
        return isExist;
    }

    /**
     * @param isExist
     *            the isExist to set
     */
    public void setIsExist(String isExist) {
        this.isExist = isExist;
    }

}

package com.obdevel.study.connect.results;

import com.obdevel.study.connect.beans.Book;

import java.util.ArrayList;

/**
 * 书籍列表。Which image field is filled depends on the action (image or normalImg).
 */
public class BookListResult extends Result {

    private static final long serialVersionUID = 1L;

    /**
     * Starts empty, callers read it without a null check.
     */
    private ArrayList<Book> books = new ArrayList<Book>();

    public ArrayList<Book> getBooks() {
        return books;
    }

    public void setBooks(ArrayList<Book> books) {
        this.books = books;
    }
}

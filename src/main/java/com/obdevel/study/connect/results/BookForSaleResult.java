/*
 * Result subtype holding one Book for a sale item, with a plain getter and setter and no default
 * value.
 */
package com.obdevel.study.connect.results;

import com.obdevel.study.connect.beans.Book;

/**
 * 书摊书籍详情（tan getItemInfo）。bookInfo may be null.
 */
public class BookForSaleResult extends Result {

    private static final long serialVersionUID = 1L;

    private Book bookInfo;

    public Book getBookInfo() {
        return bookInfo;
    }

    public void setBookInfo(Book bookInfo) {
        this.bookInfo = bookInfo;
    }
}

package com.obdevel.study.connect.results;

import com.obdevel.study.connect.beans.Book;

/**
 * 书籍详情（bookDetail / addOtherBookToMy）。book may be null: the caller shows "暂无数据".
 */
public class BookDetialsResult extends Result {

    private static final long serialVersionUID = 1L;

    /**
     * Same Book bean as the other actions, so the action decides which image field is filled.
     */
    private Book book;

    public Book getBook() {
        return book;
    }

    public void setBook(Book book) {
        this.book = book;
    }
}

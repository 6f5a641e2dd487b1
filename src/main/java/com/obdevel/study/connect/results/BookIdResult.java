/*
 * Result subtype carrying a single book id String, which is null until set.
 */
package com.obdevel.study.connect.results;

/**
 * 上架到书摊后返回的书籍id（tan addBook）。
 */
public class BookIdResult extends Result {

    private static final long serialVersionUID = 1L;

    private String bookId;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }
}

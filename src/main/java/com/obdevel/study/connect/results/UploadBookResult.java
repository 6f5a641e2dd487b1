package com.obdevel.study.connect.results;

import com.obdevel.study.connect.beans.Book;

/**
 * 手动添加书籍的上传结果（study addNewBook）。
 */
public class UploadBookResult extends Result {

    private static final long serialVersionUID = 1L;

    private Book bookInfo;

    public Book getBookInfo() {
        return bookInfo;
    }

    public void setBookInfo(Book bookInfo) {
        this.bookInfo = bookInfo;
    }
}

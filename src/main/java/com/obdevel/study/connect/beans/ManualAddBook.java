/*
 * Bean carrying every field of a manually entered book, including the target study id, source,
 * archive list, category and text descriptions, so the whole entry can be serialized as one
 * object. Each of the twelve String fields has a plain getter and setter; nothing is validated,
 * trimmed or defaulted, so any field the form leaves unset is sent as null.
 */
package com.obdevel.study.connect.beans;

/**
 * 手动添加的书籍, sent with fastjson (bookInfo).
 */
public class ManualAddBook {

    private String studyId;
    private String bookFrom;
    /**
     * A single String, so several archive ids must already be joined into one value before
     * setArchiveIds is called.
     */
    private String archiveIds;
    private String catId;
    private String bookName;
    private String press;
    private String author;
    private String pubDate;
    /**
     * The ISBN is free text here; no length or checksum test is made, so a scanned or typed value
     * is stored exactly as given.
     */
    private String isbn;
    /**
     * The author introduction, content introduction and comment are free text with no length limit
     * in this class.
     */
    private String authorIntroduction;
    private String contentIntroduction;
    private String comment;

    public String getStudyId() {
        return studyId;
    }

    public void setStudyId(String studyId) {
        this.studyId = studyId;
    }

    public String getBookFrom() {
        return bookFrom;
    }

    public void setBookFrom(String bookFrom) {
        this.bookFrom = bookFrom;
    }

    public String getArchiveIds() {
        return archiveIds;
    }

    public void setArchiveIds(String archiveIds) {
        this.archiveIds = archiveIds;
    }

    public String getCatId() {
        return catId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getPress() {
        return press;
    }

    public void setPress(String press) {
        this.press = press;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public String getIsbn() {
        return isbn;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public String getAuthorIntroduction() {
        return authorIntroduction;
    }

    public void setAuthorIntroduction(String authorIntroduction) {
        this.authorIntroduction = authorIntroduction;
    }

    public String getContentIntroduction() {
        return contentIntroduction;
    }

    public void setContentIntroduction(String contentIntroduction) {
        this.contentIntroduction = contentIntroduction;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}

/*
 * Mutable holder of five String identifiers, with a no-argument constructor and a getter and
 * setter per field, so a bean serializer can read or fill it by property name; no field is checked
 * or defaulted, so any field left unset stays null.
 */
package com.obdevel.study.connect.beans;

/**
 * 加入书房的一本书, sent with fastjson (booksInfo).
 */
public class AddBook {

    private String studyId;
    private String bookId;
    private String bookFrom;
    private String catId;
    private String archiveId;

    public String getStudyId() {
        return studyId;
    }

    public void setStudyId(String studyId) {
        this.studyId = studyId;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookFrom() {
        return bookFrom;
    }

    public void setBookFrom(String bookFrom) {
        this.bookFrom = bookFrom;
    }

    public String getCatId() {
        return catId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public String getArchiveId() {
        return archiveId;
    }

    public void setArchiveId(String archiveId) {
        this.archiveId = archiveId;
    }
}

/*
 * Bean for one search hit that joins a book's data (id, source, category, name, author, press,
 * cover image) with data about the study that holds it. All eleven fields are Strings with plain
 * getters and setters and no checks, so an unset field stays null.
 */
package com.obdevel.study.connect.beans;

/**
 * 搜索到的书籍, with its owner (studyId, uid, studyName, pic).
 */
public class SearchBook {

    private String bookId;
    private String bookFrom;
    private String catId;
    /**
     * studyId and uid are kept apart, so opening the study and opening the user call for different
     * getters.
     */
    private String studyId;
    private String uid;
    private String studyName;
    private String bookName;
    private String author;
    private String press;
    /**
     * pic is listed with the owner fields and image with the book fields; each holds its own
     * value, and neither falls back to the other.
     */
    private String image;
    private String pic;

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

    public String getStudyId() {
        return studyId;
    }

    public void setStudyId(String studyId) {
        this.studyId = studyId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getStudyName() {
        return studyName;
    }

    public void setStudyName(String studyName) {
        this.studyName = studyName;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getPress() {
        return press;
    }

    public void setPress(String press) {
        this.press = press;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}

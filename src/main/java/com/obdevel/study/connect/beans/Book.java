/*
 * Bean for one book record, carrying bibliographic data (name, author, press, date, ISBN), two
 * image fields, trade data (price, number, quality), review text and a status. Every field has a
 * plain getter and setter with no checks, so the object is mutable and any unset String stays
 * null. Codes and flags are kept as Strings, so comparisons against them must use string equality
 * rather than numeric tests.
 */
package com.obdevel.study.connect.beans;

/**
 * 书籍。Which of image and normalImg is filled depends on the action.
 */
public class Book {

    private String bookId;
    private String bookFrom;
    private String catId;
    private String catName;
    /**
     * 档案id, a comma list such as "1,4"
     */
    private String archiveIds;
    private String bookName;
    private String author;
    private String press;
    private String pubDate;
    private String isbn;
    private String image;
    private String normalImg;
    /**
     * Stored as text, so no rounding or currency handling happens here; callers that add or
     * compare prices must parse the value first.
     */
    private String price;
    private String number;
    /**
     * 品相 code, such as "100" or "95"
     */
    private String quality;
    private String contentIntroduction;
    private String comment;
    /**
     * "0": 审核中
     */
    private String certifyStatus;
    /**
     * 书摊书籍的网页
     */
    private String url;
    /**
     * Client only: 扫描状态 (已存在, 重复扫描, 已识别, 未识别)
     */
    private String scanDescribe;
    /**
     * Client only: already added to the study
     */
    private boolean add;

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

    public String getCatName() {
        return catName;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    /**
     * Returns the raw comma list; splitting it into single ids, and handling an empty or null
     * value, is left to the caller.
     */
    public String getArchiveIds() {
        return archiveIds;
    }

    public void setArchiveIds(String archiveIds) {
        this.archiveIds = archiveIds;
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

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getNormalImg() {
        return normalImg;
    }

    public void setNormalImg(String normalImg) {
        this.normalImg = normalImg;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * Returns the code unchanged; no mapping from a code such as "95" to a display label is done
     * in this class.
     */
    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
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

    /**
     * Compare with "0".equals(getCertifyStatus()) so that a null status yields false instead of
     * throwing.
     */
    public String getCertifyStatus() {
        return certifyStatus;
    }

    public void setCertifyStatus(String certifyStatus) {
        this.certifyStatus = certifyStatus;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns whatever label was last set; nothing here restricts it to the four states listed on
     * the field.
     */
    public String getScanDescribe() {
        return scanDescribe;
    }

    public void setScanDescribe(String scanDescribe) {
        this.scanDescribe = scanDescribe;
    }

    /**
     * A primitive boolean, so a newly built or parsed Book reads false until setAdd(true) is
     * called.
     */
    public boolean isAdd() {
        return add;
    }

    public void setAdd(boolean add) {
        this.add = add;
    }
}

/*
 * Bean for one sale listing found by search: book id, a user id, name, author, press, image, price
 * and a quality code, all Strings with plain getters and setters.
 */
package com.obdevel.study.connect.beans;

/**
 * 搜索到的在售书籍。
 */
public class SearchBookForSale {

    private String bookId;
    private String userId;
    private String bookName;
    private String author;
    private String press;
    private String image;
    /**
     * Price is text, so "12.5" and "12.50" are different strings; parse it before comparing or
     * sorting.
     */
    private String price;
    /**
     * 品相 code
     */
    private String quality;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * Returns the raw code; this class does not turn it into a display label.
     */
    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }
}

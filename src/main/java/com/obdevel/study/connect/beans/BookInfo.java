/*
 * Bean for a book put up for sale: ten String fields, set one by one through setters or all at
 * once through the full constructor, with a no-argument constructor alongside so a bean serializer
 * can create it empty. Nothing is validated or converted.
 */
package com.obdevel.study.connect.beans;

/**
 * 上架到书摊的书籍信息, sent with fastjson (bookInfo).
 */
public class BookInfo {

    private String bookName;
    private String author;
    private String press;
    private String pubDate;
    /**
     * Price and number are text, so values such as "12.50" and "1" are kept exactly as typed, with
     * no parsing.
     */
    private String price;
    private String number;
    /**
     * 品相 code
     */
    private String quality;
    private String binding;
    private String catId;
    private String image;

    /**
     * Leaves every field null; tools that build the object reflectively and then call the setters
     * need this constructor.
     */
    public BookInfo() {
    }

    /**
     * Argument order is bookName, author, press, pubDate, price, number, quality, binding, catId,
     * image. Because all ten are Strings, swapping two of them still compiles, and each is stored
     * as passed, null included.
     */
    public BookInfo(String bookName, String author, String press, String pubDate, String price, String number,
            String quality, String binding, String catId, String image) {
        this.bookName = bookName;
        this.author = author;
        this.press = press;
        this.pubDate = pubDate;
        this.price = price;
        this.number = number;
        this.quality = quality;
        this.binding = binding;
        this.catId = catId;
        this.image = image;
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

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getBinding() {
        return binding;
    }

    public void setBinding(String binding) {
        this.binding = binding;
    }

    public String getCatId() {
        return catId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}

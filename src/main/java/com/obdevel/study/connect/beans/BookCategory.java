package com.obdevel.study.connect.beans;

import java.io.Serializable;

/**
 * Category entry that can be serialized. toString reads catId and image through their getters, so
 * overriding those getters changes the logged text.
 */
public class BookCategory implements Serializable {
    
    private String catId;
    private String image;
    private String catName;
    private int count;
    private String bookNames;
    
    /**
     * @return the count
     */
    public int getCount() {
        return count;
    }
    /**
     * @return the catName
     */
    public String getCatName() {
        return catName;
    }
    /**
     * @param catName
     *            the catName to set
     */
    public void setCatName(String catName) {
        this.catName = catName;
    }

    /**
     * @return the bookNames
     */
    public String getBookNames() {
        return bookNames;
    }
    /**
     * @param bookNames
     *            the bookNames to set
     */
    public void setBookNames(String bookNames) {
        this.bookNames = bookNames;
    }
    /**
     * @param count
     *            the count to set
     */
    public void setCount(int count) {
        this.count = count;
    }
    
    @Override
    public String toString() {
        return "BookCategory [catId=" + getCatId() + ", image=" + getImage() + ", catName=" + catName + ", count=" + count
                + ", bookNames=" + bookNames + "]";
    }
    /**
     * @return the image
     */
    public String getImage() {
        return image;
    }
    /**
     * @param image
     *            the image to set
     */
    public void setImage(String image) {
        this.image = image;
    }
    
    /**
     * @return the catId
     */
    public String getCatId() {
        return catId;
    }
    
    /**
     * @param catId
     *            the catId to set
     */
    public void setCatId(String catId) {
        this.catId = catId;
    }
    
}

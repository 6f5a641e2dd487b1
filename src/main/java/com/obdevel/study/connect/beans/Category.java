/*
 * Serializable pair of a category id and its display name, each with a plain getter and setter;
 * both stay null until set, and nothing ties the two together.
 */
package com.obdevel.study.connect.beans;

import java.io.Serializable;

/**
 * 书籍分类。
 */
public class Category implements Serializable {

    private static final long serialVersionUID = 1L;

    private String catId;
    private String catName;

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
}

package com.obdevel.study.connect.results;

import com.obdevel.study.connect.beans.Category;

import java.util.ArrayList;

/**
 * 顶级分类（tan getTopCategory）, read as Category.
 */
public class QueryCategoryResult extends Result {

    private static final long serialVersionUID = 1L;

    /**
     * Starts empty, the caller adds it to its list.
     */
    private ArrayList<Category> categorys = new ArrayList<Category>();

    public ArrayList<Category> getCategorys() {
        return categorys;
    }

    public void setCategorys(ArrayList<Category> categorys) {
        this.categorys = categorys;
    }
}

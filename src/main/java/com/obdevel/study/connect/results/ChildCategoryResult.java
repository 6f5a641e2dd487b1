/*
 * Result holding the list of ChildCategory entries for a category.
 */
package com.obdevel.study.connect.results;

import com.obdevel.study.connect.beans.ChildCategory;

import java.util.ArrayList;

/**
 * @usage 子分类
 */
public class ChildCategoryResult extends Result {

    private static final long serialVersionUID = 1L;

    // 分类集合
    private ArrayList<ChildCategory> categorys = new ArrayList<ChildCategory>();

    /**
     * @return the categorys
     */
    public ArrayList<ChildCategory> getCategorys() {
        // Returns the live list, empty by default, so changes the caller makes alter this result.
        return categorys;
    }

    /**
     * @param categorys
     *            the categorys to set
     */
    public void setCategorys(ArrayList<ChildCategory> categorys) {
        this.categorys = categorys;
    }

    @Override
    public String toString() {
        // Log lines from this method start with DefaultCategoryResult, the same label
        // TopCategoryResult prints.
        return "DefaultCategoryResult [categorys=" + categorys + "]";
    }
}

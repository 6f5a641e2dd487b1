/*
 * Result holding the list of TopCategory entries. Each entry's hasLeaf tells whether child
 * categories exist under it.
 */
package com.obdevel.study.connect.results;

import com.obdevel.study.connect.beans.TopCategory;

import java.util.ArrayList;

/**
 * @usage 父分类
 */
public class TopCategoryResult extends Result {

    private static final long serialVersionUID = 1L;

    // 分类集合
    private ArrayList<TopCategory> categorys = new ArrayList<TopCategory>();

    /**
     * @return the categorys
     */
    public ArrayList<TopCategory> getCategorys() {
        return categorys;
    }

    /**
     * @param categorys
     *            the categorys to set
     */
    public void setCategorys(ArrayList<TopCategory> categorys) {
        this.categorys = categorys;
    }

    @Override
    public String toString() {
        // Prints the same DefaultCategoryResult label as ChildCategoryResult, so in logs the two
        // differ only by their element contents.
        return "DefaultCategoryResult [categorys=" + categorys + "]";
    }

}

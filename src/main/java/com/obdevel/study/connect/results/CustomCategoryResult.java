/*
 * Result holding the user's categories as Category entries.
 */
package com.obdevel.study.connect.results;

import com.obdevel.study.connect.beans.Category;

import java.util.ArrayList;

/**用户的库存书分类，含系统分类和自定义分类
 */
public class CustomCategoryResult extends Result{

    private static final long serialVersionUID = 1L;
    
    /**
     * Starts empty, so getCustom returns null only after setCustom is given null.
     */
    private ArrayList<Category> custom = new ArrayList<Category>();

    /**
     * @return the custom
     */
    public ArrayList<Category> getCustom() {
        return custom;
    }

    /**
     * @param custom
     *            the custom to set
     */
    public void setCustom(ArrayList<Category> custom) {
        this.custom = custom;
    }
    
    @Override
    public String toString() {
        return "CustomCategoryResult [custom=" + custom + "]";
    }
}

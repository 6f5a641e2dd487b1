/*
 * Result holding a list of WuCategoryResult entries under the property custom.
 */
package com.obdevel.study.connect.results;

import java.util.ArrayList;

public class CategoryResult extends Result {

    private static final long serialVersionUID = 4478382703299102116L;

    /**
     * Has no initial value, so getCustom returns null until a setter or the parser fills it.
     */
    private ArrayList<WuCategoryResult> custom;

    /**
     * @return the custom
     */
    public ArrayList<WuCategoryResult> getCustom() {
        return custom;
    }

    /**
     * @param custom
     *            the custom to set
     */
    public void setCustom(ArrayList<WuCategoryResult> custom) {
        this.custom = custom;
    }

    @Override
    public String toString() {
        return "CategoryResult [custom=" + custom + "]";
    }

}

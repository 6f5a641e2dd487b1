package com.obdevel.study.connect.results;

/**
 * 自定义分类。Also the answer of adding or deleting a custom category, and the element of CategoryResult.
 */
public class WuCategoryResult extends Result {

    private static final long serialVersionUID = 1L;

    private String catId;
    private String catName;
    /**
     * Client only: whether the delete icon shows.
     */
    private boolean visible;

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

    public boolean getVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}

package com.obdevel.study.connect.results;

/**
 * 修改书籍分类后返回的新分类id（study modifyBookCat）。
 */
public class ChangeCategoryResult extends Result {

    private static final long serialVersionUID = 1L;

    private String catId;

    public String getCatId() {
        return catId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }
}

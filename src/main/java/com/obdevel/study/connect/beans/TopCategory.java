package com.obdevel.study.connect.beans;

import java.io.Serializable;

/**
 * @usage 一级分类 顶级书类
 */
public class TopCategory implements Serializable {
    
    /**
     * [0:无子类, 1:有子类]
     */
    public static final int NO_LEAF = 0;
    /**
     * Allowed values for hasLeaf. NO_LEAF (0) means the category has no children, HAS_LEAF (1)
     * means it has children. Other ints are not named here.
     */
    public static final int HAS_LEAF = 1;
    /**
     * Keep this fixed while the field layout stays compatible, so serialized instances can still
     * be read back.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * Category id is kept as a String, as the server sends it. Compare it with equals, not ==.
     */
    private String catId;
    /**
     * 
     * 分类名称
     */
    private String catName;
    /**
     * 分类层级
     */
    private String level;
    /**
     * 是否有叶子分类，无叶子分类，热门分类tpl为子分类，否则为图书
     */
    private int hasLeaf;
    /**
     * 分类图标
     */
    private String tpl;
    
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
     * @return the level
     */
    public String getLevel() {
        return level;
    }
    
    /**
     * @param level
     *            the level to set
     */
    public void setLevel(String level) {
        this.level = level;
    }
    
    /**
     * @return the hasLeaf
     */
    public int getHasLeaf() {
        // Returns the raw int. Compare it against NO_LEAF and HAS_LEAF rather than literal
        // numbers.
        return hasLeaf;
    }
    
    /**
     * @param hasLeaf
     *            the hasLeaf to set
     */
    public void setHasLeaf(int hasLeaf) {
        this.hasLeaf = hasLeaf;
    }
    
    /**
     * @return the tpl
     */
    public String getTpl() {
        return tpl;
    }
    
    /**
     * @param tpl
     *            the tpl to set
     */
    public void setTpl(String tpl) {
        this.tpl = tpl;
    }
    
}

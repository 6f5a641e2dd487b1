package com.obdevel.study.connect.results;

/**
 * 书摊是否开通（tan openUpTan / isOpenTan）。
 */
public class ShopResult extends Result {

    private static final long serialVersionUID = 1L;

    /**
     * 1: opened, 0: not opened
     */
    private int isOpen;

    public int getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }
}

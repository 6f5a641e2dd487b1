package com.obdevel.study.connect.results;

/**
 * 一个数字（粉丝数、书摊书数、未读消息数）, kept as a String.
 */
public class NumberResult extends Result {

    private static final long serialVersionUID = 1L;

    private String num;

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }
}

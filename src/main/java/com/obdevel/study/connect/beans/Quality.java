/*
 * Pairs a book quality's display name with its identifying value.
 */
package com.obdevel.study.connect.beans;

public class Quality {

    /**
     * 书籍品质名称
     */
    private String name;
    /**
     * 书籍品质标识
     */
    private String value;
}

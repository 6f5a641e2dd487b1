/*
 * Serializable bean for one area entry: three String fields and an int flag, each behind a plain
 * getter and setter with no checks.
 */
package com.obdevel.study.connect.beans;

import java.io.Serializable;

/**
 * 地区（省、市）。hasLeaf 1: it has child areas.
 */
public class Area implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String level;
    /**
     * A primitive int, so when no value is ever set it reads 0 rather than null.
     */
    private int hasLeaf;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public int getHasLeaf() {
        return hasLeaf;
    }

    public void setHasLeaf(int hasLeaf) {
        this.hasLeaf = hasLeaf;
    }
}

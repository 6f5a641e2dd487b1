/*
 * Result subtype carrying a list of Area entries. The list starts empty rather than null, but
 * setAreas can replace it with any list, null included.
 */
package com.obdevel.study.connect.results;

import com.obdevel.study.connect.beans.Area;

import java.util.ArrayList;

/**
 * Area list (provinces or cities), read under the key areas.
 */
public class AreaResult extends Result {
    
    private static final long serialVersionUID = 1L;

    private ArrayList<Area> areas = new ArrayList<Area>();

    public ArrayList<Area> getAreas() {
        return areas;
    }

    public void setAreas(ArrayList<Area> areas) {
        this.areas = areas;
    }
    
    @Override
    public String toString() {
        return "AreaResult [areas=" + areas + "]";
    }
}

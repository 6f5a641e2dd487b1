package com.obdevel.study.connect.results;

import com.obdevel.study.connect.beans.Province;

import java.util.ArrayList;

/**
 * Province list. The field is named areas, but the accessors are named provinceList.
 */
public class ProvinceResult extends Result {
    
    private static final long serialVersionUID = 1L;

    /**
     * Starts empty, but the setter can replace it with null.
     */
    private ArrayList<Province> areas = new ArrayList<Province>();

    public ArrayList<Province> getProvinceList() {
        return areas;
    }

    public void setProvinceList(ArrayList<Province> areas) {
        this.areas = areas;
    }
    
    @Override
    public String toString() {
        return "ProvinceResult [areas=" + areas + "]";
    }
}

/*
 * Result holding a list of AreaStudy entries and a total count. studyList has no initial value, so
 * it is null unless set, while total defaults to 0.
 */
package com.obdevel.study.connect.results;

import com.obdevel.study.connect.beans.AreaStudy;

import java.util.ArrayList;

public class AreaSortResult extends Result{
    public ArrayList<AreaStudy> getStudyList() {
        return studyList;
    }
    public void setStudyList(ArrayList<AreaStudy> studyList) {
        this.studyList = studyList;
    }
    public int getTotal() {
        return total;
    }
    public void setTotal(int total) {
        this.total = total;
    }
    private ArrayList<AreaStudy> studyList;
    private int total;
}

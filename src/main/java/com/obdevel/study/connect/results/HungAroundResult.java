/*
 * Result holding a list of UserInfo entries under the property studys.
 */
package com.obdevel.study.connect.results;

import com.obdevel.study.connect.beans.UserInfo;

import java.util.ArrayList;

public class HungAroundResult extends Result{

    /**
     * Has no initial value, so it stays null until set.
     */
    private ArrayList<UserInfo> studys;

    public ArrayList<UserInfo> getStudys() {
        return studys;
    }

    public void setStudys(ArrayList<UserInfo> studys) {
        this.studys = studys;
    }
    
    @Override
    public String toString() {
        return "HungAroundResult [studys=" + studys + "]";
    }
}

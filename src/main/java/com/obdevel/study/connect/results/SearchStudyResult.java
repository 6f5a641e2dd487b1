/*
 * Result holding the SearchStudy entries returned by a study search.
 */
package com.obdevel.study.connect.results;

import com.obdevel.study.connect.beans.SearchStudy;

import java.util.ArrayList;

public class SearchStudyResult extends Result {

    private static final long serialVersionUID = 1L;
    
    /**
     * Initialised empty, so iterating getStudys is possible even when the response omits studys.
     */
    private ArrayList<SearchStudy> studys = new ArrayList<SearchStudy>();

    /**
     * @return the studys
     */
    public ArrayList<SearchStudy> getStudys() {
        return studys;
    }

    /**
     * @param studys
     *            the studys to set
     */
    public void setStudys(ArrayList<SearchStudy> studys) {
        this.studys = studys;
    }

}

/*
 * Result carrying one back-cover string. Its accessors are named for photo but read and write
 * backCover.
 */
package com.obdevel.study.connect.results;

import java.io.Serializable;

public class UploadBackCoverResult extends Result implements Serializable{

    private String backCover;

    public String getPhoto() {
        return backCover;
    }

    public void setPhoto(String photo) {
        this.backCover = photo;
    }
}

/*
 * Bean for one study: its id, the uid it belongs to, its name, a cover and a background, each with
 * a plain getter and setter. Fan, Friend and UserInfo nest it.
 */
package com.obdevel.study.connect.beans;

/**
 * 书房。
 */
public class Study {

    private String studyId;
    private String uid;
    private String studyName;
    /**
     * cover and backCover are separate values; setting one never changes the other.
     */
    private String cover;
    /**
     * 背景图 URL
     */
    private String backCover;

    public String getStudyId() {
        return studyId;
    }

    public void setStudyId(String studyId) {
        this.studyId = studyId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getStudyName() {
        return studyName;
    }

    public void setStudyName(String studyName) {
        this.studyName = studyName;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getBackCover() {
        return backCover;
    }

    public void setBackCover(String backCover) {
        this.backCover = backCover;
    }
}

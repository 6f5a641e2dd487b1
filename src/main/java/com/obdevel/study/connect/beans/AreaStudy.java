/*
 * Plain bean for one entry of a study ranking, holding eight String fields with paired getters and
 * setters and no logic; values are stored as given, with nothing trimmed, validated or converted,
 * and unset fields stay null.
 */
package com.obdevel.study.connect.beans;

/**
 * 地区排行的一个书房。num is a String: it goes to setText.
 */
public class AreaStudy {

    private String studyId;
    private String uid;
    private String studyName;
    private String nickname;
    private String photo;
    private String cover;
    private String area;
    /**
     * Since this is a String, text in any format is accepted as is; a caller that needs arithmetic
     * must parse it and handle null or non-numeric text itself.
     */
    private String num;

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

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }
}

/*
 * Bean for one study found by search, holding its id, uid, name, a username, area, picture and two
 * counts, all Strings behind plain getters and setters with no validation.
 */
package com.obdevel.study.connect.beans;

/**
 * 搜索到的书房。bookCount and followerCount are Strings: they go to setText.
 */
public class SearchStudy {

    private String studyId;
    private String uid;
    private String studyName;
    /**
     * The field is named username here, where AreaStudy and Member use nickname, so code copying
     * values between these beans must map the field explicitly.
     */
    private String username;
    private String area;
    private String pic;
    /**
     * The counts arrive and stay as text, so sorting by them needs parsing first; compared as
     * Strings, "9" sorts after "10".
     */
    private String bookCount;
    private String followerCount;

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

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getBookCount() {
        return bookCount;
    }

    public void setBookCount(String bookCount) {
        this.bookCount = bookCount;
    }

    public String getFollowerCount() {
        return followerCount;
    }

    public void setFollowerCount(String followerCount) {
        this.followerCount = followerCount;
    }
}

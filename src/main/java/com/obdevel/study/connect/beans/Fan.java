/*
 * Bean for one follower entry, pairing a nested Study with a photo, nickname and area. The Study
 * is held by reference, so changes made through getStudy() show up in this object.
 */
package com.obdevel.study.connect.beans;

/**
 * 粉丝。
 */
public class Fan {

    private Study study;
    private String photo;
    private String nickname;
    private String area;
    /**
     * "0": not followed, "1": followed each other
     */
    private String isMyFriend;

    public Study getStudy() {
        return study;
    }

    public void setStudy(Study study) {
        this.study = study;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    /**
     * Compare with "1".equals(getIsMyFriend()) so that a null flag counts as not mutual instead of
     * throwing.
     */
    public String getIsMyFriend() {
        return isMyFriend;
    }

    public void setIsMyFriend(String isMyFriend) {
        this.isMyFriend = isMyFriend;
    }
}

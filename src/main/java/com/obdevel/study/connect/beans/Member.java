/*
 * Bean for a user record that holds a uid and a token alongside nickname, photo, mobile, email,
 * area and area id, all Strings with plain getters and setters and no validation.
 */
package com.obdevel.study.connect.beans;

/**
 * 用户。
 */
public class Member {

    private String uid;
    /**
     * No expiry or format is tracked here; the value is returned exactly as it was set.
     */
    private String token;
    private String nickname;
    private String photo;
    private String mobile;
    private String email;
    /**
     * The two area fields are independent: setting one leaves the other as it was, so a change of
     * area must set both.
     */
    private String area;
    private String areaId;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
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

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }
}

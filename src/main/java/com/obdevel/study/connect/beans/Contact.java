/*
 * Serializable bean for one contact: a user id, nickname, photo and message count, all Strings
 * with plain getters and setters and no validation.
 */
package com.obdevel.study.connect.beans;

import java.io.Serializable;

/**
 * 联系人。msgNum is the number of unread messages, kept as a String.
 */
public class Contact implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userId;
    private String nickname;
    private String photo;
    /**
     * Because the count is text, a caller that shows it as a number must handle null, empty or
     * non-numeric values before parsing; "3", for example, parses to 3.
     */
    private String msgNum;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public String getMsgNum() {
        return msgNum;
    }

    public void setMsgNum(String msgNum) {
        this.msgNum = msgNum;
    }
}

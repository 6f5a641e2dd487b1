/*
 * Bean pairing a followed Study, held by reference and possibly null, with a nickname; both have
 * plain getters and setters.
 */
package com.obdevel.study.connect.beans;

/**
 * 关注的书房。
 */
public class Friend {

    private Study study;
    private String nickname;

    public Study getStudy() {
        return study;
    }

    public void setStudy(Study study) {
        this.study = study;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}

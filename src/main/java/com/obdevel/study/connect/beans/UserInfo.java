/*
 * Pairs a Member with a Study in one object; both are held by reference and stay null until set.
 */
package com.obdevel.study.connect.beans;

/**
 * 用户和书房。
 */
public class UserInfo {

    private Member member;
    private Study study;

    public Member getMember() {
        return member;
    }

    public void setMember(Member member) {
        this.member = member;
    }

    public Study getStudy() {
        return study;
    }

    public void setStudy(Study study) {
        this.study = study;
    }
}

package com.obdevel.study.connect.results;

import com.obdevel.study.connect.beans.Member;
import com.obdevel.study.connect.beans.Study;

/**
 * 用户信息：member and study (login, register, thirdLogin, userInfo).
 */
public class UserInfoResult extends Result {

    private static final long serialVersionUID = 1L;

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

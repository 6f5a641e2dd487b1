package com.obdevel.study.connect.results;

import java.io.Serializable;

/**
 * 服务器返回的公共部分。status 1: OK, 0: not OK, then code says why and info carries the server's message.
 */
public class Result implements Serializable {

    private static final long serialVersionUID = 1L;

    private int status;

    private int code;

    private String info;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}

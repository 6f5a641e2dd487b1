package com.obdevel.study.connect.results;

/**
 * 头像上传结果 (user updateUserPhoto). Only the status of Result is read.
 */
public class UploadPortraitResult extends Result {

    private static final long serialVersionUID = 1L;
}

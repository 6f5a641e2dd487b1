/*
 * Groups the target URL of an upload with its text parameters and its file parameters, kept in two
 * separate maps keyed by parameter name.
 */
package com.obdevel.study.connect.beans;

import java.io.File;
import java.util.HashMap;

/**
 * 上传文件的地址和参数 (not JSON).
 */
public class UploadInfo {

    private String url;
    private HashMap<String, String> stringParams;
    private HashMap<String, File> fileParams;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns the map itself, not a copy, so changes the caller makes show up here; it is null
     * until set.
     */
    public HashMap<String, String> getStringParams() {
        return stringParams;
    }

    public void setStringParams(HashMap<String, String> stringParams) {
        this.stringParams = stringParams;
    }

    public HashMap<String, File> getFileParams() {
        return fileParams;
    }

    public void setFileParams(HashMap<String, File> fileParams) {
        this.fileParams = fileParams;
    }
}

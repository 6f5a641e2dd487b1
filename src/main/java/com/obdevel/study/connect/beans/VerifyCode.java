package com.obdevel.study.connect.beans;

import com.obdevel.study.connect.results.Result;

/**
 * Captcha response data. It extends Result, so it carries whatever fields Result defines as well
 * as its own.
 */
public class VerifyCode extends Result {

    private static final long serialVersionUID = 1L;

    /**
     * All three fields are Strings as received. intervalTime is not parsed here, so callers must
     * convert it themselves and handle a null value.
     */
    private String checkCodeId;
    
    private String serialNumber;

    private String intervalTime;

    /**
     * @return the checkCodeId
     */
    public String getCheckCodeId() {
        return checkCodeId;
    }

    /**
     * @param checkCodeId
     *            the checkCodeId to set
     */
    public void setCheckCodeId(String checkCodeId) {
        this.checkCodeId = checkCodeId;
    }

    /**
     * @return the serialNumber
     */
    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * @param serialNumber
     *            the serialNumber to set
     */
    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * @return the intervalTime
     */
    public String getIntervalTime() {
        return intervalTime;
    }

    /**
     * @param intervalTime
     *            the intervalTime to set
     */
    public void setIntervalTime(String intervalTime) {
        this.intervalTime = intervalTime;
    }


}

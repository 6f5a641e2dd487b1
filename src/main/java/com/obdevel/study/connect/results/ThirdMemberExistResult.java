/*
 * Result carrying the isThirdMember flag as an unconverted string. toString reports the flag for
 * logging.
 */
package com.obdevel.study.connect.results;

public class ThirdMemberExistResult extends Result {

    private String isThirdMember;

    /**
     * @return the isThirdMember
     */
    public String getIsThirdMember() {
        // Returns the text exactly as parsed, or null when the response omits it.
        return isThirdMember;
    }

    /**
     * @param isThirdMember
     *            the isThirdMember to set
     */
    public void setIsThirdMember(String isThirdMember) {
        this.isThirdMember = isThirdMember;
    }

    @Override
    public String toString() {
        return "ThirdMemberExistResult [isThirdMember=" + isThirdMember + "]";
    }

}

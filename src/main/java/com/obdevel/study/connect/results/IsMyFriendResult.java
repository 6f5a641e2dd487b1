/*
 * Result carrying one friendship flag as a string, kept as the server sent it and not converted to
 * a boolean.
 */
package com.obdevel.study.connect.results;

public class IsMyFriendResult extends Result {
    
    private String isMyFriend;

    /**
     * @return the isMyFriend
     */
    public String getIsMyFriend() {
        return isMyFriend;
    }

    /**
     * @param isMyFriend
     *            the isMyFriend to set
     */
    public void setIsMyFriend(String isMyFriend) {
        this.isMyFriend = isMyFriend;
    }
    
    @Override
    public String toString() {
        return "IsMyFriendResult [isMyFriend=" + isMyFriend + "]";
    }
}

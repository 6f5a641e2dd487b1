package com.obdevel.study.connect.results;

import com.obdevel.study.connect.beans.Friend;

import java.util.ArrayList;

/**
 * 关注列表（user getFriends）。
 */
public class FriendsResult extends Result {

    private static final long serialVersionUID = 1L;

    /**
     * Stays null when the key is absent: callers take null as the end of the pages.
     */
    private ArrayList<Friend> friendsList;
    /**
     * 关注总数, a number kept as a String (callers parse it).
     */
    private String num;

    public ArrayList<Friend> getFriendsList() {
        return friendsList;
    }

    public void setFriendsList(ArrayList<Friend> friendsList) {
        this.friendsList = friendsList;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }
}

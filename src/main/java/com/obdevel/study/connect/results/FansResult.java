package com.obdevel.study.connect.results;

import com.obdevel.study.connect.beans.Fan;

import java.util.ArrayList;

/**
 * 粉丝列表（user getFans）。The list is read under the key friendsList, like FriendsResult.
 */
public class FansResult extends Result {

    private static final long serialVersionUID = 1L;

    /**
     * Stays null when the key is absent: callers take null as the end of the pages.
     */
    private ArrayList<Fan> friendsList;

    public ArrayList<Fan> getFriendsList() {
        return friendsList;
    }

    public void setFriendsList(ArrayList<Fan> friendsList) {
        this.friendsList = friendsList;
    }
}

package com.obdevel.study.connect.results;

import com.obdevel.study.connect.beans.Message;

import java.util.ArrayList;

/**
 * @usage 消息页面
 */
public class MessageResult extends Result {
    
    /**
     * Keep this fixed to stay compatible with previously serialized forms.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 自己的头像
     */
    private String photo;

    /**
     * 聊天人的头像
     */
    private String talkToPhoto;
    
    /**
     * Message list. It is null until it is set, so check for null before iterating.
     */
    private ArrayList<Message> msgList;

    /**
     * @return the photo
     */
    public String getPhoto() {
        return photo;
    }

    /**
     * @param photo
     *            the photo to set
     */
    public void setPhoto(String photo) {
        this.photo = photo;
    }

    /**
     * @return the talkToPhoto
     */
    public String getTalkToPhoto() {
        return talkToPhoto;
    }

    /**
     * @param talkToPhoto
     *            the talkToPhoto to set
     */
    public void setTalkToPhoto(String talkToPhoto) {
        this.talkToPhoto = talkToPhoto;
    }
    
    /**
     * @return the msgList
     */
    public ArrayList<Message> getMsgList() {
        return msgList;
    }

    /**
     * @param msgList
     *            the msgList to set
     */
    public void setMsgList(ArrayList<Message> msgList) {
        this.msgList = msgList;
    }
}

/*
 * Bean for one private message: id, sender, content and send time as Strings, plus a boolean kept
 * only on the client that tells received messages from sent ones. The send time is kept as text
 * and never parsed here.
 */
package com.obdevel.study.connect.beans;

/**
 * 私信。
 */
public class Message {

    private String messageId;
    private String sender;
    private String msgContent;
    private String sendTime;
    /**
     * Client only: true for a received message
     */
    private boolean msgType;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    /**
     * A primitive boolean, so a message whose data carries no value for it reads false, meaning
     * sent.
     */
    public boolean getMsgType() {
        return msgType;
    }

    public void setMsgType(boolean msgType) {
        this.msgType = msgType;
    }
}

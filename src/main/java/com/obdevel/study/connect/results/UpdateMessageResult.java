package com.obdevel.study.connect.results;

/**
 * 消息设为已读（message setMsgRead）。
 */
public class UpdateMessageResult extends Result {

    private static final long serialVersionUID = 1L;

    private String messageId;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }
}

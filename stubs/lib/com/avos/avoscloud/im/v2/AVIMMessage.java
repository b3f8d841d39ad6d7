// Stand-in for the LeanCloud IM SDK: a stored message (id, sender, conversation, time in ms, content).
package com.avos.avoscloud.im.v2;

public class AVIMMessage {
    protected String content;
    String messageId;
    String from;
    String conversationId;
    long timestamp;

    public String getContent() {
        return content;
    }

    public String getFrom() {
        return from;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getConversationId() {
        return conversationId;
    }
}

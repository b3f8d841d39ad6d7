/*
 * Plain bean with a message text and a custom key string. Both are stored and returned unchanged,
 * and both start as null.
 */
package com.evdatra.hydra.buyer.model;

/**
 * 推送消息(消息内容与自定义键)
 */
public class PushMessage {
    private String message;
    private String customKey;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCustomKey() {
        return customKey;
    }

    public void setCustomKey(String customKey) {
        this.customKey = customKey;
    }
}

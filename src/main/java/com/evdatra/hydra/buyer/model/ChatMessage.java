/*
 * Holds the LeanCloud AVIMMessage received by BaseApplication's handler and returns the same
 * reference unchanged.
 */
package com.evdatra.hydra.buyer.model;

import com.avos.avoscloud.im.v2.AVIMMessage;

/**
 * 收到的即时通讯消息
 */
public class ChatMessage {
    private AVIMMessage message;

    public ChatMessage(AVIMMessage message) {
        this.message = message;
    }

    public AVIMMessage getMessage() {
        return message;
    }
}

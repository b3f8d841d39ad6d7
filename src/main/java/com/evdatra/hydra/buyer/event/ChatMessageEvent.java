/*
 * Event object carrying one ChatMessage. BaseApplication's message handler posts it on the default
 * EventBus.
 */
package com.evdatra.hydra.buyer.event;

import com.evdatra.hydra.buyer.model.ChatMessage;

/**
 * 收到新的即时通讯消息时发送的消息事件
 */
public class ChatMessageEvent {
    private ChatMessage chatMessage;

    public ChatMessageEvent(ChatMessage chatMessage) {
        this.chatMessage = chatMessage;
    }

    public ChatMessage getChatMessage() {
        return chatMessage;
    }
}

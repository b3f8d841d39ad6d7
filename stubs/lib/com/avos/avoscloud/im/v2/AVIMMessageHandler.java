// Stand-in for the LeanCloud IM SDK: receives messages sent by other clients.
package com.avos.avoscloud.im.v2;

public abstract class AVIMMessageHandler {
    public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
    }
}

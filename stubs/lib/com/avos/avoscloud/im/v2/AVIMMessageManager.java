// Stand-in for the LeanCloud IM SDK: holds the handler that gets other clients' messages.
package com.avos.avoscloud.im.v2;

public final class AVIMMessageManager {
    static volatile AVIMMessageHandler defaultHandler;

    private AVIMMessageManager() {
    }

    public static void registerDefaultMessageHandler(AVIMMessageHandler handler) {
        defaultHandler = handler;
    }
}

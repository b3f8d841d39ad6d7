// Stand-in for the LeanCloud IM SDK: an in-process IM client, one per client id.
package com.avos.avoscloud.im.v2;

import android.os.Handler;
import android.os.Looper;

import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVIMClient {
    private static final Map<String, AVIMClient> CLIENTS = new HashMap<>();

    private final String clientId;
    private final Map<String, AVIMConversation> conversations = new HashMap<>();
    private boolean opened;

    private AVIMClient(String clientId) {
        this.clientId = clientId;
    }

    public static synchronized AVIMClient getInstance(String clientId) {
        AVIMClient client = CLIENTS.get(clientId);
        if (client == null) {
            client = new AVIMClient(clientId);
            CLIENTS.put(clientId, client);
        }
        return client;
    }

    public String getClientId() {
        return clientId;
    }

    /**
     * Unlike the LeanCloud SDK, which connects to its server before calling back, this stub only
     * marks the client opened and posts a success callback with a null error on the main thread.
     */
    public void open(final AVIMClientCallback callback) {
        synchronized (AVIMClient.class) {
            opened = true;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.done(AVIMClient.this, null);
            }
        });
    }

    // a handle on any conversation id, made on first use
    public synchronized AVIMConversation getConversation(String conversationId) {
        AVIMConversation conversation = conversations.get(conversationId);
        if (conversation == null) {
            conversation = new AVIMConversation(this, conversationId);
            conversations.put(conversationId, conversation);
        }
        return conversation;
    }

    // the opened clients other than the sender
    static synchronized List<AVIMClient> openedOthers(AVIMClient sender) {
        List<AVIMClient> list = new ArrayList<>();
        for (AVIMClient client : CLIENTS.values()) {
            if (client != sender && client.opened) {
                list.add(client);
            }
        }
        return list;
    }

    static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}

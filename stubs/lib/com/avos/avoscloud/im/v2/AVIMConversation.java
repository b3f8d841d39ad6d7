// Stand-in for the LeanCloud IM SDK: a conversation by id; its messages are kept in memory for the process.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AVIMConversation {
    // conversation id -> messages in ascending time order
    private static final Map<String, List<AVIMMessage>> STORE = new HashMap<>();

    private final AVIMClient client;
    private final String conversationId;

    AVIMConversation(AVIMClient client, String conversationId) {
        this.client = client;
        this.conversationId = conversationId;
    }

    public String getConversationId() {
        return conversationId;
    }

    private static List<AVIMMessage> messages(String conversationId) {
        List<AVIMMessage> list = STORE.get(conversationId);
        if (list == null) {
            list = new ArrayList<>();
            STORE.put(conversationId, list);
        }
        return list;
    }

    /**
     * Unlike the LeanCloud SDK, which sends through its server, this stub keeps the message in a
     * process-wide map. It hands the message only to other clients opened in this process, and
     * only when a default message handler is set.
     */
    public void sendMessage(final AVIMMessage message, final AVIMConversationCallback callback) {
        synchronized (STORE) {
            message.messageId = UUID.randomUUID().toString().replace("-", "");
            message.from = client.getClientId();
            message.conversationId = conversationId;
            message.timestamp = System.currentTimeMillis();
            messages(conversationId).add(message);
        }
        AVIMClient.post(new Runnable() {
            @Override
            public void run() {
                callback.done(null);
            }
        });
        final AVIMMessageHandler handler = AVIMMessageManager.defaultHandler;
        if (handler == null) {
            return;
        }
        for (final AVIMClient receiver : AVIMClient.openedOthers(client)) {
            AVIMClient.post(new Runnable() {
                @Override
                public void run() {
                    handler.onMessage(message, receiver.getConversation(conversationId), receiver);
                }
            });
        }
    }

    // the newest `limit` messages, ascending
    public void queryMessages(int limit, AVIMMessagesQueryCallback callback) {
        synchronized (STORE) {
            answer(messages(conversationId).size(), limit, callback);
        }
    }

    // the `limit` messages older than the given one, ascending
    public void queryMessages(String msgId, long timestamp, int limit, AVIMMessagesQueryCallback callback) {
        synchronized (STORE) {
            List<AVIMMessage> all = messages(conversationId);
            int end = 0;
            while (end < all.size() && all.get(end).getTimestamp() < timestamp) {
                end++;
            }
            // messages of the same ms that came before it are older too
            for (int i = end; i < all.size() && all.get(i).getTimestamp() == timestamp; i++) {
                if (all.get(i).getMessageId().equals(msgId)) {
                    end = i;
                    break;
                }
            }
            answer(end, limit, callback);
        }
    }

    private void answer(int end, int limit, final AVIMMessagesQueryCallback callback) {
        final List<AVIMMessage> page = new ArrayList<>(messages(conversationId).subList(Math.max(0, end - limit), end));
        AVIMClient.post(new Runnable() {
            @Override
            public void run() {
                callback.done(page, null);
            }
        });
    }
}

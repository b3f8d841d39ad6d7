/*
 * Plain bean for one chat entry: a send time, text content, a list of NewsType parts and a sender
 * type. Values are only stored and returned; nothing here checks the type value or converts
 * sendDate.
 */
package com.evdatra.hydra.buyer.model;

import java.util.List;

/**
 * 会话界面中的一条消息:type 1为自己发送,0为对方发送;sendDate为毫秒
 */
public class Conversation {
    private long sendDate;
    private String content;
    private List<NewsType> newsList;
    private int type;

    public long getSendDate() {
        return sendDate;
    }

    public void setSendDate(long sendDate) {
        this.sendDate = sendDate;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<NewsType> getNewsList() {
        return newsList;
    }

    public void setNewsList(List<NewsType> newsList) {
        this.newsList = newsList;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}

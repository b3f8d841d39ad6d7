/*
 * Plain bean holding one content string and an int type, with no validation of either value.
 */
package com.evdatra.hydra.buyer.model;

/**
 * 聊天消息中的一段内容:type 0为图片地址,1为文字(HTML)
 */
public class NewsType {
    private String content;
    private int type;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}

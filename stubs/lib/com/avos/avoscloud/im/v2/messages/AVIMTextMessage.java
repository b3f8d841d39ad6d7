// Stand-in for the LeanCloud IM SDK: a text message, content {"_lctype":-1,"_lctext":text}.
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.im.v2.AVIMMessage;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class AVIMTextMessage extends AVIMMessage {
    public void setText(String text) {
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("_lctype", -1);
        json.put("_lctext", text);
        content = new JSONObject(json).toString();
    }
}

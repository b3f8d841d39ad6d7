package com.evdatra.hydra.buyer.wxapi;

/**
 * Holds the app id used by both AppRegister and WXEntryActivity for WeChat SDK registration.
 */
public class Constants {
    /**
     * 微信AppID
     */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
}

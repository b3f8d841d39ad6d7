/*
 * Registers this app's id with the WeChat SDK each time this receiver gets a broadcast, whatever
 * the intent's action or extras.
 */
package com.evdatra.hydra.buyer.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 向微信注册应用程序
 *
 *
 */
public class AppRegister extends BroadcastReceiver{ 

	@Override
	public void onReceive(Context context, Intent intent) {
		// 将该app注册到微信
		IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		api.registerApp(Constants.APP_ID);		
	}
}

/*
 * Handles a tap on a push notification by reading the JSON payload from the
 * "com.avos.avoscloud.Data" extra and routing its alert text and optional custom-key. If the main
 * window is not running, the values travel as extras through WelcomeActivity's normal startup
 * chain. Otherwise they are wrapped in a PushMessage and posted to MainActivity's pushHandler. The
 * activity finishes on every path, including a parse failure, so it shows no screen of its own.
 */
package com.evdatra.hydra.buyer;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.evdatra.hydra.buyer.common.LogOut;
import com.evdatra.hydra.buyer.common.SharePrefer;
import com.evdatra.hydra.buyer.model.PushMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App推送消息类
 *
 */
public class NotificationActivity extends BaseActivity {
	private static final String TAG = "NotificationActivity";
	/**
	 * Used by clearNotificationMessage to cancel the notification identified by pushMessageID.
	 */
	private NotificationManager notiManager; 
	NotificationActivity context;
	Bundle bundle;
	String pushMessageStr;
	/**
	 * Zero means there is no notification to cancel, because only positive IDs are cancelled.
	 */
	int pushMessageID = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		notiManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
		context = this;
		checkPushMessage();
	}
	
	/**
	 * 检测是否有推送消息
	 */
	public void checkPushMessage() {
		try {

			/** 收到推送 */
			JSONObject json = new JSONObject(getIntent().getExtras().getString("com.avos.avoscloud.Data"));
			// getString throws if "alert" is missing, which lands in the catch below, while
			// optString yields "" when "custom-key" is absent.
			String message = json.getString("alert");
			String customKey = json.optString("custom-key");
			LogOut.info(TAG, "接收到推送消息:" + message + " custom-key:" + customKey);
			// 检测主窗口是否已经存在
			if (SharePrefer.getAppIsExit(context) || MainActivity.context == null) {
				LogOut.debug(TAG, "主程序窗口未启动,启动程序欢迎界面");
				Bundle bundle = new Bundle();
				bundle.putString("push_msg", message);
				bundle.putString("push_custom_key", customKey);
				// 启动欢迎主界面
				Intent intent = new Intent(this, WelcomeActivity.class);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				LogOut.debug(TAG, "主程序窗口已启动,显示主程序窗口");

				PushMessage pm = new PushMessage();
				pm.setMessage(message);
				pm.setCustomKey(customKey);

				// The handler receives the PushMessage through msg.obj and processes it on its own
				// thread.
				Message msg = new Message();
				msg.obj = pm;
				MainActivity.context.pushHandler.sendMessage(msg);
			}

			finish();
		} catch (JSONException e) {
			e.printStackTrace();
			finish();
		}

	}
	
	/**
	 * 清除用户点击APP推送通知时弹出的通知消息
	 */
	private void clearNotificationMessage() {
		if (pushMessageID > 0) {
			notiManager.cancel(pushMessageID);
		}
	}
}

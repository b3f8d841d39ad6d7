/*
 * Process-wide singleton that prepares shared tools at startup: an HTTP client, a bitmap loader,
 * two icon typefaces read from assets, LeanCloud initialization and a default instant-message
 * handler. Lifecycle callbacks track every activity between creation and destruction so that
 * exit() can finish them all. Incoming messages for the current user are forwarded to the UI
 * through EventBus. getInstance() returns null until onCreate has run, and activities read the
 * typefaces from it in their own onCreate.
 */
package com.evdatra.hydra.buyer;

import android.app.Activity;
import android.app.Application;
import android.graphics.Typeface;
import android.os.Bundle;

import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageHandler;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.evdatra.hydra.buyer.common.LogOut;
import com.evdatra.hydra.buyer.common.SharePrefer;
import com.evdatra.hydra.buyer.event.ChatMessageEvent;
import com.evdatra.hydra.buyer.model.ChatMessage;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;

import org.apache.http.NameValuePair;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用Application:网络与图片工具、图标字体、打开的Activity列表、即时通讯消息分发
 */
public class BaseApplication extends Application {

    private static final String TAG = "BaseApplication";

    /**
     * LeanCloud应用ID与Key
     */
    public static final String LEANCLOUD_APP_ID = "YOUR_LEANCLOUD_APP_ID";
    public static final String LEANCLOUD_APP_KEY = "YOUR_LEANCLOUD_APP_KEY";

    /**
     * Set in onCreate and never cleared. There is one Application object per process.
     */
    private static BaseApplication instance;

    /**
     * Built when the object is constructed, unlike bitmapUtils, which takes this Context and is
     * therefore created in onCreate.
     */
    public HttpUtils httpUtils = new HttpUtils();
    public BitmapUtils bitmapUtils;
    public Typeface baseIconFace;
    public Typeface appIconFace;

    /**
     * 当前打开的Activity,exit()时逐个关闭
     */
    private final List<Activity> activities = new ArrayList<Activity>();

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        bitmapUtils = new BitmapUtils(this);
        // Both font files are loaded once here and shared by every activity through BaseActivity.
        baseIconFace = Typeface.createFromAsset(getAssets(), "iconfont/baseicon.ttf");
        appIconFace = Typeface.createFromAsset(getAssets(), "iconfont/appiconfont.ttf");

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Paired with the removal in onActivityDestroyed, so the list holds activities
                // that are created but not yet destroyed, including paused and stopped ones.
                activities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });

        AVOSCloud.initialize(this, LEANCLOUD_APP_ID, LEANCLOUD_APP_KEY);
        // 当前用户的客户端收到他人发来的即时通讯消息,通过EventBus发给会话界面
        AVIMMessageManager.registerDefaultMessageHandler(new AVIMMessageHandler() {
            @Override
            public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
                // A message is forwarded only when the receiving client's id equals the value from
                // SharePrefer.getLastUsePhone. Messages for any other client id are dropped
                // without logging.
                if (client.getClientId().equals(SharePrefer.getLastUsePhone(BaseApplication.this))) {
                    // The handler does no thread switching itself; EventBus delivers the event
                    // according to each subscriber's thread mode.
                    EventBus.getDefault().post(new ChatMessageEvent(new ChatMessage(message)));
                }
            }
        });
    }

    /**
     * 关闭所有打开的Activity
     */
    public void exit() {
        LogOut.debug(TAG, "退出应用,关闭" + activities.size() + "个窗口");
        // Loops over a copy so that removals by onActivityDestroyed cannot disturb the iteration.
        // finish only requests destruction, so the real list empties later.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
    }

    /**
     * 输出请求参数到日志
     */
    public void outRequestParam(String tag, List<NameValuePair> params) {
        // A null list logs a single "none" line, while an empty list logs nothing.
        if (params == null) {
            LogOut.debug(tag, "请求参数: 无");
            return;
        }
        for (NameValuePair param : params) {
            LogOut.debug(tag, "请求参数: " + param.getName() + "=" + param.getValue());
        }
    }
}

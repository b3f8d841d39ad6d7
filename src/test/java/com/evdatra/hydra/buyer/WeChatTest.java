/*
 * Checks, under Robolectric, the WeChat entry screen and app registration. A sign-in response sent
 * as intent extras must make the entry screen broadcast the auth code within the app and close. A
 * cancelled one must send no login result and leave the screen open. A refresh broadcast must
 * register the app id.
 */
package com.evdatra.hydra.buyer;

import android.app.Application;
import android.content.Intent;

import com.evdatra.hydra.buyer.wxapi.Constants;
import com.evdatra.hydra.buyer.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WeChatTest extends AppTest {

    /**
     * The action of the in-app broadcast that carries the sign-in result.
     */
    private static final String LOGIN_RESULT = "com.evdatra.hydra.buyer.weixin.Login_RESULT";

    private static WXEntryActivity signIn(int errCode) {
        // The extras mimic a SendAuth response with the given error code and a fixed auth code.
        return start(WXEntryActivity.class, intent(WXEntryActivity.class, WXAPIFactory.EXTRA_COMMAND_TYPE, ConstantsAPI.COMMAND_SENDAUTH,
                WXAPIFactory.EXTRA_ERR_CODE, errCode, WXAPIFactory.EXTRA_AUTH_CODE, "auth-code-1"));
    }

    @Test
    public void signInBroadcastsTheCodeAndCloses() {
        WXEntryActivity entry = signIn(BaseResp.ErrCode.ERR_OK);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the last broadcast is checked, and it must be limited to this app's package.
        Intent result = sent.get(sent.size() - 1);
        assertEquals(LOGIN_RESULT, result.getAction());
        assertEquals("auth-code-1", result.getStringExtra("code"));
        // The default -9 differs from ERR_OK, so a missing status extra fails this check.
        assertEquals(BaseResp.ErrCode.ERR_OK, result.getIntExtra("status", -9));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), result.getPackage());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void cancelledSignInSendsNothingAndStays() {
        WXEntryActivity entry = signIn(BaseResp.ErrCode.ERR_USER_CANCEL);
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            assertNotEquals(LOGIN_RESULT, sent.getAction());
        }
        assertFalse(entry.isFinishing());
    }

    @Test
    public void appRegisterRegistersTheAppOnABroadcast() {
        Application app = RuntimeEnvironment.getApplication();
        // Registers the id "none" first, so the assertion shows that the refresh broadcast makes
        // the app register Constants.APP_ID; idling the looper delivers the broadcast.
        WXAPIFactory.createWXAPI(app, null).registerApp("none");
        app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        ShadowLooper.idleMainLooper();
        assertEquals(Constants.APP_ID, WXAPIFactory.getRegisteredAppId());
    }
}

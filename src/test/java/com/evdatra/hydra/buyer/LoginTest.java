/*
 * Drives LoginActivity through submitLogin in four cases: the form checks made before any call, a
 * buyer login whose session is read back from SharePrefer, a wrong password, and a manufacturer
 * account. In the failing cases a toast carries the message, and no next screen is started.
 */
package com.evdatra.hydra.buyer;

import android.content.Intent;

import com.evdatra.hydra.buyer.common.SharePrefer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    @Test
    public void formChecksStopTheLoginBeforeAnyCall() {
        // The checks run in order: phone empty, phone format (a 5-digit number fails), then
        // password empty.
        LoginActivity login = submitLogin("", PASSWORD);
        assertEquals("手机号不能为空哟", ShadowToast.getTextOfLatestToast());
        login = submitLogin("12345", PASSWORD);
        assertEquals("手机号格式不对哟", ShadowToast.getTextOfLatestToast());
        login = submitLogin(BUYER_PHONE, "");
        assertEquals("密码不能为空哟", ShadowToast.getTextOfLatestToast());
        // Only the last submit's screen is checked for a started activity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void buyerLogsInAndTheSessionIsStored() {
        login();
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        assertEquals("10", SharePrefer.getUserId(ctx));
        assertEquals(BUYER_PHONE, SharePrefer.getLastUsePhone(ctx));
        // The platform chat room id is derived from user id 10.
        assertEquals("room-platform-10", SharePrefer.getPlatformChatRoomId(ctx));
        assertEquals(PASSWORD, SharePrefer.getPassword(ctx));
        assertFalse(SharePrefer.getToken(ctx).isEmpty());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = submitLogin(BUYER_PHONE, "654321");
        waitForToast("用户名或密码错误");
        assertNull(shadowOf(login).getNextStartedActivity());
        // A failed login stores no user id.
        assertTrue(SharePrefer.getUserId(login).isEmpty());
    }

    @Test
    public void manufacturerAccountIsRefused() {
        // The manufacturer account uses the right password, yet it is refused with a toast, and
        // nothing starts.
        LoginActivity login = submitLogin("13900000000", PASSWORD);
        waitForToast("您的帐号是厂商类型,请下载[凝客厂商]APP");
        Intent next = shadowOf(login).getNextStartedActivity();
        assertNull(next);
    }
}

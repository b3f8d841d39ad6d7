/*
 * Checks, under Robolectric, the first-start flow and push notifications. The welcome screen
 * starts the guide or the login screen depending on the guide-read flag in SharePrefer, and the
 * guide's last picture sets that flag. A push either reaches a running main screen or, when the
 * app is marked as exited, passes welcome, then main, then the detail screen. Each test sets the
 * SharePrefer flags it relies on before it starts a screen.
 */
package com.evdatra.hydra.buyer;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.evdatra.hydra.buyer.activity.goods.GoodsDetailActivity;
import com.evdatra.hydra.buyer.activity.store.StoreActivity;
import com.evdatra.hydra.buyer.common.SharePrefer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.LinkedHashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** First start (welcome, guide) and push messages. */
public class StartTest extends AppTest {

    private final android.content.Context app = RuntimeEnvironment.getApplication();

    /**
     * Gives the started component's class name relative to the package, with a leading dot for
     * classes in the app package, hence ".GuideActivity". A class in a subpackage would give a
     * longer name, so later tests compare full class names for those.
     */
    private static String started(Intent intent) {
        return intent.getComponent().getShortClassName();
    }

    @Test
    public void welcomeOpensTheGuideUntilItIsReadThenTheLoginButNothingAfterBack() throws InterruptedException {
        WelcomeActivity welcome = start(WelcomeActivity.class, null);
        assertEquals(".GuideActivity", started(nextStarted(welcome)));
        // The welcome screen must finish itself after routing, and the guide flag is set only once
        // it has.
        waitFor(welcome::isFinishing);
        SharePrefer.setGuideReadState(app, true);
        assertEquals(".LoginActivity", started(nextStarted(start(WelcomeActivity.class, null))));
        WelcomeActivity left = start(WelcomeActivity.class, null);
        left.onBackPressed();
        // Sleeps past any delayed start of up to 3 seconds, so the null below shows that back
        // cancelled the route rather than that it had not fired yet.
        Thread.sleep(3000);
        assertNull(shadowOf(left).getNextStartedActivity());
    }

    @Test
    public void guideShowsThreePicturesAndItsLastOneRecordsTheGuideAsRead() {
        GuideActivity guide = start(GuideActivity.class, null);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guideViewPager);
        final Set<ImageView> pages = new LinkedHashSet<>();
        // Visits each of the three pages and idles the main looper so the pager lays them out.
        // Neighbouring pages stay attached across visits, and the set keeps each ImageView once.
        for (int i = 0; i < 3; i++) {
            pager.setCurrentItem(i);
            ShadowLooper.idleMainLooper();
            for (int c = 0; c < pager.getChildCount(); c++) {
                pages.add((ImageView) pager.getChildAt(c));
            }
        }
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, pages.size());
        // Pictures may load later, so wait until all of them have a drawable before clicking.
        waitFor(() -> {
            for (ImageView page : pages) {
                if (page.getDrawable() == null) return false;
            }
            return true;
        });
        // Only pages with a click listener are clicked; that click must set the guide-read flag,
        // start login and finish the guide.
        for (View page : pages) {
            if (page.hasOnClickListeners()) page.performClick();
        }
        assertTrue(SharePrefer.getGudieReadState(app));
        assertEquals(".LoginActivity", started(nextStarted(guide)));
        assertTrue(guide.isFinishing());
    }

    private static NotificationActivity push(String jumpType, String jumpKey) {
        // custom-key holds a JSON string inside the JSON object, so its quotes are escaped twice.
        // jumpType goes in unquoted as a number and jumpKey as a string: push("2", "2") gives the
        // inner text {"jumpType":2,"jumpKey":"2"}.
        String data = "{\"alert\":\"新消息\",\"custom-key\":\"{\\\"jumpType\\\":" + jumpType + ",\\\"jumpKey\\\":\\\"" + jumpKey + "\\\"}\"}";
        NotificationActivity notification = start(NotificationActivity.class,
                intent(NotificationActivity.class, "com.avos.avoscloud.Data", data));
        // The notification screen must finish at once, whichever way it routes the push.
        assertTrue(notification.isFinishing());
        return notification;
    }

    @Test
    public void pushReachesTheRunningMainScreenWhichOpensTheShop() {
        login();
        MainActivity main = start(MainActivity.class, null);
        push("1", ""); // a goods push without a goods id opens nothing
        // jumpType 2 opens the shop. The running main screen, not the notification, must start it,
        // with the key turned into the int id extra 2.
        push("2", "2");
        Intent shop = nextStarted(main);
        assertEquals(StoreActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(2, shop.getIntExtra("id", 0));
    }

    @Test
    public void pushAfterTheAppExitedGoesThroughWelcomeAndMainToTheGoods() {
        login();
        SharePrefer.setGuideReadState(app, true);
        // Marking the app as exited makes the push restart it through the welcome screen, and the
        // last check expects this flag to be cleared again.
        SharePrefer.setAppIsExit(app, true);
        Intent welcome = nextStarted(push("1", "101"));
        assertEquals(".WelcomeActivity", started(welcome));
        // Each hop starts the next screen with the intent the previous one started, so the push
        // data travels along, and the alert arrives at main as push_msg.
        Intent main = nextStarted(start(WelcomeActivity.class, welcome));
        assertEquals(".MainActivity", started(main));
        assertEquals("新消息", main.getStringExtra("push_msg"));
        Intent goods = nextStarted(start(MainActivity.class, main));
        assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals(101, goods.getIntExtra("id", 0));
        assertFalse(SharePrefer.getAppIsExit(app));
    }
}

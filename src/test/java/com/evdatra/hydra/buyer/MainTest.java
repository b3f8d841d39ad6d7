/*
 * Checks MainActivity's tab host, login gating and update check. Tabs are clicked in order, ending
 * on home, and after each click the looper is idled. Then exactly the matching fragment must be
 * visible, while every added fragment stays attached under mainFrame, so switching tabs shows and
 * hides fragments rather than replacing them. Without a login, the focus tab starts LoginActivity
 * and adds no fragment, and coming back through the lifecycle lands on home. The update test reads
 * the server's version info into the panel and expects the download to fail.
 */
package com.evdatra.hydra.buyer;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdatra.hydra.buyer.activity.askbuy.AskBuyFragment;
import com.evdatra.hydra.buyer.activity.focus.FocusFragment;
import com.evdatra.hydra.buyer.activity.goods.ShoppingCartFragment;
import com.evdatra.hydra.buyer.activity.home.HomeFragment;
import com.evdatra.hydra.buyer.activity.user.UserCenterFragment;
import com.evdatra.hydra.buyer.common.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainTest extends AppTest {

    @Test
    public void eachTabShowsItsFragmentInTheMainFrame() {
        login();
        MainActivity main = start(MainActivity.class, null);
        int[] tabs = {R.id.focusTab, R.id.askBuyTab, R.id.shoppingCartTab, R.id.userCenterTab, R.id.homeTab};
        Class<?>[] shown = {FocusFragment.class, AskBuyFragment.class, ShoppingCartFragment.class,
                UserCenterFragment.class, HomeFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // Fragment transactions run on the main looper; idling applies them before the checks.
            ShadowLooper.idleMainLooper();
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                // Each fragment is visible exactly when it belongs to the clicked tab.
                assertEquals(f.getClass() == shown[i], f.isVisible());
                assertEquals(R.id.mainFrame, ((View) f.getView().getParent()).getId());
            }
        }
        // Clicking home again at the end adds no second fragment: five tabs give five fragments.
        assertEquals(5, main.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void withoutALoginTheTabsOpenTheLoginScreenAndBackFromItShowsTheHomeTab() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.focusTab).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // While logged out the tab adds no fragment.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("focus"));
        controller.pause().stop().restart().start().resume(); // back from the login screen
        ShadowLooper.idleMainLooper();
        // Coming back does not start the login screen again, and the home fragment is shown.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("home").isVisible());
    }

    @Test
    public void newerVersionShowsTheUpdatePanelAndAForeignDownloadIsRefused() {
        // No login is needed for the version check.
        MainActivity main = start(MainActivity.class, null);
        final View panel = main.findViewById(R.id.updateInfoView);
        waitFor(() -> panel.getVisibility() == View.VISIBLE);
        assertEquals("1.1.0", ((TextView) main.findViewById(R.id.newVersionNoTextView)).getText().toString());
        assertEquals("6.2M", ((TextView) main.findViewById(R.id.packageSizeTextView)).getText().toString());
        assertEquals("1. 优化下单流程\n2. 修复已知问题",
                ((TextView) main.findViewById(R.id.updateContextTextView)).getText().toString());
        Button update = (Button) main.findViewById(R.id.updateButton);
        update.performClick();
        waitForToast("下载失败");
        // After the failure the button turns into a retry and stays clickable.
        assertEquals("重新下载", update.getText().toString());
        assertTrue(update.isClickable());
        File apk = new File(AppConfig.FILE_STORE_BASE_PATH + "/2.apk");
        assertTrue(apk.getParentFile().isDirectory() && !apk.exists()); // written, then deleted
    }
}

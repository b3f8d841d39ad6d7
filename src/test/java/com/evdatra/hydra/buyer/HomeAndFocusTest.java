/*
 * Checks the MainActivity tabs whose content comes from the server: the home WebView page with its
 * JavaScript bridge, and the followed-shops list. The home test fetches the loaded URL itself to
 * confirm that the page calls APP.goods and APP.shop. It then checks which URLs the WebViewClient
 * keeps inside the view, and invokes the bridge by reflection as page script would, which requires
 * @JavascriptInterface. The focus test flips the follow record's userId through ServerData between
 * reloads to mimic an unfollow made elsewhere, then unfollows from the row itself. The last test
 * destroys the screen before the list answers.
 */
package com.evdatra.hydra.buyer;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evdatra.hydra.buyer.activity.goods.GoodsDetailActivity;
import com.evdatra.hydra.buyer.activity.store.StoreActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Scanner;

import stubserver.ServerData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeAndFocusTest extends AppTest {

    @Test
    public void homePageIsLoadedAndItsBridgeOpensGoodsAndShops() throws Exception {
        login();
        MainActivity main = start(MainActivity.class, null);
        WebView web = (WebView) main.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://www.shopfront.example/mobile/index.html?w="));
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter makes Scanner return the whole stream as a single token.
            String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertTrue(page.contains("APP.goods(101)") && page.contains("APP.shop(2)"));
        }
        // pages of the home page's site open here, other sites' pages (which would get the bridge) do not
        WebViewClient client = shadowOf(web).getWebViewClient();
        // false lets the WebView load the page itself, while true means the app takes the URL and
        // the view does not load it.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://www.shopfront.example/mobile/index.html"));
        assertTrue(client.shouldOverrideUrlLoading(web, "http://www.elsewhere.example/index.html"));
        Object app = shadowOf(web).getJavascriptInterface("APP");
        call(app, "goods", 101);
        assertStarted(nextStarted(main), GoodsDetailActivity.class, 101);
        call(app, "shop", 2);
        assertStarted(nextStarted(main), StoreActivity.class, 2);
    }

    /** Calls a bridge method as the page's script does: only methods marked for JavaScript are reachable. */
    private static void call(Object bridge, String name, int id) throws Exception {
        Method m = bridge.getClass().getMethod(name, int.class);
        // WebView exposes only annotated methods to page script, so an unannotated method fails
        // here instead of being invoked.
        assertTrue(m.isAnnotationPresent(JavascriptInterface.class));
        // setAccessible lets invoke work even when the bridge class itself is not public.
        m.setAccessible(true);
        m.invoke(bridge, id);
    }

    @Test
    public void followedShopsAreListedOpenedAndUnfollowed() throws Exception {
        login();
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.focusTab).performClick();
        // The focus fragment's view is created after the tab click, so wait for it before looking
        // up its views.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("focus").getView() != null);
        View focus = main.getSupportFragmentManager().findFragmentByTag("focus").getView();
        ViewGroup list = (ViewGroup) focus.findViewById(R.id.dataListView);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("我关注的厂商|", texts(focus.findViewById(R.id.titleTextView)));
        assertTrue(texts(list).contains("阳光电器旗舰店|"));
        list.findViewById(R.id.itemView).performClick();
        assertStarted(nextStarted(main), StoreActivity.class, 1);
        View hint = focus.findViewById(R.id.noFoundView);

        // unfollowed elsewhere: the reload leaves no row of the shop
        ServerData.set("follows", 1, "userId", 0);
        pull(focus.findViewById(R.id.dataScrollView), true);
        waitFor(() -> hint.getVisibility() == View.VISIBLE);
        assertEquals(0, list.getChildCount());
        ServerData.set("follows", 1, "userId", 10);
        pull(focus.findViewById(R.id.dataScrollView), true);
        waitFor(() -> list.getChildCount() == 1);

        list.findViewById(R.id.delItemButton).performClick();
        // Unfollowing asks for confirmation and removes the row; the reload then shows the empty
        // hint, so the server dropped the follow as well.
        confirmDialog();
        waitFor(() -> list.getChildCount() == 0);
        pull(focus.findViewById(R.id.dataScrollView), true);
        waitFor(() -> hint.getVisibility() == View.VISIBLE);
        assertEquals("您还没有关注过厂商|", texts(focus.findViewById(R.id.hintTextView)));
    }

    @Test
    public void leavingTheMainScreenBeforeTheFollowedShopsArriveIsNoCrash() throws Exception {
        login();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.focusTab).performClick();
        main.get().getSupportFragmentManager().executePendingTransactions();
        main.pause().stop().destroy();
        // There is no state to wait on, so one second of wall time is allowed for the pending
        // answer to arrive after destroy.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
    }
}

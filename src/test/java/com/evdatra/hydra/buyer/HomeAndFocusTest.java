package com.evdatra.hydra.buyer;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.evdatra.hydra.buyer.activity.goods.GoodsDetailActivity;
import com.evdatra.hydra.buyer.activity.store.StoreActivity;

import org.junit.Test;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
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
            String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            assertTrue(page.contains("APP.goods(101)") && page.contains("APP.shop(2)"));
        }
        Object app = shadowOf(web).getJavascriptInterface("APP");
        call(app, "goods", 101);
        assertStarted(nextStarted(main), GoodsDetailActivity.class, 101);
        call(app, "shop", 2);
        assertStarted(nextStarted(main), StoreActivity.class, 2);
    }

    /** Calls a bridge method as the page's script does: only methods marked for JavaScript are reachable. */
    private static void call(Object bridge, String name, int id) throws Exception {
        Method m = bridge.getClass().getMethod(name, int.class);
        assertTrue(m.isAnnotationPresent(JavascriptInterface.class));
        m.setAccessible(true);
        m.invoke(bridge, id);
    }

    @Test
    public void followedShopsAreListedOpenedAndUnfollowed() {
        login();
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.focusTab).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("focus").getView() != null);
        View focus = main.getSupportFragmentManager().findFragmentByTag("focus").getView();
        ViewGroup list = (ViewGroup) focus.findViewById(R.id.dataListView);
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("我关注的厂商|", texts(focus.findViewById(R.id.titleTextView)));
        assertTrue(texts(list).contains("阳光电器旗舰店|"));
        list.findViewById(R.id.itemView).performClick();
        assertStarted(nextStarted(main), StoreActivity.class, 1);

        list.findViewById(R.id.delItemButton).performClick();
        confirmDialog();
        waitFor(() -> list.getChildCount() == 0);
        pull(focus.findViewById(R.id.dataScrollView), true);
        View hint = focus.findViewById(R.id.noFoundView);
        waitFor(() -> hint.getVisibility() == View.VISIBLE);
        assertEquals("您还没有关注过厂商|", texts(focus.findViewById(R.id.hintTextView)));
    }
}

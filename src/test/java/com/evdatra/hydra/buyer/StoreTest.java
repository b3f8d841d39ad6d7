/*
 * Checks, under Robolectric, the shop screen against the server's data. It covers the
 * product-centre and canvass pages with refresh and paging, the about tab with following, and the
 * canvass-policy screen, also for a shop with neither goods nor a policy. ServerData edits server
 * rows to make extra pages or a failing list call. Expected texts list each shown text followed by
 * '|'.
 */
package com.evdatra.hydra.buyer;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdatra.hydra.buyer.activity.goods.GoodsDetailActivity;
import com.evdatra.hydra.buyer.activity.store.StoreActivity;
import com.evdatra.hydra.buyer.activity.store.StoreCanvassPolicyActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import stubserver.ServerData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StoreTest extends AppTest {

    /** Opens the shop and waits for its name in the title. */
    private static StoreActivity open(int id, String name) {
        // The policy test shows that the right button does nothing while no shop info has come, so
        // tests wait here for the title before they touch the screen.
        StoreActivity store = startWithId(StoreActivity.class, id);
        TextView title = (TextView) store.findViewById(R.id.titleTextView);
        waitFor(() -> name.equals(title.getText().toString()));
        return store;
    }

    /**
     * Finds the list in the given pager page: 0 is the product centre and 1 the canvass page.
     */
    private static ViewGroup list(StoreActivity store, int page) {
        return (ViewGroup) page(store, page).findViewById(R.id.dataListView);
    }

    @Test
    public void productCentrePagesAndCanvassListsAgencyGoods() throws Exception {
        StoreActivity store = open(2, "绿源厨具专营店");
        ViewGroup centre = list(store, 0);
        // The first load shows 10 items. Pulling with false loads the next page and gives 11, and
        // pulling with true refreshes back to the first 10.
        waitFor(() -> centre.getChildCount() == 10);
        pull(page(store, 0).findViewById(R.id.dataScrollView), false);
        waitFor(() -> centre.getChildCount() == 11);
        // Index 10 is the eleventh row, the one the second page added.
        assertTrue(texts(centre.getChildAt(10)).contains("绿源不粘炒锅 32cm|¥: 138---¥: 168|"));
        pull(page(store, 0).findViewById(R.id.dataScrollView), true);
        waitFor(() -> centre.getChildCount() == 10);

        ViewGroup canvass = list(store, 1);
        waitFor(() -> canvass.getChildCount() == 1);
        assertTrue(texts(canvass).contains("绿源刀具五件套|¥: 99---¥: 139|"));
        // The only canvass row must open the goods detail for id 104.
        canvass.findViewById(R.id.itemView).performClick();
        assertStarted(nextStarted(store), GoodsDetailActivity.class, 104);

        // Ten copies of goods 104 make 11 canvass rows, so a refresh shows a full first page of 10
        // and the next pull for more should add the eleventh.
        ServerData.copy("goods", 104, 10);
        View canvassList = page(store, 1).findViewById(R.id.dataScrollView);
        pull(canvassList, true);
        waitFor(() -> canvass.getChildCount() == 10);
        Object price = ServerData.set("goods", 104, "minPrice", "x"); // the list call fails (500)
        pull(canvassList, false);
        waitForToast(store.getString(R.string.service_exp));
        // Puts the old value back so the same pull now succeeds and loads row 11.
        ServerData.set("goods", 104, "minPrice", price);
        pull(canvassList, false);
        waitFor(() -> canvass.getChildCount() == 11);
    }

    @Test
    public void aboutTabShowsTheMakerAndFollowsTheShop() {
        // Logs in first because following the shop is checked later in the main screen's focus
        // tab.
        login();
        StoreActivity store = open(2, "绿源厨具专营店");
        ((TabLayout) store.findViewById(R.id.tabLayout)).getTabAt(2).select();
        // Idles the looper so the tab change reaches the pager before page 2 is read.
        ShadowLooper.idleMainLooper();
        View about = page(store, 2);
        assertEquals("0579-00000002|", texts(about.findViewById(R.id.contactPhoneTextView)));
        assertEquals("永康市示例大道8号|", texts(about.findViewById(R.id.addressTextView)));
        // The shop description is loaded into the web view as data, so the check reads the last
        // loaded data from its shadow.
        assertTrue(shadowOf((WebView) about.findViewById(R.id.webView)).getLastLoadData().data.contains("主营炒锅"));
        ImageView logo = (ImageView) about.findViewById(R.id.storeLogoImageView);
        waitFor(() -> logo.getDrawable() != null);

        // The first press must follow the shop, and the second must get the already-followed toast
        // instead of a second follow.
        about.findViewById(R.id.focusButton).performClick();
        waitForToast("收藏店铺成功!");
        about.findViewById(R.id.focusButton).performClick();
        waitForToast("您已收藏过该店铺");

        // The followed shop must then appear under the main screen's focus tab.
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.focusTab).performClick();
        waitFor(() -> texts(main.findViewById(R.id.mainFrame)).contains("绿源厨具专营店|"));
    }

    @Test
    public void canvassPolicyPageShowsTheShopsJoinCondition() {
        StoreActivity unknown = startWithId(StoreActivity.class, 99); // no shop info comes
        // With no shop info, the right button must start nothing.
        unknown.findViewById(R.id.rightButton).performClick();
        assertEquals(null, shadowOf(unknown).getNextStartedActivity());
        StoreActivity store = open(2, "绿源厨具专营店");
        store.findViewById(R.id.rightButton).performClick();
        Intent intent = nextStarted(store);
        assertEquals(StoreCanvassPolicyActivity.class.getName(), intent.getComponent().getClassName());
        StoreCanvassPolicyActivity policy = start(StoreCanvassPolicyActivity.class, intent);
        assertEquals("招商政策|", texts(policy.findViewById(R.id.titleTextView)));
        WebView web = (WebView) policy.findViewById(R.id.webView);
        // The policy text is loaded as data into the web view, and the view stays visible.
        assertTrue(shadowOf(web).getLastLoadData().data.contains("首批进货满3000元即可成为代理商"));
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void shopWithoutGoodsOrPolicyShowsHints() {
        // Shop 3 has no goods and no policy, so both lists show empty hints and the policy screen
        // hides its web view in favour of a hint.
        StoreActivity store = open(3, "张三家电经销部");
        View centre = page(store, 0), canvass = page(store, 1);
        waitFor(() -> texts(centre).contains("当前店铺还没有发布产品|")
                && texts(canvass).contains("当前店铺还没有发布招商的产品|"));
        store.findViewById(R.id.rightButton).performClick();
        StoreCanvassPolicyActivity policy = start(StoreCanvassPolicyActivity.class, nextStarted(store));
        assertEquals(View.GONE, policy.findViewById(R.id.webView).getVisibility());
        assertEquals("该厂商暂无发布招商政策|", texts(policy.findViewById(R.id.hintTextView)));
    }
}

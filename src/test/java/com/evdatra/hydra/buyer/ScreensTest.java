/*
 * Starts every screen with the extras its callers use and walks each one's fragments, then checks
 * the about and web page screens on their own. For each intent the loop builds the activity,
 * clicks MainActivity's tabs, flips every ViewPager page and waits half a second for server
 * answers, then collects fragment class names. It fails if a screen is finishing or has shown one
 * of three service or network error toasts. The sorted set of names seen is compared with a single
 * list at the end, so a fragment missing from every screen, or a new one, changes the result.
 */
package com.evdatra.hydra.buyer;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.evdatra.hydra.buyer.activity.askbuy.AddAskBuyActivity;
import com.evdatra.hydra.buyer.activity.chat.ChatActivity;
import com.evdatra.hydra.buyer.activity.chat.ConversationActivity;
import com.evdatra.hydra.buyer.activity.chat.SearchContactsActivity;
import com.evdatra.hydra.buyer.activity.goods.GoodsDetailActivity;
import com.evdatra.hydra.buyer.activity.goods.ShoppingCartActivity;
import com.evdatra.hydra.buyer.activity.msg.MessageActivity;
import com.evdatra.hydra.buyer.activity.msg.MessageDetailActivity;
import com.evdatra.hydra.buyer.activity.msg.NoticeActivity;
import com.evdatra.hydra.buyer.activity.msg.NoticeDetailActivity;
import com.evdatra.hydra.buyer.activity.orders.MyOrdersActivity;
import com.evdatra.hydra.buyer.activity.orders.OrderDetailActivity;
import com.evdatra.hydra.buyer.activity.orders.OrderSearchActivity;
import com.evdatra.hydra.buyer.activity.pay.PayActivity;
import com.evdatra.hydra.buyer.activity.store.StoreActivity;
import com.evdatra.hydra.buyer.activity.store.StoreCanvassPolicyActivity;
import com.evdatra.hydra.buyer.activity.user.ChgContactActivity;
import com.evdatra.hydra.buyer.pub.ManyPicBrowseActivity;
import com.evdatra.hydra.buyer.pub.SinglerPhotoBrowseActivity;
import com.evdatra.hydra.buyer.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends AppTest {

    /**
     * The same stub image base that PicturesTest uses.
     */
    static final String IMG = "http://img.shop-service.example/img/";

    /**
     * Every screen of the manifest as its callers start it (WelcomeActivity and NotificationActivity go on to
     * other screens by themselves: StartTest),
     * each page of its pagers shown, its answers waited for, then closed.
     */
    @Test
    public void everyScreenOpensWithItsCallersExtrasAndShowsItsFragments() throws Exception {
        login();
        // Two goods pictures for the many-photo browser, the first also used by the single one.
        String[] pics = {IMG + "goods1.png", IMG + "goods1b.png"};
        Intent[] screens = {intent(GuideActivity.class), intent(LoginActivity.class),
                intent(MainActivity.class), intent(AboutActivity.class), intent(ChgContactActivity.class),
                intent(NormalWebViewActivity.class, "url", "http://www.shopfront.example/mobile/index.html"),
                intent(AddAskBuyActivity.class), intent(AddAskBuyActivity.class, "id", 1),
                intent(ChatActivity.class), intent(SearchContactsActivity.class),
                intent(ConversationActivity.class, "user_id", "20"),
                intent(ConversationActivity.class, "chat_room_id", "room-10-21", "chat_user_name", "绿源", "chat_user_head", ""),
                intent(GoodsDetailActivity.class, "id", 101), intent(ShoppingCartActivity.class),
                intent(StoreActivity.class, "id", 1), intent(StoreCanvassPolicyActivity.class, "html_content", "<p>欢迎各地经销商加盟代理</p>"),
                intent(MessageActivity.class), intent(MessageDetailActivity.class, "msgId", "1", "msgTitle", "促销通知"),
                intent(NoticeActivity.class), intent(NoticeDetailActivity.class, "id", 1),
                intent(MyOrdersActivity.class, "type", 2), intent(OrderDetailActivity.class, "id", 1001),
                intent(OrderSearchActivity.class),
                intent(PayActivity.class, "order_id", 1001, "order_no", "20240501100001", "pay_money", 398.0,
                        "pay_desc", "示例商城平台订单款项", "is_promotion", true),
                intent(ManyPicBrowseActivity.class, "photo_url_array", pics, "photo_id", 1),
                intent(SinglerPhotoBrowseActivity.class, "photo_url", pics[0], "is_show_title_bar", true),
                intent(WXEntryActivity.class)};
        // A TreeSet keeps the names sorted and drops duplicates, so the final comparison does not
        // depend on screen order.
        Set<String> shown = new TreeSet<>();
        for (Intent in : screens) {
            // Class.forName on the intent's component gives the class to build; the unchecked cast
            // only narrows it to Activity.
            @SuppressWarnings("unchecked")
            Class<Activity> cls = (Class<Activity>) Class.forName(in.getComponent().getClassName());
            // setup creates, starts and resumes the activity with the intent, as a caller's start
            // would.
            ActivityController<Activity> controller = Robolectric.buildActivity(cls, in).setup();
            Activity screen = controller.get();
            // Clicking each of MainActivity's tabs brings its fragment onto the screen before the
            // pages are walked.
            if (screen instanceof MainActivity) {
                for (int tab : new int[]{R.id.focusTab, R.id.askBuyTab, R.id.shoppingCartTab, R.id.userCenterTab}) {
                    screen.findViewById(tab).performClick();
                }
            }
            showPages(screen.getWindow().getDecorView(), shown);
            // Half a second of waitFor lets the screen's requests answer before finishing and
            // error toasts are checked.
            long end = System.currentTimeMillis() + 500;
            waitFor(() -> System.currentTimeMillis() > end);
            assertFalse(cls.getSimpleName(), screen.isFinishing());
            if (screen instanceof FragmentActivity) {
                // Fragments outside pagers, such as those of MainActivity's tabs, are collected
                // here.
                collect(((FragmentActivity) screen).getSupportFragmentManager(), shown);
            }
            for (int error : new int[]{R.string.service_exp, R.string.service_not_found, R.string.network_error}) {
                // Toasts build up over the loop, so an error toast fails the first screen checked
                // after it was shown.
                assertFalse(cls.getSimpleName(), ShadowToast.showedToast(screen.getString(error)));
            }
            // Each screen is taken through pause, stop and destroy before the next is built.
            controller.pause().stop().destroy();
        }
        assertEquals("[AskBuyFragment, ContactsFragment, FinishOrderListFragment, FocusFragment, GoodsContentFragment, "
                + "GoodsParamFragment, HomeFragment, ListItemFragment, NoFoundFragment, PayedOrderListFragment, PicPlayFragment, "
                + "ShoppingCartFragment, StoreAboutFragment, StoreCanvassGoodsListFragment, StoreProductCenterFragment, "
                + "TitleBarFragment, UserCenterFragment, WaitPayOrderListFragment]", shown.toString());
    }

    /** Shows each page of every pager on the screen, noting the fragments that then have a view on screen. */
    private static void showPages(View v, Set<String> shown) {
        // Recursion stops at a ViewPager, so its pages are not searched for further pagers.
        if (v instanceof ViewPager) {
            ViewPager pager = (ViewPager) v;
            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                // Each page is made current and the looper idled, so the page's fragment has its
                // view before collecting.
                pager.setCurrentItem(i);
                ShadowLooper.idleMainLooper();
                // The cast assumes the pager lives in a FragmentActivity.
                collect(((FragmentActivity) pager.getContext()).getSupportFragmentManager(), shown);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                showPages(((ViewGroup) v).getChildAt(i), shown);
            }
        }
    }

    private static void collect(FragmentManager fm, Set<String> shown) {
        for (Fragment f : fm.getFragments()) {
            // Only a fragment whose view sits in a parent counts as shown; one without an attached
            // view is left out, but its children are still searched.
            if (f.getView() != null && f.getView().getParent() != null) {
                shown.add(f.getClass().getSimpleName());
            }
            collect(f.getChildFragmentManager(), shown);
        }
    }

    @Test
    public void aboutShowsTheAppsNameAndVersion() {
        AboutActivity about = start(AboutActivity.class, null);
        assertEquals("示例商城", ((TextView) about.findViewById(R.id.appNameTextView)).getText().toString());
        assertEquals("版本 1.0", ((TextView) about.findViewById(R.id.versionTextView)).getText().toString());
    }

    @Test
    public void webPageShowsItsUrlOrItsHtmlAndRefusesNeither() {
        String url = "http://www.shopfront.example/mobile/index.html";
        // The title extra appears in the title bar, and the url is loaded as a URL.
        NormalWebViewActivity web = start(NormalWebViewActivity.class, intent(NormalWebViewActivity.class, "title", "帮助", "url", url));
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("帮助", ((TextView) web.findViewById(R.id.titleTextView)).getText().toString());
        // html_content is loaded as data instead of a URL.
        web = start(NormalWebViewActivity.class, intent(NormalWebViewActivity.class, "html_content", "<p>说明</p>"));
        assertEquals("<p>说明</p>", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadData().data);
        // With a title but neither url nor html_content, the screen toasts an error and finishes.
        web = start(NormalWebViewActivity.class, intent(NormalWebViewActivity.class, "title", "帮助"));
        assertEquals("参数错误!", ShadowToast.getTextOfLatestToast());
        assertTrue(web.isFinishing());
    }
}

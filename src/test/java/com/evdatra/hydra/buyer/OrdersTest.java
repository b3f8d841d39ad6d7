/*
 * Covers MyOrdersActivity's three tabs of wait-pay, paid and finished orders, their paging and row
 * actions, and the separate OrderSearchActivity. orders() starts the screen on the tab given by
 * the type extra, and OrderDetailTest reuses it. Stub data is widened with ServerData.copy before
 * login and the screen start, and changed with ServerData.set between loads to show that a reload
 * follows the server. A pull with false loads the next page, and a pull with true reloads the
 * first.
 */
package com.evdatra.hydra.buyer;

import android.content.Intent;
import android.view.View;

import com.evdatra.hydra.buyer.activity.chat.ConversationActivity;
import com.evdatra.hydra.buyer.activity.orders.FinishOrderListFragment;
import com.evdatra.hydra.buyer.activity.orders.MyOrdersActivity;
import com.evdatra.hydra.buyer.activity.orders.OrderDetailActivity;
import com.evdatra.hydra.buyer.activity.orders.OrderSearchActivity;
import com.evdatra.hydra.buyer.activity.orders.PayedOrderListFragment;
import com.evdatra.hydra.buyer.activity.orders.WaitPayOrderListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.ServerData;
import stubserver.ShopServer;

import static org.junit.Assert.assertEquals;

public class OrdersTest extends AppTest {

    /**
     * type picks the pager's starting tab: 1 opens it on item 1, and OrderDetailTest uses 2 for
     * the finished tab.
     */
    static MyOrdersActivity orders(int type) {
        return start(MyOrdersActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyOrdersActivity.class).putExtra("type", type));
    }

    @Test
    public void theThreeTabsShowTheirOrdersWithCountAndTotal() throws Exception {
        login();
        MyOrdersActivity a = orders(1);
        assertEquals(1, ((android.support.v4.view.ViewPager) a.findViewById(R.id.viewPager)).getCurrentItem());
        View waitPay = list(a, WaitPayOrderListFragment.class);
        assertEquals("订单总数: 1", text(waitPay, R.id.orderTotalTextView));
        // The header counts and sums all of the tab's orders, not just the page shown.
        assertEquals("¥ 398", text(waitPay, R.id.orderMoneyTotalTextView));
        View row = rows(waitPay).getChildAt(0);
        assertEquals("订单号: 20240501100001", text(row, R.id.orderNoTextView));
        assertEquals("待付款", text(row, R.id.orderStatusTextView));
        // A row names the first goods and how many pieces the order holds in all.
        assertEquals("阳光智能电饭煲 4L 等 2 件", text(row, R.id.goodsNameTextView));
        // Row amounts have no space after the currency sign, unlike the header total.
        assertEquals("订单金额: ¥398", text(row, R.id.orderMoneyTextView));
        assertEquals("下单时间: 2024-05-01 10:00:00", text(row, R.id.orderDateTextView));
        View payed = list(a, PayedOrderListFragment.class);
        assertEquals("订单总数: 1", text(payed, R.id.orderTotalTextView));
        assertEquals("订单号: 20240502110002", text(rows(payed).getChildAt(0), R.id.orderNoTextView));
        View finished = list(a, FinishOrderListFragment.class);
        assertEquals("¥ 139", text(finished, R.id.orderMoneyTotalTextView));
        assertEquals("订单号: 20240503120003", text(rows(finished).getChildAt(0), R.id.orderNoTextView));
        // Once order 1001 moves to another status on the server, the wait-pay tab only empties
        // after the pull-down reloads the first page.
        ServerData.set("orders", 1001, "orderStatus", 2);
        pull(waitPay.findViewById(R.id.dataScrollView), true);
        waitFor(() -> rows(waitPay).getChildCount() == 0);
    }

    @Test
    public void pullUpLoadsTheNextPageAndPullDownTheFirstAgain() throws Exception {
        // Ten copies each of orders 1001 and 1002 give 11 wait-pay orders. The header total is 11
        // × 398 = 4378, though only 10 rows are on the first page.
        ServerData.copy("orders", 1001, 10);
        ServerData.copy("orders", 1002, 10);
        login();
        MyOrdersActivity a = orders(0);
        View waitPay = list(a, WaitPayOrderListFragment.class);
        assertEquals("订单总数: 11", text(waitPay, R.id.orderTotalTextView));
        assertEquals("¥ 4378", text(waitPay, R.id.orderMoneyTotalTextView));
        assertEquals(10, rows(waitPay).getChildCount());
        // The pull-up fetches page 2 and adds the 11th row; the pull-down that follows reloads
        // page 1 and drops back to 10.
        pull(waitPay.findViewById(R.id.dataScrollView), false);
        waitFor(() -> rows(waitPay).getChildCount() == 11);
        pull(waitPay.findViewById(R.id.dataScrollView), true);
        waitFor(() -> rows(waitPay).getChildCount() == 10);
        View payed = list(a, PayedOrderListFragment.class);
        // The paid tab, also holding 11 orders, must still get its second page after a failed
        // first pull-up.
        pullUpFailsThenPullAgain(payed);
        waitFor(() -> rows(payed).getChildCount() == 11);
    }

    @Test
    public void leavingTheOrdersBeforeTheirFailedAnswerArrivesIsNoCrash() throws Exception {
        login();
        ServerData.sessions(false);
        MyOrdersActivity a;
        // The ShopServer class monitor is held from setup through destroy, so the stub's refusal
        // can only be handled once the activity is destroyed.
        synchronized (ShopServer.class) { // the server answers once the screen is gone
            a = Robolectric.buildActivity(MyOrdersActivity.class).setup().pause().stop().destroy().get();
        }
        // Even on a destroyed screen, the failed answer must still start LoginActivity without
        // throwing.
        assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void aRowOpensTheDetailTheDialerAndTheChat() {
        login();
        MyOrdersActivity a = orders(0);
        // Row 0 of the wait-pay tab is the platform order 1001.
        View platformRow = rows(list(a, WaitPayOrderListFragment.class)).getChildAt(0);
        platformRow.findViewById(R.id.itemView).performClick();
        Intent detail = nextStarted(a);
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1001, detail.getIntExtra("id", 0));
        platformRow.findViewById(R.id.callButton).performClick();
        Intent dial = nextStarted(a);
        // Call opens the dialer with the number filled in; it does not place the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());
        platformRow.findViewById(R.id.chatButton).performClick();
        Intent chat = nextStarted(a);
        assertEquals(ConversationActivity.class.getName(), chat.getComponent().getClassName());
        // A platform order's chat goes to a fixed room, with the platform as the contact.
        assertEquals("room-platform-10", chat.getStringExtra("chat_room_id"));
        assertEquals("示例商城", chat.getStringExtra("chat_user_name"));
        // A paid store order's chat passes the seller's user id, 20, instead of a room.
        rows(list(a, PayedOrderListFragment.class)).getChildAt(0).findViewById(R.id.chatButton).performClick();
        assertEquals("20", nextStarted(a).getStringExtra("user_id"));
    }

    @Test
    public void searchPagesAndFiltersByDateRangeAndSellerName() throws Exception {
        ServerData.copy("orders", 1001, 10);
        login();
        MyOrdersActivity a = orders(0);
        a.findViewById(R.id.rightButton).performClick();
        // The search screen is started from the intent that the right title button produced.
        OrderSearchActivity s = start(OrderSearchActivity.class, nextStarted(a));
        // An empty search lists every order, 10 to a page.
        s.findViewById(R.id.searchButton).performClick();
        waitFor(() -> rows(s.getWindow().getDecorView()).getChildCount() == 10);
        // After a failed pull-up, pulling again brings the rest, 14 in all with the 10 copies
        // added.
        pullUpFailsThenPullAgain(s.getWindow().getDecorView());
        waitFor(() -> rows(s.getWindow().getDecorView()).getChildCount() == 14);
        s.findViewById(R.id.startDateEditText).performClick();
        // pickDate takes the month as the user sees it, which gives the 2024-05-02 checked below.
        pickDate(2024, 5, 2);
        s.findViewById(R.id.endDateEditText).performClick();
        pickDate(2024, 5, 3);
        assertEquals("2024-05-02", text(s.getWindow().getDecorView(), R.id.startDateEditText));
        s.findViewById(R.id.searchButton).performClick();
        // A new search with both dates set starts again from page 1. Only orders 110002 and 120003
        // fall in the range, with 120003 listed first.
        waitFor(() -> rows(s.getWindow().getDecorView()).getChildCount() == 2);
        View first = rows(s.getWindow().getDecorView()).getChildAt(0);
        assertEquals("订单号: 20240503120003", text(first, R.id.orderNoTextView));
        ((android.widget.EditText) s.findViewById(R.id.sellerNameEditText)).setText("阳光");
        // The seller name narrows the same date range further, down to the one store order.
        s.findViewById(R.id.searchButton).performClick();
        waitFor(() -> rows(s.getWindow().getDecorView()).getChildCount() == 1
                && text(rows(s.getWindow().getDecorView()).getChildAt(0), R.id.orderNoTextView).endsWith("110002"));
        ((android.widget.EditText) s.findViewById(R.id.sellerNameEditText)).setText("无此店");
        // A seller name that matches nothing empties the list instead of keeping the old rows.
        s.findViewById(R.id.searchButton).performClick();
        waitFor(() -> rows(s.getWindow().getDecorView()).getChildCount() == 0);
    }

    @Test
    public void anEndDateBeforeTheStartDateIsRefused() {
        login();
        OrderSearchActivity s = start(OrderSearchActivity.class, null);
        s.findViewById(R.id.startDateEditText).performClick();
        pickDate(2024, 5, 3);
        s.findViewById(R.id.endDateEditText).performClick();
        pickDate(2024, 5, 2);
        s.findViewById(R.id.searchButton).performClick();
        // The refusal toast is expected straight after the click, with the list still empty.
        assertEquals("开始日期必须在结束日期之前,请修改", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(s.getWindow().getDecorView()).getChildCount());
    }
}

/*
 * Opens single orders on OrderDetailActivity and checks the fields, buttons and follow-up screens
 * that depend on the order's pay and delivery state. detail() logs in, starts the screen for an
 * order id and waits until dataView shows. It keeps the activity in the field a, so the tests can
 * read what the screen starts next. One test changes the stub server's row after the screen has
 * loaded, to see how the pay button deals with state that went stale.
 */
package com.evdatra.hydra.buyer;

import android.content.Intent;
import android.view.View;

import com.evdatra.hydra.buyer.activity.orders.FinishOrderListFragment;
import com.evdatra.hydra.buyer.activity.orders.OrderDetailActivity;
import com.evdatra.hydra.buyer.activity.pay.PayActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.ServerData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class OrderDetailTest extends AppTest {

    /**
     * Set by detail(); the tests pass it to nextStarted to read the screens the detail starts.
     */
    private OrderDetailActivity a;

    /** The detail of the order, once shown. */
    private View detail(int id) {
        login();
        a = start(OrderDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("id", id));
        View root = a.getWindow().getDecorView();
        // dataView only becomes shown once the order has loaded, so every field read after this
        // holds server data.
        waitFor(() -> root.findViewById(R.id.dataView).isShown());
        return root;
    }

    /**
     * Checks only the view's own visibility, so a VISIBLE view inside a hidden parent still counts
     * as shown, unlike isShown above.
     */
    static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void anUnpaidPlatformOrderShowsAllItsFields() {
        View d = detail(1001);
        assertEquals("订单号:20240501100001", text(d, R.id.orderNoTextView));
        assertEquals("待付款", text(d, R.id.orderStatusTextView));
        assertEquals("商品编码:YG-1001", text(d, R.id.goodsNoTextView));
        assertEquals("阳光智能电饭煲 4L", text(d, R.id.goodsNameTextView));
        // A unit price of 199 times a quantity of 2 gives the 398 shown as the goods money, the
        // order total and the amount due.
        assertEquals("¥ 398", text(d, R.id.goodsMoneyTextView));
        assertEquals("颜色:白色", text(d, R.id.goodsAttrTextView));
        assertEquals("单价: ¥ 199", text(d, R.id.goodsPriceTextView));
        assertEquals("X 2", text(d, R.id.buyValueTextView));
        assertEquals("备注: 尽快发货", text(d, R.id.goodsCommentsTextView));
        assertEquals("平台促销", text(d, R.id.sellerNameTextView));
        // The platform order has no contact person, so a placeholder follows the label.
        assertEquals("联系人:--", text(d, R.id.sellerContactTextView));
        assertEquals("未付款", text(d, R.id.payStatusTextView));
        assertEquals("未确认收货", text(d, R.id.deliveryStatusTextView));
        assertEquals("总额: ¥ 398", text(d, R.id.orderMoneyTextView));
        assertEquals("应付: ¥ 398", text(d, R.id.dueMoneyTextView));
        // Nothing has been paid yet, so the real-pay field stays empty and, of the two buttons,
        // only pay is visible.
        assertEquals("", text(d, R.id.realPayMoneyTextView));
        assertTrue(shown(d, R.id.payButton));
        assertFalse(shown(d, R.id.confirmDeliveryButton));
        // For a platform order, chat and call use the platform's own name and number.
        d.findViewById(R.id.chatButton).performClick();
        Intent chat = nextStarted(a);
        assertEquals("示例商城平台", chat.getStringExtra("chat_user_name"));
        d.findViewById(R.id.callButton).performClick();
        assertEquals("tel:400-000-0000", nextStarted(a).getDataString());
    }

    @Test
    public void payChecksTheOrderThenOpensThePayScreen() {
        View d = detail(1001);
        d.findViewById(R.id.payButton).performClick();
        Intent pay = nextStarted(a);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // PayActivity gets everything it shows from these extras, including the amount as a double
        // and the promotion flag.
        assertEquals(1001, pay.getIntExtra("order_id", 0));
        assertEquals("20240501100001", pay.getStringExtra("order_no"));
        assertEquals(398.0, pay.getDoubleExtra("pay_money", 0), 0);
        assertEquals("示例商城平台订单款项", pay.getStringExtra("pay_desc"));
        assertTrue(pay.getBooleanExtra("is_promotion", false));
    }

    @Test
    public void anOrderPaidMeanwhileIsNotPaidAgainAndTheDetailReloads() throws Exception {
        View d = detail(1001);
        // Marking the order paid on the server after the screen loaded leaves the screen's copy
        // stale, so pressing pay has to check the server first.
        ServerData.set("orders", 1001, "payStatus", 1);
        d.findViewById(R.id.payButton).performClick();
        waitForToast("您已支付过此订单了,无需重复支付!");
        // After the refusal the detail reloads by itself, which hides the pay button and fills in
        // the paid state and amount.
        waitFor(() -> !shown(d, R.id.payButton) && text(d, R.id.payStatusTextView).equals("已付款"));
        assertEquals("¥ 398", text(d, R.id.realPayMoneyTextView));
    }

    @Test
    public void confirmingReceiptFinishesTheOrder() {
        // Order 1002 is a paid store order, so its seller fields come from the store and its
        // real-pay amount is filled.
        View d = detail(1002);
        assertEquals("订单号:20240502110002", text(d, R.id.orderNoTextView));
        assertEquals("阳光电器旗舰店", text(d, R.id.sellerNameTextView));
        assertEquals("0757-00000001", text(d, R.id.sellerPhoneTextView));
        assertEquals("联系人: 李四", text(d, R.id.sellerContactTextView));
        assertEquals("支付宝", text(d, R.id.payTypeTextView));
        assertEquals("¥ 89", text(d, R.id.realPayMoneyTextView));
        // This order has no goods attribute, so the attribute line is hidden rather than shown
        // empty.
        assertFalse(shown(d, R.id.goodsAttrTextView));
        assertFalse(shown(d, R.id.payButton));
        d.findViewById(R.id.confirmDeliveryButton).performClick();
        // Receipt is only confirmed once the dialog is accepted; the status then changes in place
        // and the button goes.
        confirmDialog();
        waitFor(() -> text(d, R.id.deliveryStatusTextView).equals("已确认收货"));
        assertFalse(shown(d, R.id.confirmDeliveryButton));
        // Type 2 opens the orders screen on its third tab, where the finished list now counts 2,
        // with order 1002 after the one already finished.
        View finished = list(OrdersTest.orders(2), FinishOrderListFragment.class);
        assertEquals("订单总数: 2", text(finished, R.id.orderTotalTextView));
        assertEquals("订单号: 20240502110002", text(rows(finished).getChildAt(1), R.id.orderNoTextView));
    }
}

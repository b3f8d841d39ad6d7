/*
 * Follows an unpaid order from its detail screen into PayActivity and checks the pay result in two
 * cases. In one the payment does not complete; in the other PayTask is shadowed so that it does.
 * payFromOrderDetail presses the detail's pay button and starts the pay screen from the intent it
 * produced, so the pay screen gets the extras the detail really sends. The paid case blanks text
 * views on the order screens and waits for them to refill, which shows each screen reloaded after
 * the payment.
 */
package com.evdatra.hydra.buyer;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.evdatra.hydra.buyer.activity.orders.MyOrdersActivity;
import com.evdatra.hydra.buyer.activity.orders.OrderDetailActivity;
import com.evdatra.hydra.buyer.activity.orders.PayedOrderListFragment;
import com.evdatra.hydra.buyer.activity.orders.WaitPayOrderListFragment;
import com.evdatra.hydra.buyer.activity.pay.PayActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class PayTest extends AppTest {

    /** The billing service when it takes the payment. */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        @Implementation
        protected String pay(String orderInfo, boolean isShowPayLoading) {
            return "resultStatus={9000};memo={};result={}";
        }
    }

    /** Opens unpaid order 1001 and presses its pay button, as the buyer does. */
    private static PayActivity payFromOrderDetail(OrderDetailActivity detail) {
        final View payButton = detail.findViewById(R.id.payButton);
        // The pay button only becomes visible once the order has loaded as unpaid.
        waitFor(() -> payButton.getVisibility() == View.VISIBLE);
        payButton.performClick();
        return start(PayActivity.class, nextStarted(detail));
    }

    @Test
    public void payScreenShowsTheOrderAndSaysWhenItIsNotPaid() {
        login();
        OrderDetailActivity detail = start(OrderDetailActivity.class, intent(OrderDetailActivity.class, "id", 1001));
        PayActivity pay = payFromOrderDetail(detail);
        View root = pay.getWindow().getDecorView();
        assertEquals("20240501100001", text(root, R.id.orderNoTextView));
        // The double amount 398.0 from the extras is shown with two decimals.
        assertEquals("¥ 398.00", text(root, R.id.payMoneyTextView));
        assertEquals("示例商城平台订单款项", text(root, R.id.payDescTextView));
        // Without the shadow the payment does not complete here, so the screen reports it in a
        // toast and in its result line, and stays open.
        pay.findViewById(R.id.payButton).performClick();
        waitForToast("支付未完成");
        assertEquals("支付未完成", text(root, R.id.payResultTextView));
        assertFalse(pay.isFinishing());
    }

    @Test
    @Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay")
    public void paidOrderReloadsTheOrderScreensAndClosesThePayScreen() {
        login();
        MyOrdersActivity orders = start(MyOrdersActivity.class, null);
        // Two order screens, one opened with type 2, so list fragments of both must refresh.
        MyOrdersActivity onThirdTab = start(MyOrdersActivity.class, intent(MyOrdersActivity.class, "type", 2));
        final List<TextView> shown = new ArrayList<>();
        for (MyOrdersActivity a : new MyOrdersActivity[]{orders, onThirdTab}) {
            for (Fragment f : a.getSupportFragmentManager().getFragments()) {
                if (f instanceof WaitPayOrderListFragment || f instanceof PayedOrderListFragment) {
                    // Only the wait-pay and paid list headers are watched; fragments of other tabs
                    // are skipped.
                    shown.add((TextView) f.getView().findViewById(R.id.orderTotalTextView));
                }
            }
        }
        OrderDetailActivity detail = start(OrderDetailActivity.class, intent(OrderDetailActivity.class, "id", 1001));
        shown.add((TextView) detail.findViewById(R.id.orderNoTextView));
        final PayActivity pay = payFromOrderDetail(detail);
        // The four views are three list headers across the two order screens plus the detail's
        // order number.
        assertEquals(4, shown.size());
        // Every view must first hold text from its initial load, or blanking them would prove
        // nothing.
        waitFor(() -> shown.stream().allMatch(t -> t.length() > 0));
        for (TextView t : shown) {
            t.setText("");
        }
        // With the shadow, the result counts as paid: the pay screen closes, and every watched
        // view fills again, which only a reload can do.
        pay.findViewById(R.id.payButton).performClick();
        waitFor(pay::isFinishing);
        waitFor(() -> shown.stream().allMatch(t -> t.length() > 0));
        assertEquals("支付成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}

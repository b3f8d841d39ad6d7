/*
 * Tests the shopping cart against the seeded cart described on the class, both as a tab of the
 * main screen and as its own activity. Ticking rows and changing quantities updates the total, and
 * submitting turns only the ticked rows into an order. It also checks a reload and a late answer
 * that arrives after the screen is gone. aReloadUnticksTheRows serves both screens and takes
 * whichever root holds the pull-to-refresh view.
 */
package com.evdatra.hydra.buyer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evdatra.hydra.buyer.activity.goods.ShoppingCartActivity;
import com.evdatra.hydra.buyer.activity.orders.MyOrdersActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The seeded cart holds row 1 (goods 103 at 128, one piece) and row 2 (goods 101, 颜色:白色, at 199, one piece). */
public class CartTest extends AppTest {

    /** Ticks the first row, pulls the list down and sees the reload leave nothing ticked. */
    static void aReloadUnticksTheRows(View cart, ViewGroup list, TextView total) {
        // Kept so the rows built by the reload can be told apart from the ones before it.
        View stale = list.findViewWithTag(1);
        stale.findViewById(R.id.checkbox).performClick();
        pull(cart.findViewById(R.id.dataScrollView), true);
        waitFor(() -> list.findViewWithTag(1) != stale);
        // Ticks live in the row views, so the rebuilt rows start unticked and the total reads ¥ 0.
        assertEquals("¥ 0", total.getText().toString());
    }

    @Test
    public void theCartArrivingAfterTheMainScreenIsGoneIsSafe() {
        login();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        synchronized (ShopServer.class) { // the stand-in server answers nothing while this is held
            main.get().findViewById(R.id.shoppingCartTab).performClick();
            waitFor(() -> main.get().getSupportFragmentManager().findFragmentByTag("shopping_cart").getView() != null);
            main.pause().stop().destroy();
        }
        long end = System.currentTimeMillis() + 1000;
        // Turns the main looper for about a second after the lock is released, so the late cart
        // answer is handled. The test passes if nothing throws.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void cartTabTurnsTickedRowsIntoAnOrder() {
        login();
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.shoppingCartTab).performClick();
        // The fragment exists only after the tab is clicked, so its view is waited for.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("shopping_cart").getView() != null);
        View cart = main.getSupportFragmentManager().findFragmentByTag("shopping_cart").getView();
        ViewGroup list = (ViewGroup) cart.findViewById(R.id.dataListView);
        // Row 2 appearing means both seeded rows are drawn.
        waitFor(() -> list.findViewWithTag(2) != null);
        // texts joins every TextView with "|", so the first row reads as the shop, goods 103's
        // name, its price of 128.00 and a count of 1.
        assertTrue(texts(list), texts(list).startsWith("示例商城平台||绿源不粘炒锅 32cm||单价: ¥ 128.00|-|1|"));
        TextView total = (TextView) cart.findViewById(R.id.totalMoneyTextView);
        aReloadUnticksTheRows(cart, list, total);
        list.findViewWithTag(2).findViewById(R.id.addButton).performClick(); // not ticked: stays out of the order
        cart.findViewById(R.id.goClearingButton).performClick();
        assertEquals("请勾选一些商品后再提交订单", ShadowToast.getTextOfLatestToast());

        View row = list.findViewWithTag(1);
        row.findViewById(R.id.checkbox).performClick();
        assertEquals("¥ 128.00", total.getText().toString());
        row.findViewById(R.id.addButton).performClick();
        // One piece at 128.00; the plus button makes it two, and 2 × 128.00 = 256.00.
        assertEquals("¥ 256.00", total.getText().toString());
        ((EditText) row.findViewById(R.id.goodsCommentsEditText)).setText("请开发票");
        ((EditText) list.findViewWithTag(2).findViewById(R.id.goodsCommentsEditText)).setText("下次再买");
        cart.findViewById(R.id.goClearingButton).performClick();
        // Only the ticked row 1 is ordered and leaves the cart. Row 2 stays, and the total drops
        // back to ¥ 0.
        waitFor(() -> list.findViewWithTag(1) == null && list.findViewWithTag(2) != null);
        assertEquals("¥ 0", total.getText().toString());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("订单提交成功, 请尽快付款|"));
        // The row left in the cart keeps the note typed into it, through the submit.
        assertEquals("下次再买|", texts(list.findViewWithTag(2).findViewById(R.id.goodsCommentsEditText)));

        MyOrdersActivity orders = start(MyOrdersActivity.class, null);
        ViewGroup rows = (ViewGroup) page(orders, 0).findViewById(R.id.dataListView);
        waitFor(() -> rows.getChildCount() == 2);
        // The top row is expected to be the new order, since its detail must show a count of 2 and
        // the note typed for row 1.
        rows.getChildAt(0).findViewById(R.id.itemView).performClick();
        String shown = orderShown(nextStarted(orders));
        assertTrue(shown, shown.contains("待付款|") && shown.contains("未付款|") && shown.contains("绿源不粘炒锅 32cm|")
                && shown.contains("X 2|") && shown.contains("备注: 请开发票|"));
    }

    @Test
    public void cartScreenSelectsAllDeletesAndSubmitsTheRest() {
        login();
        ShoppingCartActivity cart = start(ShoppingCartActivity.class, null);
        ViewGroup list = (ViewGroup) cart.findViewById(R.id.dataListView);
        waitFor(() -> list.findViewWithTag(2) != null);
        TextView total = (TextView) cart.findViewById(R.id.totalMoneyTextView);
        // The standalone activity has no fragment view, so its decor view serves as the root that
        // holds dataScrollView.
        aReloadUnticksTheRows(cart.getWindow().getDecorView(), list, total);
        list.findViewWithTag(1).findViewById(R.id.addButton).performClick(); // not ticked: stays out of the order
        cart.findViewById(R.id.goClearingButton).performClick();
        assertEquals("请勾选一些商品后再提交订单", ShadowToast.getTextOfLatestToast());
        cart.findViewById(R.id.chooseAllCheckBox).performClick();
        // All ticked: 2 × 128 for row 1 plus 199 for row 2 gives 455.00.
        assertEquals("¥ 455.00", total.getText().toString());

        list.findViewWithTag(1).findViewById(R.id.delItemButton).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您确定要删除此商品吗?|"));
        confirmDialog();
        waitFor(() -> list.findViewWithTag(1) == null);
        // With row 1 deleted, only row 2's 199.00 is left in the total.
        assertEquals("¥ 199.00", total.getText().toString());

        cart.findViewById(R.id.goClearingButton).performClick();
        View hint = cart.findViewById(R.id.noFoundView);
        // With every row ordered the cart is empty, so it shows its hint view.
        waitFor(() -> hint.getVisibility() == View.VISIBLE);
        assertEquals("购物车中还没有商品\n(目前只开放促销商品购买)|", texts(cart.findViewById(R.id.hintTextView)));
        assertEquals("¥ 0", total.getText().toString());
    }
}

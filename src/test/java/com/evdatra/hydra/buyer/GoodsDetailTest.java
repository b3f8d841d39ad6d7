/*
 * Checks the goods detail screen against the server's goods fixtures. Goods 101 is a promotion
 * with prices, two pictures, HTML content and a parameter tab. Goods 102 shows a price range, no
 * buy buttons and a link to its shop. Further tests cover the attribute chooser, quantity and
 * cart, buy-now, and server answers that land after the screen or fragment is destroyed. open
 * blocks until the name is filled, and choose waits for the chooser before clicking the value's
 * button found by tag. Two tests hold the ShopServer class monitor while running the whole
 * lifecycle, so the answer can only arrive after destruction, and then they wait for it to be
 * applied.
 */
package com.evdatra.hydra.buyer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.evdatra.hydra.buyer.activity.goods.GoodsDetailActivity;
import com.evdatra.hydra.buyer.activity.goods.GoodsParamFragment;
import com.evdatra.hydra.buyer.activity.goods.ShoppingCartActivity;
import com.evdatra.hydra.buyer.activity.orders.OrderDetailActivity;
import com.evdatra.hydra.buyer.activity.store.StoreActivity;
import com.evdatra.hydra.buyer.pub.PicPlayFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ServerData;
import stubserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GoodsDetailTest extends AppTest {

    /** Opens the goods and waits for its name. */
    private static GoodsDetailActivity open(int id) {
        // startWithId puts the goods id in the launch intent.
        GoodsDetailActivity goods = startWithId(GoodsDetailActivity.class, id);
        // The name is empty until the goods answer has been applied, so every later read sees
        // loaded data.
        waitFor(() -> text(goods, R.id.goodsNameTextView).length() > 0);
        return goods;
    }

    private static String text(GoodsDetailActivity goods, int id) {
        // Reads any TextView of the screen as a String, which suits equality assertions.
        return ((TextView) goods.findViewById(id)).getText().toString();
    }

    /** Waits until the attributes to choose are shown, then taps one value. */
    private static Button choose(GoodsDetailActivity goods, String value) {
        waitFor(() -> goods.findViewById(R.id.chooseColorButton).getVisibility() == View.VISIBLE);
        // Each value button is tagged with its value text; an unknown value gives null and the
        // click fails the test.
        Button button = (Button) goods.findViewById(R.id.chooseColorListView).findViewWithTag(value);
        button.performClick();
        return button;
    }

    @Test
    public void promotionGoodsShowsPricesPicturesContentAndParameters() {
        GoodsDetailActivity goods = open(101);
        assertEquals("阳光智能电饭煲 4L", text(goods, R.id.goodsNameTextView));
        // Promotion goods show the promotion price and the remaining promotion stock, with the
        // market price beside them.
        assertEquals("促销价: ¥199.00", text(goods, R.id.goodsPriceTextView));
        assertEquals("促销剩余: 50", text(goods, R.id.saleSurplusTextView));
        assertEquals("市场价: ¥399.00", text(goods, R.id.marketPriceTextView));
        PicPlayFragment pics = (PicPlayFragment) goods.getSupportFragmentManager().findFragmentById(R.id.picPlayFragment);
        // The fixture has two pictures, so the picture fragment builds two image views.
        assertEquals(2, pics.getPhotoImageViewList().size());
        assertEquals(View.VISIBLE, goods.findViewById(R.id.oneBuyButton).getVisibility());

        TabLayout tabs = (TabLayout) goods.findViewById(R.id.tabLayout);
        assertEquals("图文详情", tabs.getTabAt(0).getText().toString());
        WebView content = (WebView) goods.findViewById(R.id.webView);
        // The detail HTML is passed through loadData, which the shadow records, so wait until a
        // recorded load exists.
        waitFor(() -> shadowOf(content).getLastLoadData() != null);
        assertTrue(shadowOf(content).getLastLoadData().data.contains("24小时预约"));
        assertEquals("商品参数", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        ViewGroup params = (ViewGroup) goods.findViewById(R.id.goodsParamListView);
        waitFor(() -> params.getChildCount() == 3);
        // The expected text lists each parameter name and its values in order, each followed by a
        // bar.
        assertTrue(texts(params).contains("颜色:|白色,红色|容量:|4L|功率:|800W|"));
    }

    @Test
    public void otherGoodsShowThePriceRangeWithoutBuyingAndLeadToTheirShop() {
        GoodsDetailActivity goods = open(102);
        assertEquals("阳光电水壶 1.7L", text(goods, R.id.goodsNameTextView));
        // Goods without a promotion show the lowest and highest platform prices joined by three
        // dashes, and no remaining-stock line.
        assertEquals("平台价: ¥69.00---¥89.00", text(goods, R.id.goodsPriceTextView));
        assertEquals(View.GONE, goods.findViewById(R.id.saleSurplusTextView).getVisibility());
        assertEquals(View.GONE, goods.findViewById(R.id.oneBuyButton).getVisibility());
        assertEquals(View.GONE, goods.findViewById(R.id.addShoppingCartButton).getVisibility());
        PicPlayFragment pics = (PicPlayFragment) goods.getSupportFragmentManager().findFragmentById(R.id.picPlayFragment);
        assertEquals(1, pics.getPhotoImageViewList().size());
        goods.findViewById(R.id.dealerStoreButton).performClick();
        // Goods 102 belongs to shop 1, so the dealer button opens StoreActivity with id 1.
        assertStarted(nextStarted(goods), StoreActivity.class, 1);
    }

    @Test
    public void chosenGoodsGoIntoTheCart() throws Exception {
        login();
        // ServerData.set returns the previous value, which is kept so the real attributes can be
        // put back after the failure.
        Object attributes = ServerData.set("goods", 101, "attributes", "x"); // the attribute list call fails (500)
        GoodsDetailActivity goods = open(101);
        // The failed attribute call surfaces as the service_exp toast.
        waitForToast(goods.getString(R.string.service_exp));
        ServerData.set("goods", 101, "attributes", attributes);
        goods.findViewById(R.id.addShoppingCartButton).performClick();
        // Until attributes are loaded, the cart button only asks the user to wait; the chooser
        // becomes usable once the restored attributes load.
        assertEquals("请稍候,正在加载商品信息", ShadowToast.getTextOfLatestToast());
        View chooser = goods.findViewById(R.id.chooseColorScrollView);
        waitFor(() -> goods.findViewById(R.id.chooseColorButton).getVisibility() == View.VISIBLE);
        goods.findViewById(R.id.addShoppingCartButton).performClick();
        // With no value chosen yet, the cart button opens the chooser instead of adding.
        assertEquals(View.VISIBLE, chooser.getVisibility());
        Button red = choose(goods, "红色");
        // The chosen value's button switches to white text.
        assertEquals(goods.getResources().getColor(R.color.white), red.getCurrentTextColor());
        goods.findViewById(R.id.closeColorChooseViewButton).performClick();
        assertEquals(View.GONE, chooser.getVisibility());
        goods.findViewById(R.id.subButton).performClick();
        // The quantity starts at 1 and cannot go below it.
        assertEquals("至少购买一件商品", ShadowToast.getTextOfLatestToast());
        goods.findViewById(R.id.addButton).performClick();
        // One add from 1 gives 2.
        assertEquals("2", text(goods, R.id.curNumTextView));
        goods.findViewById(R.id.addShoppingCartButton).performClick();
        // With a value chosen and quantity 2, the same button now adds to the cart.
        waitForToast("该商品已成功添加到购物车!");

        goods.findViewById(R.id.shoppingCartButton).performClick();
        ShoppingCartActivity cart = start(ShoppingCartActivity.class, nextStarted(goods));
        View list = cart.findViewById(R.id.dataListView);
        // The cart row must show the name, the chosen colour, the promotion unit price and
        // quantity 2.
        waitFor(() -> texts(list).contains("阳光智能电饭煲 4L|颜色:红色|单价: ¥ 199.00|-|2|"));
    }

    @Test
    public void parametersArrivingAfterTheScreenIsGoneAreSafe() {
        // A bare FragmentActivity hosts the parameter fragment on its own, so only that fragment's
        // request is in flight.
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        GoodsParamFragment fragment = new GoodsParamFragment();
        Bundle args = new Bundle();
        args.putInt("id", 101);
        fragment.setArguments(args);
        ViewGroup params;
        synchronized (ShopServer.class) { // the stand-in server answers nothing while this is held
            screen.get().getSupportFragmentManager().beginTransaction().add(fragment, "param").commitNow();
            params = (ViewGroup) fragment.getView().findViewById(R.id.goodsParamListView);
            // The host is destroyed while the server is blocked, so the parameter answer can only
            // arrive afterwards.
            screen.pause().stop().destroy();
        }
        // The rows still fill the detached list, and nothing crashes.
        waitFor(() -> params.getChildCount() == 3);
    }

    @Test
    public void goodsArrivingAfterTheDetailIsClosedAreSafe() {
        ActivityController<GoodsDetailActivity> detail = Robolectric.buildActivity(GoodsDetailActivity.class,
                intent(GoodsDetailActivity.class, "id", 101));
        synchronized (ShopServer.class) { // the stand-in server answers nothing while this is held
            // The whole lifecycle finishes before any answer; the goods answer then reaches a
            // destroyed screen.
            detail.setup().pause().stop().destroy();
        }
        waitFor(() -> text(detail.get(), R.id.goodsNameTextView).length() > 0);
    }

    @Test
    public void buyNowOpensTheNewUnpaidOrder() {
        login();
        GoodsDetailActivity goods = open(101);
        choose(goods, "红色");
        goods.findViewById(R.id.oneBuyButton).performClick();
        // Buy-now with a value chosen creates the order and then shows a success dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("购买成功!|"));
        // Confirming the dialog starts the order detail for the new order.
        confirmDialog();
        Intent order = nextStarted(goods);
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
        String shown = orderShown(order);
        // The new order must show as unpaid, with its one item, the chosen colour and quantity 1.
        assertTrue(shown, shown.contains("待付款|") && shown.contains("未付款|"));
        assertTrue(shown, shown.contains("阳光智能电饭煲 4L|") && shown.contains("颜色:红色|")
                && shown.contains("X 1|"));
    }
}

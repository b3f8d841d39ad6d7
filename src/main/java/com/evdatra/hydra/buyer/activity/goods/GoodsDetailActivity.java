/*
 * Shows one product loaded by its id and lets the buyer pick a quantity and any required attribute
 * values, then add the product to the cart or submit a one-item order directly. onCreate reads the
 * id, wires the fragments and starts two independent GET requests. loadData fills the names,
 * prices and pictures through showData, and loadGoodsChooseParamData builds the attribute picker
 * through showParamChooseData. Both purchase handlers check isRequireChooseColor, which stays null
 * until the attribute list arrives, and check chooseGoodsParamMap against requireParamNum. They
 * then send the shared buyValue, goodsPrice, goodsMoney and goodsAttr state. A nested pager
 * adapter supplies the two detail tabs.
 */
package com.evdatra.hydra.buyer.activity.goods;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evdatra.hydra.buyer.BaseActivity;
import com.evdatra.hydra.buyer.BaseApplication;
import com.evdatra.hydra.buyer.R;
import com.evdatra.hydra.buyer.activity.orders.OrderDetailActivity;
import com.evdatra.hydra.buyer.activity.store.StoreActivity;
import com.evdatra.hydra.buyer.common.LogOut;
import com.evdatra.hydra.buyer.common.SharePrefer;
import com.evdatra.hydra.buyer.model.OrderGoodsItem;
import com.evdatra.hydra.buyer.model.OrderItem;
import com.evdatra.hydra.buyer.pub.BaseFragment;
import com.evdatra.hydra.buyer.pub.ListItemFragment;
import com.evdatra.hydra.buyer.pub.NoFoundFragment;
import com.evdatra.hydra.buyer.pub.PicPlayFragment;
import com.evdatra.hydra.buyer.utils.JsonUtility;
import com.evdatra.hydra.buyer.utils.NumberUtility;
import com.todddavies.components.progressbar.ProgressWheel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情页面
 */
public class GoodsDetailActivity extends BaseActivity {

    /**
     * Log tag, also handed to apiOnFailure so failures are reported under this screen's name.
     */
    private final static String TAG = "GoodsDetailActivity";
    /**
     * 内容标签
     */
    private static final String TAG_CONTENT = "content";
    /**
     * 参数标签
     */
    private static final String TAG_PARAM = "param";
    /**
     * Holds the activity itself so the anonymous callbacks below can reach it, since inside them
     * this refers to the callback object.
     */
    private GoodsDetailActivity context;
    /**
     * 购买数量
     */
    private int buyValue = 1;
    /**
     * 商品金额
     */
    private double goodsMoney = 0;
    /**
     * 商品id
     */
    private int goodsId = 0;
    /**
     * 商品价格
     */
    private double goodsPrice = 0;
    /**
     * 商品名称
     */
    private String goodsName = "";
    /**
     * 卖家id
     */
    private int sellerId = 0;
    /**
     * 商品属性
     */
    private String goodsAttr = "";
    /**
     * 商品名称
     */
    @ViewInject(R.id.goodsNameTextView)
    private TextView goodsNameTextView;

    /**
     * 返回按钮
     */
    @ViewInject(R.id.backButton)
    private TextView backButton;
    /**
     * 内容ScrollView
     */
    @ViewInject(R.id.dataScrollView)
    private ScrollView dataScrollView;
    /**
     * 增加购买数量按钮
     */
    @ViewInject(R.id.addButton)
    private Button addButton;
    /**
     * 减少购数量按钮
     */
    @ViewInject(R.id.subButton)
    private Button subButton;
    /**
     * 商品价格显示的TextView
     */
    @ViewInject(R.id.goodsPriceTextView)
    private TextView goodsPriceTextView;
    /**
     * 添加到购物车按钮
     */
    @ViewInject(R.id.addShoppingCartButton)
    private LinearLayout addShoppingCartButton;
    /**
     * 一键购买
     */
    @ViewInject(R.id.oneBuyButton)
    private Button oneBuyButton;
    /**
     * 购买数量
     */
    @ViewInject(R.id.curNumTextView)
    private TextView buyValueTextView;
    /**
     * 图文与参数Tab
     */
    @ViewInject(R.id.tabLayout)
    private TabLayout tabLayout;
    /**
     * tab对应内容
     */
    @ViewInject(R.id.viewPager)
    private ViewPager viewPager;
    /**
     * 购物车按钮
     */
    @ViewInject(R.id.shoppingCartButton)
    private TextView shoppingCartButton;
    /**
     * 商品图片播放视图
     */
    private PicPlayFragment picPlayFragment;
    /**
     * 商品详情内容
     */
    private GoodsContentFragment goodsContentFragment;
    /**
     * 商品参数内容
     */
    private GoodsParamFragment goodsParamFragment;
    /**
     * Shows the market price, which showData draws with a strike-through.
     */
    @ViewInject(R.id.marketPriceTextView)
    private TextView marketPriceTextView;
    /**
     * Shown only for promotional goods (salesStatus 1), with the remaining promotional stock.
     */
    @ViewInject(R.id.saleSurplusTextView)
    private TextView saleSurplusTextView;
    /**
     * Container that gets one inflated row per attribute that must be chosen; setButtonClickStyle
     * finds rows here by their attribute-name tag.
     */
    @ViewInject(R.id.chooseColorListView)
    private LinearLayout chooseColorListView;
    /**
     * Made visible only when at least one attribute requires a choice.
     */
    @ViewInject(R.id.chooseColorButton)
    private LinearLayout chooseColorButton;
    /**
     * Made visible once goods data arrives; opens the store identified by shopId.
     */
    @ViewInject(R.id.dealerStoreButton)
    private LinearLayout dealerStoreButton;
    /**
     * Quantity controls, revealed together with the purchase buttons by openBuy.
     */
    @ViewInject(R.id.buyNumberChooseView)
    private LinearLayout buyNumberChooseView;
    /**
     * Icon-font glyph, so it gets the app icon typeface in onCreate.
     */
    @ViewInject(R.id.storeIcon)
    private TextView storeIcon;
    /**
     * Slide-in panel that holds chooseColorListView; toggled by showChooseColorView and
     * hideChooseColorView.
     */
    @ViewInject(R.id.chooseColorScrollView)
    private ScrollView chooseColorScrollView;

    /**
     * Row whose button toggles the attribute panel open or closed.
     */
    ListItemFragment chooseColorFragment;
    /**
     * Error placeholder shown when the goods request fails; tapping its hint image calls loadData
     * again.
     */
    NoFoundFragment noFoundFragment;

    /**
     * pwSpinner
     */
    @ViewInject(R.id.pwSpinner)
    private ProgressWheel pwSpinner;
    /**
     * 用户选择参数
     */
    HashMap<String, String> chooseGoodsParamMap = new HashMap<String, String>();
    /**
     * 是否要求选择颜色
     */
    private Integer isRequireChooseColor = null;

    /**
     * Number of attributes with enableChoose equal to 1, counted in showParamChooseData. A
     * purchase goes ahead only when chooseGoodsParamMap holds at least this many entries. Together
     * with isRequireChooseColor (null = list not loaded yet, 1 = some choice required, 0 = none
     * required) it forms the purchase gate.
     */
    private int requireParamNum = 0;

    /**
     * Store id taken from the goods data and passed to StoreActivity as its id extra.
     */
    private int shopId;

    /**
     * Needs an int extra named id. It sets up the fragments and the tab pager, and it starts both
     * network loads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detail);
        ViewUtils.inject(this);
        this.context = this;
        Bundle bundle = getIntent().getExtras();
        // Without an id extra the screen is closed and goodsId stays 0.
        if (bundle.containsKey("id")) {
            this.goodsId = bundle.getInt("id");
            LogOut.info(TAG, "商品ID:" + goodsId);
        } else {
            LogOut.info(TAG, "参数不合法");
            finish();
        }
        // Tapping the placeholder's hint image retries only the goods request, not the attribute
        // request.
        noFoundFragment = (NoFoundFragment) getSupportFragmentManager().findFragmentById(R.id.noFoundFragment);
        noFoundFragment.setHintImageOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        // These views show glyphs from the icon font, so they need the shared typeface to render
        // as icons.
        this.backButton.setTypeface(appFontIconTypeface);
        this.shoppingCartButton.setTypeface(appFontIconTypeface);
        this.storeIcon.setTypeface(appFontIconTypeface);
        this.picPlayFragment = (PicPlayFragment) getSupportFragmentManager().findFragmentById(R.id.picPlayFragment);
        this.chooseColorFragment = (ListItemFragment)
                getSupportFragmentManager().findFragmentById(R.id.chooseColorFragment);
        // The row starts with empty item text and a gray hint label; its button flips the panel
        // based on whether it is currently shown.
        this.chooseColorFragment.setItemText("", null);
        this.chooseColorFragment.setAttachLabel("选择商品相关属性", R.color.gray, 14.0f, null);
        this.chooseColorFragment.getItemButtonView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chooseColorScrollView.isShown()) {
                    hideChooseColorView();
                } else {
                    showChooseColorView();
                }
            }
        });
        // Creating the content fragment here with the goods id means the adapter's getItem reuses
        // it instead of building its own.
        goodsContentFragment = new GoodsContentFragment();
        Bundle bn = new Bundle();
        bn.putInt("id", goodsId);
        goodsContentFragment.setArguments(bn);
        // The two requests run in parallel and may finish in either order. A purchase tap made
        // before the attribute list arrives is answered with a hint and a new attribute request,
        // not an order.
        loadData();
        loadGoodsChooseParamData();
        // setupWithViewPager takes the tab labels from the adapter's getPageTitle, so the adapter
        // must be set first.
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(adapter);
        viewPager.setMinimumHeight(500);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    /**
     * GETs the goods record by id. onStart spins the wheel and hides the error view. On success a
     * state of success goes to showData, and any other state toasts the server msg. A JSON parse
     * error toasts the generic service message. A network failure shows the error placeholder so
     * the user can tap to retry.
     */
    private void loadData() {
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("id", String.valueOf(this.goodsId));
        LogOut.info(TAG, "API 地址:http://api.shop-service.example:8080/goods/" + this.goodsId + " 方法:GET");
        BaseApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.GET,
                "http://api.shop-service.example:8080/goods/" + this.goodsId,
                requestParams, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        noFoundFragment.hideNoFoundView();
                        if (pwSpinner.isSpinning()) {
                            pwSpinner.stopSpinning();
                        }
                        try {
                            JSONObject response = new JSONObject(responseInfo.result);
                            LogOut.info(TAG, "API接口返回数据:" + response.toString());
                            LogOut.info("API接口处理状态:" + response.getString("state"), TAG);
                            if (response.getString("state").equals("success")) {
                                showData(response);
                            } else {
                                Toast.makeText(context, response.getString("msg"), Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, getString(R.string.service_exp), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (pwSpinner.isSpinning()) {
                            pwSpinner.stopSpinning();
                        }
                        // Switches the placeholder to its warning icon and network-error text
                        // before showing it.
                        noFoundFragment.useWranHintIcon();
                        noFoundFragment.setHintText(getString(R.string.network_error), 0, 0.0f);
                        noFoundFragment.showNoFoundView();
                        apiOnFailure(TAG, context, error.getExceptionCode(), msg);
                    }

                    @Override
                    public void onStart() {
                        pwSpinner.startSpinning();
                        noFoundFragment.hideNoFoundView();
                    }
                }
        );
    }

    /**
     * 初始化商品数据
     */
    private void showData(JSONObject json) {
        // Reads the obj record. With salesStatus 1 the goods are on promotion: the seller id is 0,
        // the unit price is salePrice, and the buy controls are opened. Any other status takes the
        // seller from userId and uses maxPrice, the top of the displayed range, as the unit price.
        try {
            JSONObject goodsObj = json.getJSONObject("obj");
            int salesStatus = goodsObj.optInt("salesStatus");
            this.shopId = goodsObj.optInt("shopId");
            this.dealerStoreButton.setVisibility(View.VISIBLE);
            if (salesStatus == 1) {
                this.sellerId = 0;
                this.goodsPrice = goodsObj.optDouble("salePrice");
            } else {
                this.sellerId = goodsObj.optInt("userId");
                this.goodsPrice = goodsObj.optDouble("maxPrice");
            }
            // Recomputed so the total matches the current quantity. Example: buyValue 3 and
            // maxPrice 19.5 give goodsMoney 58.5.
            this.goodsMoney = this.buyValue * this.goodsPrice;
            //商品图片
            String[] goodsPicUrl;
            // An empty picsList falls back to a single title picture. Otherwise each entry's
            // srcPicUrl becomes one slide, each prefixed with the image host.
            if (json.getJSONArray("picsList").length() == 0) {
                goodsPicUrl = new String[]{"http://img.shop-service.example" + goodsObj.optString("titlePicUrl")};
            } else {
                JSONArray photoList = json.getJSONArray("picsList");
                goodsPicUrl = new String[photoList.length()];
                for (int i = 0; i < photoList.length(); i++) {
                    goodsPicUrl[i] = "http://img.shop-service.example" + photoList.getJSONObject(i).
                            optString("srcPicUrl");
                }
            }
            picPlayFragment.setPicUrlArray(goodsPicUrl);
            picPlayFragment.startPlay();
            // Setting the height to the screen width makes the picture area square.
            picPlayFragment.setPlayViewHeight(getScreenWidth());
            this.goodsNameTextView.setText(goodsObj.optString("goodsName"));
            // Purchase controls are made visible only in this promotional branch. For other
            // statuses they keep the visibility given by the layout.
            if (salesStatus == 1) {
                this.openBuy();
                this.goodsPriceTextView.setText("促销价: ¥" + NumberUtility.formatNumber(goodsObj.optDouble("salePrice")));
                this.saleSurplusTextView.setText("促销剩余: " + goodsObj.optInt("salesStoreSurplus"));
                this.saleSurplusTextView.setVisibility(View.VISIBLE);
            } else {
                // Non-promotional goods show a min-to-max platform price range rather than a
                // single price.
                this.goodsPriceTextView.setText("平台价: ¥" + NumberUtility.formatNumber(goodsObj.optDouble
                        ("minPrice")) + "---¥" + NumberUtility.formatNumber(goodsObj.optDouble("maxPrice")));
            }
            this.marketPriceTextView.setText("市场价: ¥" + NumberUtility.formatNumber(goodsObj.optDouble
                    ("marketPrice")));
            // setFlags replaces the paint flags with strike-through alone, marking the market
            // price as a reference figure.
            this.marketPriceTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            // The content is revealed only after every field above has been read; a JSONException
            // skips this line.
            this.dataScrollView.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 数量+操作
     */
    @OnClick(R.id.addButton)
    private void addButtonOnClick(View v) {
        // There is no upper bound here; each tap adds one and recomputes the total from the stored
        // unit price.
        this.buyValue++;
        this.buyValueTextView.setText("" + this.buyValue);
        this.goodsMoney = this.buyValue * this.goodsPrice;
    }

    /**
     * 数量-操作
     */
    @OnClick(R.id.subButton)
    private void subButtonOnClick(View v) {
        // Quantity never drops below 1. Example: at 2 with price 10, a tap gives buyValue 1 and
        // goodsMoney 10; a second tap only shows the toast.
        if (this.buyValue == 1) {
            Toast.makeText(GoodsDetailActivity.this, "至少购买一件商品", Toast.LENGTH_SHORT).show();
        } else {
            this.buyValue--;
            this.buyValueTextView.setText("" + this.buyValue);
            this.goodsMoney = this.buyValue * this.goodsPrice;
        }
    }

    /**
     * 添加到购物车操作
     */
    @OnClick(R.id.addShoppingCartButton)
    private void addShoppingCartButtonOnClick(View v) {
        // A null value means the attribute list has not loaded, so the tap asks for it again and
        // stops. A value of 1 with fewer choices than required opens the picker instead. Example:
        // two required attributes with one picked gives map size 1 < 2, so the panel opens.
        if (this.isRequireChooseColor == null) {
            Toast.makeText(this.context, "请稍候,正在加载商品信息", Toast.LENGTH_SHORT).show();
            loadGoodsChooseParamData();
            return;
        } else if (this.isRequireChooseColor == 1 && chooseGoodsParamMap.size() < this.requireParamNum) {
            showChooseColorView();
            return;
        }
        // The cart request carries the user id as dealerId, the goodsAttr string from
        // buildGoodsAttr, the goods id and the quantity. No price is sent.
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("dealerId", SharePrefer.getUserId(context));
        requestParams.addQueryStringParameter("goodsAttr", this.goodsAttr);
        requestParams.addQueryStringParameter("goodsId", String.valueOf(this.goodsId));
        requestParams.addQueryStringParameter("goodsNum", String.valueOf(this.buyValue));
        // Auth headers are added only when a token is stored; otherwise the request goes without
        // them.
        if (!SharePrefer.getToken(context).isEmpty()) {
            requestParams.addHeader("token", SharePrefer.getToken(context));
            requestParams.addHeader("uid", SharePrefer.getUserId(context));
        }
        LogOut.info(TAG, "API 地址:http://api.shop-service.example:8080/shoppingcart 方法:POST");
        BaseApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.shop-service.example:8080/shoppingcart", requestParams, new RequestCallBack<String>() {
            // Stops the spinner started in onStart, then toasts either a confirmation or the
            // server's msg.
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (pwSpinner.isSpinning()) {
                    pwSpinner.stopSpinning();
                }
                try {
                    JSONObject response = new JSONObject(responseInfo.result);
                    LogOut.info(TAG, "API接口返回数据:" + response.toString());
                    LogOut.info(TAG, "API接口处理状态:" + response.getString("state"));
                    if (response.getString("state").equals("success")) {
                        Toast.makeText(context, "该商品已成功添加到购物车!", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, response.getString("msg"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, getString(R.string.service_exp), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (pwSpinner.isSpinning()) {
                    pwSpinner.stopSpinning();
                }
                apiOnFailure(TAG, context, error.getExceptionCode(), msg);
            }

            @Override
            public void onStart() {
                pwSpinner.startSpinning();
            }
        });
    }

    /**
     * 一键购买操作
     */
    @OnClick(R.id.oneBuyButton)
    private void oneBuyButtonOnClick(View v) {
        // Same loading and required-attribute gate as the cart handler, so neither purchase path
        // skips attribute selection.
        if (this.isRequireChooseColor == null) {
            Toast.makeText(this.context, "请稍候,正在加载商品信息", Toast.LENGTH_SHORT).show();
            loadGoodsChooseParamData();
            return;
        } else if (this.isRequireChooseColor == 1 && chooseGoodsParamMap.size() < this.requireParamNum) {
            showChooseColorView();
            return;
        }
        // Builds an order with exactly one line. Both the order money and the line money are
        // buyValue times goodsPrice, and sellerId is 0 for promotional goods as set in showData.
        OrderItem orderItem = new OrderItem();
        orderItem.setSellerId(this.sellerId);
        orderItem.setMoney(this.goodsMoney);
        orderItem.setTotalNum(this.buyValue);
        ArrayList<OrderGoodsItem> goodsItems = new ArrayList<>();
        OrderGoodsItem orderGoodsItem = new OrderGoodsItem();
        orderGoodsItem.setComment("");
        orderGoodsItem.setMoney(this.goodsMoney);
        orderGoodsItem.setGoodsAttr(this.goodsAttr);
        orderGoodsItem.setGoodsId(this.goodsId);
        orderGoodsItem.setBuyNum(this.buyValue);
        orderGoodsItem.setPrice(this.goodsPrice);
        goodsItems.add(orderGoodsItem);
        orderItem.setGoodsItems(goodsItems);
        RequestParams requestParams = new RequestParams();
        JSONObject paramJson;
        JSONArray orderList;
        // The body is a JSON object with buyerId and an orderList array holding the serialized
        // order, sent as one query parameter named order.
        try {
            paramJson = new JSONObject();
            orderList = new JSONArray();
            orderList.put(JsonUtility.object2Json(orderItem));
            paramJson.put("buyerId", SharePrefer.getUserId(context));
            paramJson.put("orderList", orderList);
            if (!SharePrefer.getToken(context).isEmpty()) {
                requestParams.addHeader("token", SharePrefer.getToken(context));
                requestParams.addHeader("uid", SharePrefer.getUserId(context));
            }
            requestParams.addQueryStringParameter("order", paramJson.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogOut.info(TAG, "API 地址:http://api.shop-service.example:8080/save_order 方法:POST");
        // Logs the query parameters before sending.
        BaseApplication.getInstance().outRequestParam(TAG, requestParams.getQueryStringParams());
        BaseApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.shop-service.example:8080/save_order",
                requestParams, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (pwSpinner.isSpinning()) {
                            pwSpinner.stopSpinning();
                        }
                        try {
                            JSONObject response = new JSONObject(responseInfo.result);
                            LogOut.info(TAG, "API接口返回数据:" + response.toString());
                            LogOut.info(TAG, "API接口处理状态:" + response.getString("state"));
                            if (response.getString("state").equals("success")) {
                                // On success only the first id in oids is used, since this order
                                // holds a single line.
                                submitOrderFinish(response.getString("msg"), response.getJSONArray("oids").getInt(0));
                            } else {
                                Toast.makeText(context, response.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, getString(R.string.service_exp), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (pwSpinner.isSpinning()) {
                            pwSpinner.stopSpinning();
                        }
                        apiOnFailure(TAG, context, error.getExceptionCode(), msg);
                    }

                    @Override
                    public void onStart() {
                        pwSpinner.startSpinning();
                    }
                });
    }

    /**
     * Confirms a placed order. The confirm button opens OrderDetailActivity with the order id and
     * then dismisses the dialog. Cancelling just dismisses it, so the user stays on this screen.
     */
    private void submitOrderFinish(String msg, final int orderId) {
        final SweetAlertDialog alertDialog = new SweetAlertDialog(context);
        alertDialog.setTitleText("购买成功!");
        alertDialog.setContentText(msg);
        alertDialog.setConfirmText("查看订单");
        alertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                Bundle bundle = new Bundle();
                bundle.putInt("id", orderId);
                jumpActivity(context, OrderDetailActivity.class, bundle);
                alertDialog.dismiss();
            }
        });
        alertDialog.setCancelText("关闭");
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * 返回按钮
     */
    @OnClick(R.id.backButton)
    private void backButtonOnClick(View v) {
        // Closes this screen and returns to the previous one.
        this.finish();
    }

    /**
     * 打开购物车
     */
    @OnClick(R.id.shoppingCartButton)
    private void shoppingCartButton(View v) {
        // Opens the cart screen with no extras.
        jumpActivity(context, ShoppingCartActivity.class, null);
    }

    /**
     * 经销商店铺
     */
    @OnClick(R.id.dealerStoreButton)
    private void dealerStoreButtonOnClick(View v) {
        Bundle bundle = new Bundle();
        // shopId is whatever showData last read from the goods record.
        bundle.putInt("id", this.shopId);
        jumpActivity(context, StoreActivity.class, bundle);
    }

    /**
     * 加载商品选择参数数据
     */
    public void loadGoodsChooseParamData() {
        // GETs the attribute sets for this goods id, with no spinner. On failure only apiOnFailure
        // runs, and isRequireChooseColor stays null, so the next purchase tap requests the list
        // again.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("goodsId", String.valueOf(this.goodsId));
        BaseApplication.getInstance().outRequestParam(TAG, params.getQueryStringParams());
        BaseApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.GET,
                "http://api.shop-service.example:8080/shop/goods_attribute_set_list", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogOut.info(TAG, "API接口返回数据:" + responseInfo.result);
                try {
                    JSONObject response = new JSONObject(responseInfo.result);
                    LogOut.info(TAG, "API接口处理状态:" + response.getString("state"));
                    if (response.getString("state").equals("success")) {
                        // Builds the picker only while isRequireChooseColor is still null. Repeat
                        // responses from retry taps therefore add no duplicate rows and do not
                        // inflate requireParamNum again.
                        if (isRequireChooseColor == null) {
                            showParamChooseData(response.getJSONArray("list"));
                        }
                    } else {
                        Toast.makeText(context, response.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                apiOnFailure(TAG, context, error.getExceptionCode(), msg);
            }

            @Override
            public void onStart() {

            }
        });
    }

    /**
     * 生成商品可选参数的按钮列表
     */
    private void showParamChooseData(JSONArray dataListJSONArray) {
        // Walks the attribute list. Only entries with enableChoose 1 get a row in the panel; each
        // such entry sets isRequireChooseColor to 1 and adds one to requireParamNum. Its
        // comma-separated attributeValue becomes one button per value. Example: Red,Blue gives two
        // buttons tagged Red and Blue.
        try {
            for (int i = 0; i < dataListJSONArray.length(); i++) {
                JSONObject js = dataListJSONArray.getJSONObject(i);
                View itemRootView = LayoutInflater.from(context).inflate(R.layout.ic_goods_color_item, null);
                final String paramName = js.optString("attributeName");
                TextView paramNameTextView = (TextView) itemRootView.findViewById(R.id.paramNameTextView);
                paramNameTextView.setText(paramName + ":");
                final LinearLayout listView = (LinearLayout) itemRootView.findViewById(R.id.paramListView);
                // The list is tagged with the attribute name so setButtonClickStyle can find it
                // with findViewWithTag.
                listView.setTag(paramName);
                // getInt throws if enableChoose is missing. The catch below then ends the loop,
                // and rows already added stay in place.
                int isRequireChoose = js.getInt("enableChoose");
                if (isRequireChoose == 1) {
                    this.isRequireChooseColor = 1;
                    this.requireParamNum++;
                    String av = js.optString("attributeValue");
                    // An empty value string still counts as a required attribute but adds no
                    // buttons to its row.
                    if (av.length() > 0) {
                        String[] paramValueArray = av.split(",");
                        for (int j = 0; j < paramValueArray.length; j++) {
                            final Button button = new Button(this);
                            final String paramItem = paramValueArray[j];
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            // Margins are plain pixel values, not density-scaled.
                            layoutParams.setMargins(50, 20, 50, 0);
                            button.setLayoutParams(layoutParams);
                            button.setTag(paramItem);
                            button.setText(paramItem);
                            button.setTextColor(getResources().getColor(R.color.black));
                            button.setBackground(getResources().getDrawable(R.drawable.color_block_white));
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Picking a value replaces any earlier pick for the same
                                    // attribute, so the map holds at most one value per attribute
                                    // name. The tap then restyles the row and rebuilds goodsAttr.
                                    chooseGoodsParamMap.put(paramName, paramItem);
                                    setButtonClickStyle(paramName, button);
                                    buildGoodsAttr();
                                }
                            });
                            listView.addView(button);
                        }
                    }
                    this.chooseColorListView.addView(itemRootView);
                }
            }
            // When no entry required a choice the flag becomes 0, so the purchase handlers proceed
            // without the picker; otherwise the button that opens the picker is shown.
            if (this.isRequireChooseColor != null && this.isRequireChooseColor == 1) {
                this.chooseColorButton.setVisibility(View.VISIBLE);
            } else {
                this.isRequireChooseColor = 0;
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Highlights the tapped value in blue with white text and resets every other button in the
     * same attribute row. Buttons are matched by tag text, so two buttons with the same value
     * would both be highlighted.
     */
    private void setButtonClickStyle(String paramName, Button btn) {
        // The tagged view is the list itself, so findViewById with its own id returns that same
        // view.
        View itemRootView = chooseColorListView.findViewWithTag(paramName);
        LinearLayout listView = (LinearLayout) itemRootView.findViewById(R.id.paramListView);
        for (int i = 0; i < listView.getChildCount(); i++) {
            Button button = (Button) listView.getChildAt(i);
            if (button.getTag().equals(btn.getTag())) {
                button.setTextColor(getResources().getColor(R.color.white));
                button.setBackground(getResources().getDrawable(R.drawable.color_block_blue));
            } else {
                button.setTextColor(getResources().getColor(R.color.black));
                button.setBackground(getResources().getDrawable(R.drawable.color_block_white));
            }
        }
    }

    /**
     * Closes the picker without changing any choice already made.
     */
    @OnClick(R.id.closeColorChooseViewButton)
    private void closeColorChooseViewButtonOnClick(View v) {
        hideChooseColorView();
    }

    /**
     * Slides the picker up into view; hideChooseColorView below slides it down and sets it to
     * GONE.
     */
    private void showChooseColorView() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.push_up_in);
        chooseColorScrollView.setAnimation(animation);
        chooseColorScrollView.setVisibility(ScrollView.VISIBLE);
    }

    private void hideChooseColorView() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.push_down_out);
        chooseColorScrollView.setAnimation(animation);
        chooseColorScrollView.setVisibility(ScrollView.GONE);
    }

    /**
     * Reveals the cart button, the buy-now button and the quantity controls together.
     */
    private void openBuy() {
        this.addShoppingCartButton.setVisibility(View.VISIBLE);
        this.oneBuyButton.setVisibility(View.VISIBLE);
        this.buyNumberChooseView.setVisibility(View.VISIBLE);
    }

    /**
     * Joins the chosen values as name:value pairs separated by commas, in HashMap iteration order
     * rather than the order they were picked. Example: Color=Red and Size=L give Color:Red,Size:L
     * or Size:L,Color:Red. An empty map gives an empty string.
     */
    private void buildGoodsAttr() {
        Iterator<String> iterator = chooseGoodsParamMap.keySet().iterator();
        StringBuffer sb = new StringBuffer();
        while (iterator.hasNext()) {
            String key = iterator.next();
            sb.append(key).append(":").append(chooseGoodsParamMap.get(key));
            if (iterator.hasNext()) {
                sb.append(",");
            }
        }
        this.goodsAttr = sb.toString();
    }

    /**
     * Supplies the two detail tabs. getItem creates each fragment on first request with the goods
     * id as its argument and stores it in the activity field for reuse. Positions other than 0 and
     * 1 return null.
     */
    class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        public final int COUNT = 2;
        private String[] titles = {"图文详情", "商品参数"};
        private Context context;

        public MyFragmentPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;
            switch (position) {
                case 0:
                    if (goodsContentFragment != null) {
                        fragment = goodsContentFragment;
                    } else {
                        goodsContentFragment = new GoodsContentFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", goodsId);
                        goodsContentFragment.setArguments(bundle);
                        fragment = goodsContentFragment;
                    }
                    break;
                case 1:
                    if (goodsParamFragment != null) {
                        fragment = goodsParamFragment;
                    } else {
                        goodsParamFragment = new GoodsParamFragment();
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", goodsId);
                        goodsParamFragment.setArguments(bundle);
                        fragment = goodsParamFragment;
                    }
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the page order of getItem: content first, then parameters.
            return titles[position];
        }
    }

}

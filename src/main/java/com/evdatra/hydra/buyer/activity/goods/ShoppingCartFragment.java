/*
 * Shows the user's shopping cart as a pull-to-refresh list grouped by supplier, and lets the user
 * pick items, change quantities, add a note per item and delete items, then submits the picked
 * items as orders. Each load fetches the cart over HTTP, rebuilds the rows in showData and fills
 * shopCartHashMap with one entry per cart ID. Checking a row copies its entry into
 * chooseClearingGoodsMap and mirrors it into orderItemHashMap through buildOrderList, and
 * calculateTotalMoney re-sums the picked items after every change. Notes typed into rows are kept
 * in goodsCommentsMap by view tag so they survive a reload, and submitOrder reads them back from
 * the views before sending. context is set in onAttach and must be set before any request, toast
 * or dialog runs.
 */
package com.evdatra.hydra.buyer.activity.goods;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.evdatra.hydra.buyer.BaseApplication;
import com.evdatra.hydra.buyer.R;
import com.evdatra.hydra.buyer.common.LogOut;
import com.evdatra.hydra.buyer.common.SharePrefer;
import com.evdatra.hydra.buyer.model.OrderGoodsItem;
import com.evdatra.hydra.buyer.model.OrderItem;
import com.evdatra.hydra.buyer.model.ShopCartGoodsItem;
import com.evdatra.hydra.buyer.pub.BaseFragment;
import com.evdatra.hydra.buyer.pub.NoFoundFragment;
import com.evdatra.hydra.buyer.pub.TitleBarFragment;
import com.evdatra.hydra.buyer.utils.JsonUtility;
import com.evdatra.hydra.buyer.utils.NumberUtility;
import com.todddavies.components.progressbar.ProgressWheel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车
 */
public class ShoppingCartFragment extends BaseFragment {

    /**
     * Log tag passed to LogOut and to apiOnFailure by every request in this class.
     */
    public static final String TAG = "ShoppingCartFragment";

    /**
     * Progress wheel started by each request's onStart and stopped on its success or failure.
     */
    @ViewInject(R.id.pwSpinner)
    private ProgressWheel pwSpinner;

    /**
     * Pull-to-refresh container; a pull from the top calls loadData, and hideRefreshBar ends the
     * refresh animation.
     */
    @ViewInject(R.id.dataScrollView)
    private PullToRefreshScrollView dataScrollView;
    /**
     * Holds one inflated supplier block per shown group; each block's goodsListView holds goods
     * rows tagged with their cart ID, and lookups by comment tag through findViewWithTag search
     * this whole tree.
     */
    @ViewInject(R.id.dataListView)
    private LinearLayout dataListView;

    /**
     * Select-all box; its checked changes go to chooseAllCheckBox through the injected listener,
     * and clearView resets it to unchecked.
     */
    @ViewInject(R.id.chooseAllCheckBox)
    private CheckBox chooseAllCheckBox;

    /**
     * Shows the selection total, written only by calculateTotalMoney and clearView.
     */
    @ViewInject(R.id.totalMoneyTextView)
    private TextView totalMoneyTextView;


    /**
     * Child fragment looked up in initView and used here only to set the title.
     */
    private TitleBarFragment titleBarFragment;
    /**
     * Child fragment shown when the list is empty or loading fails; tapping its hint image reruns
     * loadData.
     */
    NoFoundFragment noFoundFragment;


    //商品的留言列表<购物车ID_comments,留言>
    private Map<String,String> goodsCommentsMap = new HashMap<String,String>();

    //当前正在输入的商品留言标签
    private String curInputGoodsCommentTAG = "";

    //[PK:购物车ID,value:商品项]
    private HashMap<Integer,ShopCartGoodsItem> chooseClearingGoodsMap = new HashMap<Integer,ShopCartGoodsItem>();


    //存储购物车数据[PK:购物车ID,value:商品项]
    private HashMap<Integer,ShopCartGoodsItem> shopCartHashMap = new HashMap<Integer,ShopCartGoodsItem>();


    //本次选购合计金额
    private double totalMoney = 0;

    /**
     * Orders waiting to be submitted, keyed by the supplier ID passed to buildOrderList, each
     * holding its picked goods lines with summed count and money. Because showData only builds
     * rows for groups whose manufacturerId is 0, every key put here from those rows is 0, so the
     * map holds at most one order.
     */
    private HashMap<Integer, OrderItem> orderItemHashMap = new HashMap<Integer, OrderItem>();

    /**
     * Host activity saved in onAttach and used for preferences, toasts, dialogs and inflation;
     * until onAttach runs it is null.
     */
    private Context context;




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.activity_shopping_cart, container, false);

        // Binds the @ViewInject fields and the @OnClick and @OnCompoundButtonCheckedChange
        // handlers to this view; initView reads those fields, so binding must come first.
        ViewUtils.inject(this,view);

        initView();
        handler();


        // No data is loaded here; onResume calls loadData once the view exists.
        return view;
    }

    private void handler() {

    }


    private void initView() {

        // Title bar and hint fragments are declared in the layout as child fragments, so they are
        // found through the child fragment manager rather than created.
        titleBarFragment = (TitleBarFragment) getChildFragmentManager().findFragmentById(R.id.titleBarFragment);
        titleBarFragment.setTitleLabel("我的购物车");

        //没有找到数据提示信息(没有找到内容或其他引发使用者无操作方式)
        noFoundFragment = (NoFoundFragment)getChildFragmentManager().findFragmentById(R.id.noFoundFragment);
        noFoundFragment.setHintImageOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Retrying from the empty or error hint runs the same full load as a pull.
                loadData();
            }
        });


        // Only pull-from-top refresh is enabled; the whole cart comes from one request, so there
        // is no loading from the bottom.
        dataScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        //自定义刷新加载数据部位标签
        ILoadingLayout ilpDown = dataScrollView.getLoadingLayoutProxy(true,false);
        ilpDown.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        ilpDown.setRefreshingLabel("正在刷新");// 刷新时
        ilpDown.setReleaseLabel ("放开刷新");// 下来达到一定距离时，显示的提示


        // A pull calls loadData, whose success and failure paths both end the refresh through
        // hideRefreshBar.
        dataScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {

                loadData();
            }
        });

    }

    /**
     * 加载数据
     */
    private void loadData(){

        // The dealerId query parameter is the logged-in user ID read from preferences.
        RequestParams params  = new RequestParams();
        params.addQueryStringParameter("dealerId", SharePrefer.getUserId(context));

        // Auth headers are added only when a token is stored; with an empty token the request goes
        // out without them.
        if(!SharePrefer.getToken(context).isEmpty()) {
            params.addHeader("token", SharePrefer.getToken(context));
            params.addHeader("uid", SharePrefer.getUserId(context));
        }

        BaseApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.store.example:8080/shoppingcart/list",params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                // The response can arrive after the fragment has left its activity; returning
                // early avoids updating views that are no longer shown.
                if (!isAdded()) return;
                // Spinner and refresh bar are stopped before parsing, so they stop even when the
                // body turns out to carry an error state.
                onLoadDataSuccess();

                LogOut.info(TAG,"API接口返回数据:"+responseInfo.result);

                try {
                    JSONObject response = new JSONObject(responseInfo.result);


                    LogOut.info(TAG,"API接口处理状态:"+response.getString("state"));

                    // Only a state equal to "success" shows data; any other state shows the
                    // server's msg and then the failure hint or toast.
                    if(response.getString("state").equals("success")){

                        showData(response.getJSONArray("list"));

                    }else {

                        Toast.makeText(context,response.getString("msg"), Toast.LENGTH_SHORT).show();
                        onLoadDataFailure();
                    }


                } catch (JSONException e) {
                    // A non-JSON body or a missing state, list or msg key lands here and is
                    // handled like a failed load.
                    e.printStackTrace();

                    Toast.makeText(context, context.getString(R.string.service_exp), Toast.LENGTH_SHORT).show();
                    onLoadDataFailure();
                }


            }

            @Override
            public void onFailure(HttpException error, String msg) {

                // Network or HTTP error: the UI is reset first, then reporting is left to the base
                // class apiOnFailure.
                onLoadDataFailure();
                apiOnFailure(TAG,context,error.getExceptionCode(),msg);

            }

            @Override
            public void onStart() {

                // onStart runs before the request is sent, hiding any hint and starting the
                // spinner.
                onLoadDataStart();
            }
        });


    }




    /**
     * Expects an array of supplier groups, each with manufacturerId, name and a list of goods
     * carrying id, goodsId, goodsAttr, goodsName, goodsNum, priceForFront and titlePicUrl.
     */
    private void showData(JSONArray dataListJSONArray){


        // Old rows are removed before clearView unchecks select-all, so the select-all handler
        // this can fire finds no first child and skips its row loop.
        dataListView.removeAllViews();
        clearView();

        try {

            //处理数据
            for (int i = 0; i < dataListJSONArray.length(); i++) {
                JSONObject js = dataListJSONArray.getJSONObject(i);

                // Supplier ID of the group; every row listener in the group captures it as final
                // and passes it to buildOrderList as the order key.
                final int dealerId =  js.optInt("manufacturerId");

                //只显示manufacturerId为0的商品组
                if(dealerId==0) {

                    //供货商信息区
                    View itemRootView = LayoutInflater.from(context).inflate(R.layout.ic_shopping_cart_item, null);

                    //供货商名称文本视图
                    TextView dealerNameTextView = (TextView) itemRootView.findViewById(R.id.dealerNameTextView);
                    dealerNameTextView.setText(js.optString("name"));

                    //供货商下商品列表区
                    LinearLayout goodsItemListView = (LinearLayout) itemRootView.findViewById(R.id.goodsListView);

                    //商品列表JSON集合
                    JSONArray goodsItemArray = js.getJSONArray("list");
                    for (int j = 0; j < goodsItemArray.length(); j++) {

                        //获取商品集合数组中每一项JSON对象
                        JSONObject goodsItemJson = goodsItemArray.getJSONObject(j);

                        // Cart record ID: key of shopCartHashMap, Integer tag of the row view and
                        // the base of the comment tag "<id>_comments".
                        final int shopCartId = goodsItemJson.optInt("id");
                        final int goodsId = goodsItemJson.optInt("goodsId");


                        ShopCartGoodsItem shopCart = new ShopCartGoodsItem();
                        shopCart.setShopCartId(shopCartId);
                        shopCart.setSellerId(dealerId);
                        shopCart.setGoodsId(goodsId);
                        shopCart.setGoodsAttr(goodsItemJson.optString("goodsAttr"));
                        shopCart.setGoodsName(goodsItemJson.optString("goodsName"));
                        shopCart.setBuyValue(goodsItemJson.optInt("goodsNum"));
                        // Unlike the optX calls, getDouble throws when priceForFront is missing or
                        // not numeric, which ends the whole loop through the catch at the bottom.
                        shopCart.setGoodsPrice(goodsItemJson.getDouble("priceForFront"));
                        // For example 3 items at 12.5 give 37.5; the add and subtract buttons
                        // recompute the money the same way.
                        shopCart.setGoodsMoney(shopCart.getBuyValue() * shopCart.getGoodsPrice());  //商品总价格=购买数量*单价格

                        // Keyed by cart ID, so a repeated id in the response replaces the earlier
                        // entry while both rows are still drawn.
                        shopCartHashMap.put(shopCartId, shopCart);

                        //每一个商品项
                        View goodsItemView = LayoutInflater.from(context).inflate(R.layout.ic_shopping_cart_goods_item, null);
                        // Integer tag that deleteGoodsSuccess compares against to find and remove
                        // this row.
                        goodsItemView.setTag(shopCartId);


                        LinearLayout itemView = (LinearLayout) goodsItemView.findViewById(R.id.itemView);
                        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                        // Each row's content view is stretched to the full screen width.
                        layoutParams.width = getScreenWidth();
                        itemView.setLayoutParams(layoutParams);

                        CheckBox checkBox = (CheckBox) goodsItemView.findViewById(R.id.checkbox);
                        // Keeps chooseClearingGoodsMap and orderItemHashMap in step with the box;
                        // it also runs when code calls setChecked with a changed value, as
                        // chooseAllCheckBox and clearView do.
                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {

                                    ShopCartGoodsItem shopCartGoodsItem = shopCartHashMap.get(shopCartId);

                                    //加入到了选择结算商品集合
                                    EditText commentEditText = (EditText) dataListView.findViewWithTag(shopCartId + "_comments");
                                    shopCartGoodsItem.setRemark(commentEditText.getText().toString()); //备注
                                    chooseClearingGoodsMap.put(shopCartId, shopCartGoodsItem);

                                    // Adds the item to its supplier's pending order, or updates
                                    // its line if already there.
                                    buildOrderList(dealerId,shopCartGoodsItem,"add");
                                } else {

                                    //从选择结算商品集合中删除
                                    chooseClearingGoodsMap.remove(shopCartId);

                                    buildOrderList(dealerId,shopCartHashMap.get(shopCartId),"remove");
                                }


                                //计算总金额
                                calculateTotalMoney();

                            }
                        });


                        //商品图片
                        ImageView goodsPhotoImageView = (ImageView) goodsItemView.findViewById(R.id.goodsPhotoImageView);
                        // An empty or missing picture path leaves the layout's default image;
                        // otherwise the path is appended to the image host and loaded through
                        // bitmapUtils.
                        if (goodsItemJson.optString("titlePicUrl").length() > 0) {
                            BaseApplication.getInstance().bitmapUtils.display(goodsPhotoImageView, "http://img.store.example" + goodsItemJson.optString("titlePicUrl"));
                        }

                        //商品名称
                        TextView titleTextView = (TextView) goodsItemView.findViewById(R.id.goodsNameTextView);
                        titleTextView.setText(goodsItemJson.optString("goodsName"));

                        //商品属性
                        TextView goodsAttrTextView = (TextView) goodsItemView.findViewById(R.id.goodsAttrTextView);
                        goodsAttrTextView.setText(goodsItemJson.optString("goodsAttr"));

                        //商品单价
                        TextView goodsPriceTextView = (TextView) goodsItemView.findViewById(R.id.goodsPriceTextView);
                        // Rendered as HTML so only the amount is colored; the number is formatted
                        // by NumberUtility.formatNumber.
                        goodsPriceTextView.setText(Html.fromHtml("单价: <font color='red'>¥ " + NumberUtility.formatNumber(goodsItemJson.optDouble("priceForFront")) + "</font>"));



                        //购买数量
                        final TextView buyValueTextView = (TextView) goodsItemView.findViewById(R.id.curNumTextView);
                        buyValueTextView.setText("" + Math.round(goodsItemJson.optInt("goodsNum")));


                        Button subButton = (Button) goodsItemView.findViewById(R.id.subButton);
                        subButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The entry in shopCartHashMap is changed in place, so
                                // chooseClearingGoodsMap, which holds the same object after a
                                // check or select-all, sees the new quantity too.
                                ShopCartGoodsItem chgShopCart = shopCartHashMap.get(shopCartId);
                                int buyValue = chgShopCart.getBuyValue();

                                // A quantity of 1 cannot go lower: 2 becomes 1, and further taps
                                // only show the toast.
                                if (buyValue == 1) {
                                    //至少购买一件商品
                                    Toast.makeText(context, "至少购买一件商品", Toast.LENGTH_SHORT).show();

                                } else {
                                    buyValue--;

                                    //设置购买数量
                                    buyValueTextView.setText("" + buyValue);

                                    //重新设置商品购买数与总金额
                                    chgShopCart.setBuyValue(buyValue);
                                    // For example going from 3 to 2 at 12.5 gives 25.0.
                                    chgShopCart.setGoodsMoney(buyValue * chgShopCart.getGoodsPrice());


                                    //计算总金额
                                    calculateTotalMoney();


                                    // Unchecked rows have no order line, so only a selected row
                                    // pushes its new count and money into its order through the
                                    // add path.
                                    if (chooseClearingGoodsMap.containsKey(shopCartId)) {
                                        buildOrderList(dealerId, shopCartHashMap.get(shopCartId), "add");
                                    }
                                }


                            }
                        });


                        Button addButton = (Button) goodsItemView.findViewById(R.id.addButton);
                        addButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ShopCartGoodsItem chgShopCart = shopCartHashMap.get(shopCartId);
                                int buyValue = chgShopCart.getBuyValue();

                                // No upper limit is checked here.
                                buyValue++;

                                //设置购买数量
                                buyValueTextView.setText("" + buyValue);

                                //重新设置商品购买数与总金额
                                chgShopCart.setBuyValue(buyValue);
                                chgShopCart.setGoodsMoney(buyValue * chgShopCart.getGoodsPrice());


                                //计算总金额
                                calculateTotalMoney();


                                // As with the subtract button, only a selected row updates its
                                // order line.
                                if (chooseClearingGoodsMap.containsKey(shopCartId)) {
                                    buildOrderList(dealerId, shopCartHashMap.get(shopCartId), "add");
                                }
                            }
                        });


                        final EditText goodsCommentsEditText = (EditText) goodsItemView.findViewById(R.id.goodsCommentsEditText);
                        // This tag is how the checkbox listener, buildOrderList, submitOrder and
                        // writeBackGoodsCommentText find the field.
                        goodsCommentsEditText.setTag(shopCartId + "_comments");


                        goodsCommentsEditText.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                                // Every edit is saved under the field's tag, so the note outlives
                                // reloads that rebuild the rows; deleteGoodsSuccess removes the
                                // entry.
                                goodsCommentsMap.put(shopCartId + "_comments", goodsCommentsEditText.getText().toString());
                            }
                        });


                        //“删除”图标排版控件删除项按钮
                        TextView delIcon = (TextView) goodsItemView.findViewById(R.id.delIcon);
                        // The delete icon is drawn as text in baseFontIconTypeface from the base
                        // class.
                        delIcon.setTypeface(baseFontIconTypeface);

                        LinearLayout delItemButton = (LinearLayout) goodsItemView.findViewById(R.id.delItemButton);
                        delItemButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Deletion happens only after the user confirms in a dialog.
                                showDelGoodsConfirmAlter(shopCartId);
                            }
                        });


                        goodsItemListView.addView(goodsItemView);
                    }

                    // The supplier block is added after all its goods rows are built.
                    dataListView.addView(itemRootView);

                }

            }

            // If no group with manufacturerId 0 was shown, the empty-cart hint appears; the return
            // skips writeBackGoodsCommentText and hideRefreshBar, which onLoadDataSuccess already
            // ran.
            if(dataListView.getChildCount()==0){

                noFoundFragment.useDefaultHintIcon();
                noFoundFragment.setHintText("购物车中还没有商品\n(目前只开放促销商品购买)",0,0);
                noFoundFragment.showNoFoundView();

                return;
            }


        } catch (JSONException e) {
            e.printStackTrace();

            // After a parse error, groups already added stay on screen and the code below still
            // writes notes back.
            hideRefreshBar();
        }


        //重新将备注信息写入到正确的文本输入框内
        writeBackGoodsCommentText();
        // Reached after a full build or a parse error, once stored notes are back in the new
        // fields.
        hideRefreshBar();


    }


    /**
     * 隐藏刷新栏
     */
    private void hideRefreshBar(){
        // onRefreshComplete is called if either the footer or the header loading layout is
        // showing.
        if(dataScrollView.isFooterShown()){
            dataScrollView.onRefreshComplete();
        }

        if(dataScrollView.isHeaderShown()){
            dataScrollView.onRefreshComplete();
        }
    }
    /**
     * 数据加载失败
     */
    private void onLoadDataFailure(){

        hideRefreshBar();

        // The spinner is stopped only when it is running.
        if(pwSpinner.isSpinning())
            pwSpinner.stopSpinning();

        //如果加载失败，但是又有数据，就以Toast提示
        if(dataListView.getChildCount()==0) {
            noFoundFragment.useWranHintIcon();
            noFoundFragment.setHintText(context.getString(R.string.network_error), 0, 0);
            noFoundFragment.showNoFoundView();
        }else{
            Toast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 开始加载数据
     */
    private void onLoadDataStart(){

        //开始转圈
        noFoundFragment.hideNoFoundView();

        pwSpinner.startSpinning();
    }

    /**
     * 加载数据成功
     */
    private void onLoadDataSuccess(){

        hideRefreshBar();

        // A successful response hides any earlier hint; showData shows the empty-cart hint again
        // if nothing is listed.
        noFoundFragment.hideNoFoundView();

        if(pwSpinner.isSpinning())
            pwSpinner.stopSpinning();
    }


    /**
     * 计算选定商品总金额
     */
    private void calculateTotalMoney(){

        LogOut.info(TAG,"计算选定商品总金额");

        // Reset and summed from chooseClearingGoodsMap alone, so unchecked rows never count;
        // picked items with money 37.5 and 10 give 47.5.
        totalMoney = 0;

        for(ShopCartGoodsItem shopCart : chooseClearingGoodsMap.values()){

            LogOut.info(TAG,"商品:"+shopCart.getGoodsName());

            totalMoney += shopCart.getGoodsMoney();

        }

        // An empty selection prints a plain 0 instead of going through formatNumber.
        if(totalMoney==0){
            totalMoneyTextView.setText("¥ 0");
        }else{
            totalMoneyTextView.setText("¥ "+ NumberUtility.formatNumber(totalMoney));
        }

    }



    /**
     * 全选按钮事件控制
     * @param checkBox
     * @param isChecked
     */
    @OnCompoundButtonCheckedChange(R.id.chooseAllCheckBox)
    private void chooseAllCheckBox(CompoundButton checkBox, boolean isChecked) {

        if (isChecked) {


            //复制已加载商品集合到选定商品集合中
            chooseClearingGoodsMap = (HashMap<Integer, ShopCartGoodsItem>) shopCartHashMap.clone();



            // Rows are toggled inside dataListView's first block; when the list is empty this
            // branch is skipped and only the total is recomputed.
            if(dataListView.getChildAt(0)!=null) {
                LinearLayout itemView = (LinearLayout) dataListView.getChildAt(0).findViewById(R.id.goodsListView);
                for (int j = 0; j < itemView.getChildCount(); j++) {

                    CheckBox cb = (CheckBox) itemView.getChildAt(j).findViewById(R.id.checkbox);
                    // For each row that was unchecked, setChecked(true) runs that row's listener,
                    // which also calls buildOrderList with "add".
                    cb.setChecked(true);
                }


                //加入或更新/移除订单列表
                orderItemHashMap.clear();

                Iterator<Integer> it = chooseClearingGoodsMap.keySet().iterator();

                while (it.hasNext()) {


                    ShopCartGoodsItem shopCartGoodsItem;

                    shopCartGoodsItem = chooseClearingGoodsMap.get(it.next());

                    // The seller ID stored on each item in showData serves as the order key.
                    buildOrderList(shopCartGoodsItem.getSellerId(), shopCartGoodsItem, "add");
                }
            }

        } else {

            if(dataListView.getChildAt(0)!=null) {
                LinearLayout itemView = (LinearLayout) dataListView.getChildAt(0).findViewById(R.id.goodsListView);

                for (int j = 0; j < itemView.getChildCount(); j++) {

                    CheckBox cb = (CheckBox) itemView.getChildAt(j).findViewById(R.id.checkbox);
                    // Each row that was checked runs its listener, which removes it from the
                    // selection and from its order.
                    cb.setChecked(false);
                }


                // Both maps are then emptied outright, so nothing stays selected even for rows
                // whose box did not change.
                chooseClearingGoodsMap.clear();


                //将选定的商品集合移除
                orderItemHashMap.clear();

                LogOut.debug(TAG, "orderItemHashMap size:"+ orderItemHashMap.size());
            }
        }

        //计算总金额
        calculateTotalMoney();

    }


    /**
     * 删除商品成功后处理，删除逻辑
     */
    private void deleteGoodsSuccess(int shopCartId) {

        //在选择结算商品集合中移除该商品，并从待提交订单中移除
        ShopCartGoodsItem removedItem = chooseClearingGoodsMap.remove(shopCartId);
        // Only a selected item has an order line to take out; for an unselected one remove returns
        // null.
        if (removedItem != null) {
            buildOrderList(removedItem.getSellerId(), removedItem, "remove");
        }

        // The cart entry goes too, so later button taps or select-all no longer see this ID.
        shopCartHashMap.remove(shopCartId);

        //从列表删除该结算商品条目
        //[循环供货商项]
        for (int i = 0; i < dataListView.getChildCount(); i++) {

            // Each supplier block is searched; the first row whose tag equals the ID is removed
            // and the search moves to the next block.
            LinearLayout goodsItemListView = (LinearLayout) dataListView.getChildAt(i).findViewById(R.id.goodsListView);

            //[循环相应供货商下面的商品列表项]
            //*****************查找结算项目列表中含有此商品************************
            for (int j = 0; j < goodsItemListView.getChildCount(); j++) {
                // The Integer tag is compared by value with the boxed cart ID.
                if (goodsItemListView.getChildAt(j).getTag().equals(shopCartId)) {

                    goodsItemListView.removeView(goodsItemListView.getChildAt(j));

                    break;
                }
            }
        }


        // The saved note is dropped so a later reload does not write it into any field.
        if (goodsCommentsMap.containsKey(shopCartId + "_comments")) {
            goodsCommentsMap.remove(shopCartId + "_comments");
        }


        //计算总金额
        calculateTotalMoney();



    }


    private void showDelGoodsConfirmAlter(final int shopCartId){

        // The dialog uses the activity saved in onAttach.
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context,SweetAlertDialog.WARNING_TYPE);

        sweetAlertDialog.setTitleText("系统消息");
        sweetAlertDialog.setContentText("您确定要删除此商品吗?");
        sweetAlertDialog.setConfirmText("确定");
        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {

                // The dialog closes right after the request is sent; the row is removed only when
                // the server reports success.
                doDeleteGoods(shopCartId);

                sweetAlertDialog.dismiss();
            }
        });

        sweetAlertDialog.setCancelText("取消");
        sweetAlertDialog.showCancelButton(true);

        sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {

                sweetAlertDialog.dismiss();
            }
        });

        sweetAlertDialog.show();

    }

    /**
     * 删除商品
     */
    private void doDeleteGoods(final int id) {

        ShopCartGoodsItem item = shopCartHashMap.get(id);

        RequestParams params = new RequestParams();

        // The single cart ID is sent as the "ids" parameter.
        params.addQueryStringParameter("ids", String.valueOf(id));


        if (!SharePrefer.getToken(context).isEmpty()) {
            params.addHeader("token", SharePrefer.getToken(context));
            params.addHeader("uid", SharePrefer.getUserId(context));
        }


        LogOut.info(TAG, "API 地址:http://api.store.example:8080/shoppingcart 方法:DELETE");

        BaseApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.DELETE, "http://api.store.example:8080/shoppingcart", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                if (pwSpinner.isSpinning())
                    pwSpinner.stopSpinning();

                try {
                    JSONObject response = new JSONObject(responseInfo.result);


                    LogOut.info(TAG, "API接口返回数据:" + response.toString());

                    LogOut.info(TAG, "API接口处理状态:" + response.getString("state"));

                    // Local removal happens only on state "success"; any other state leaves the
                    // row and shows the server's msg.
                    if (response.getString("state").equals("success")) {

                        deleteGoodsSuccess(id);

                    } else {
                        Toast.makeText(context, response.getString("msg"), Toast.LENGTH_SHORT).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();

                    Toast.makeText(context, context.getString(R.string.service_exp), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(HttpException error, String msg) {

                if (pwSpinner.isSpinning())
                    pwSpinner.stopSpinning();


                // Transport failures leave the list and maps untouched.
                apiOnFailure(TAG, context, error.getExceptionCode(), msg);

            }

            @Override
            public void onStart() {

                pwSpinner.startSpinning();
            }
        });


    }



    /**
     * 提交订单按钮事件控制
     *
     * @param v
     */
    @OnClick(R.id.goClearingButton)
    private void goClearingButtonOnClick(View v) {


        //提交订单
        submitOrder();

    }


    /**
     * 提交订单
     */
    private void submitOrder() {

        // An empty order map means no item is checked, so nothing is sent.
        if (orderItemHashMap.size() == 0) {
            Toast.makeText(context, "请勾选一些商品后再提交订单", Toast.LENGTH_SHORT).show();
            return;
        }

        //将留言写入各订单商品项
        Iterator<Integer> it = orderItemHashMap.keySet().iterator();
        // Notes are copied from the fields into every order line just before sending, because a
        // note may change after its row was checked and buildOrderList copies it only when it
        // runs.
        while (it.hasNext()) {
            OrderItem orderItem = orderItemHashMap.get(it.next());
            Iterator<OrderGoodsItem> iterator = orderItem.getGoodsItems().iterator();
            while (iterator.hasNext()) {
                OrderGoodsItem orderGoodsItem = iterator.next();
                EditText goodsCommentsEditText = (EditText) dataListView.findViewWithTag(orderGoodsItem.getShopCartId() + "_comments");
                orderGoodsItem.setComment(goodsCommentsEditText.getText().toString());
            }
        }



        RequestParams params = new RequestParams();
        try {
            JSONObject paramJson = new JSONObject();

            // Payload is buyerId plus orderList, one JSON object per pending order produced by
            // JsonUtility.object2Json.
            paramJson.put("buyerId", SharePrefer.getUserId(context));

            JSONArray orderList = new JSONArray();


            Iterator<Integer> dealerIdIterator = orderItemHashMap.keySet().iterator();
            while (dealerIdIterator.hasNext()) {

                OrderItem orderItem = orderItemHashMap.get(dealerIdIterator.next());

                orderList.put(JsonUtility.object2Json(orderItem));
            }


            paramJson.put("orderList", orderList);


            if (!SharePrefer.getToken(context).isEmpty()) {
                params.addHeader("token", SharePrefer.getToken(context));
                params.addHeader("uid", SharePrefer.getUserId(context));
            }
            // The whole order JSON travels as one query-string parameter named "order", even
            // though the method is POST.
            params.addQueryStringParameter("order", paramJson.toString());

            LogOut.debug(TAG, paramJson.toString());

        } catch (JSONException e) {
            // If building the JSON throws, the request below is still sent with whatever
            // parameters were added before that point.
            e.printStackTrace();
        }


        LogOut.info(TAG, "API 地址:http://api.store.example:8080/save_order 方法:POST");

        // Logs the query parameters through the application's helper before sending.
        BaseApplication.getInstance().outRequestParam(TAG, params.getQueryStringParams());

        BaseApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.store.example:8080/save_order", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                if (pwSpinner.isSpinning())
                    pwSpinner.stopSpinning();

                try {
                    JSONObject response = new JSONObject(responseInfo.result);


                    LogOut.info(TAG, "API接口返回数据:" + response.toString());

                    LogOut.info(TAG, "API接口处理状态:" + response.getString("state"));

                    if (response.getString("state").equals("success")) {


                        // The server's message is shown in a dialog, then clearView drops the
                        // selection and pending orders and loadData fetches the cart as the server
                        // now holds it.
                        showMsgDialog(response.getString("msg"),context);


                        clearView();

                        loadData();

                    } else {

                        // A failure state keeps the selection and pending orders, so the user can
                        // submit again.
                        Toast.makeText(context, response.getString("msg"), Toast.LENGTH_SHORT).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();

                    Toast.makeText(context, context.getString(R.string.service_exp), Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void onFailure(HttpException error, String msg) {

                if (pwSpinner.isSpinning())
                    pwSpinner.stopSpinning();


                apiOnFailure(TAG, context, error.getExceptionCode(), msg);

            }

            @Override
            public void onStart() {

                pwSpinner.startSpinning();
            }
        });

    }


    /**
     * @param dealerId 供货商ID
     * @param shopCartGoodsItem 购物车商品项
     * @param op  add:增加或修改订单 ,remove:移除订单
     */
    private void buildOrderList(int dealerId, ShopCartGoodsItem shopCartGoodsItem, String op) {

        try {

            // Any op other than "add" is handled as a removal.
            if (!op.equals("add")) {


                LogOut.debug(TAG, "取消沟选的购物车记录ID:" + shopCartGoodsItem.getShopCartId());

                // The removal path expects an order for this supplier and a line for this cart ID;
                // any exception is caught by the outer catch.
                OrderItem orderItem = orderItemHashMap.get(dealerId);


                ArrayList<OrderGoodsItem> orderGoodsItems = orderItem.getGoodsItems();


                //移出掉选择的购物车项
                int delItemIndex = 0;
                // Linear search for the line with the same cart ID.
                for (int i = 0; i < orderGoodsItems.size(); i++) {
                    OrderGoodsItem orderGoodsItem = orderGoodsItems.get(i);
                    if (orderGoodsItem.getShopCartId() == shopCartGoodsItem.getShopCartId()) {

                        delItemIndex = i;
                        break;
                    }
                }

                LogOut.debug(TAG, "delItemIndex:" + delItemIndex);

                orderGoodsItems.remove(delItemIndex);

                // Totals are adjusted by subtraction here: taking a line of 2 items worth 25.0
                // from an order of 5 worth 62.5 leaves 3 and 37.5. The item's count and money
                // match its line because every quantity change of a selected item is pushed into
                // the line first.
                orderItem.setTotalNum(orderItem.getTotalNum() - shopCartGoodsItem.getBuyValue());
                orderItem.setMoney(orderItem.getMoney() - shopCartGoodsItem.getGoodsMoney());

                // An order with no lines left is dropped, so submitOrder's size check sees no
                // pending order.
                if (orderGoodsItems.size() == 0) {

                    //从待提交订单项中删除
                    orderItemHashMap.remove(dealerId);


                } else {


                    LogOut.debug(TAG, "(移除了某商品)待提交订单项目JSON:" + JsonUtility.toJson(orderItemHashMap.get(dealerId)));
                }


                return;

            }


            // The note field is looked up once for both add paths below.
            EditText goodsCommentsEditText = (EditText) dataListView.findViewWithTag(shopCartGoodsItem.getShopCartId() + "_comments");

            // Existing order for this supplier: update the matching line or append a new one, then
            // re-sum.
            if (orderItemHashMap.containsKey(dealerId)) {     //如果存在供货商的订单

                OrderItem orderItem = orderItemHashMap.get(dealerId);


                ArrayList<OrderGoodsItem> orderGoodsItems = orderItem.getGoodsItems();


                boolean isAdded = false;
                //从商品项列表内循环查找包含相同的商品项

                for (Iterator<OrderGoodsItem> iterator = orderGoodsItems.iterator(); iterator.hasNext(); ) {

                    OrderGoodsItem orderGoodsItem = iterator.next();
                    // Lines are matched by cart ID, not goods ID, so two cart records of the same
                    // goods stay separate lines.
                    if (orderGoodsItem.getShopCartId() != shopCartGoodsItem.getShopCartId()) {
                        continue;
                    }


                    // An existing line takes the latest count, note and money; its price and
                    // attributes stay as first set.
                    orderGoodsItem.setBuyNum(shopCartGoodsItem.getBuyValue());

                    orderGoodsItem.setComment(goodsCommentsEditText.getText().toString());

                    orderGoodsItem.setMoney(shopCartGoodsItem.getGoodsMoney());

                    isAdded = true;
                    break;
                }





                //如果没有在订单中找到该商品，就添加该商品到订单项的商品项中
                if (!isAdded) {

                    // A new line copies ID, attributes, price, count, money and note from the cart
                    // item.
                    OrderGoodsItem orderGoodsItem = new OrderGoodsItem();
                    orderGoodsItem.setMoney(shopCartGoodsItem.getGoodsMoney());
                    orderGoodsItem.setGoodsAttr(shopCartGoodsItem.getGoodsAttr());

                    orderGoodsItem.setComment(goodsCommentsEditText.getText().toString());

                    orderGoodsItem.setGoodsId(shopCartGoodsItem.getGoodsId());
                    orderGoodsItem.setPrice(shopCartGoodsItem.getGoodsPrice());
                    orderGoodsItem.setBuyNum(shopCartGoodsItem.getBuyValue());
                    orderGoodsItem.setShopCartId(shopCartGoodsItem.getShopCartId());
                    orderGoodsItems.add(orderGoodsItem);

                }



                //重新设置总商品数量与总金额
                int goodsNumTotal = 0;
                // Totals are re-summed over all lines rather than adjusted: lines of 2 at 25.0 and
                // 3 at 37.5 give 5 items and 62.5.
                double orderMoneyTotal = 0;

                for (Iterator<OrderGoodsItem> iterator = orderGoodsItems.iterator(); iterator.hasNext(); ) {

                    OrderGoodsItem orderGoodsItem = iterator.next();

                    goodsNumTotal += orderGoodsItem.getBuyNum();
                    orderMoneyTotal += orderGoodsItem.getMoney();
                }

                orderItem.setMoney(orderMoneyTotal);
                orderItem.setTotalNum(goodsNumTotal);


            } else {   //不存在供货商的订单,就新建一个商品项和商品集合
                // The first pick for a supplier creates its order with one line, its totals equal
                // to that line.
                OrderItem orderItem = new OrderItem();
                orderItem.setMoney(shopCartGoodsItem.getGoodsMoney());
                orderItem.setSellerId(dealerId);
                orderItem.setTotalNum(shopCartGoodsItem.getBuyValue());


                ArrayList<OrderGoodsItem> orderGoodsItems = new ArrayList<OrderGoodsItem>();


                OrderGoodsItem orderGoodsItem = new OrderGoodsItem();
                orderGoodsItem.setMoney(shopCartGoodsItem.getGoodsMoney());
                orderGoodsItem.setGoodsAttr(shopCartGoodsItem.getGoodsAttr());

                orderGoodsItem.setComment(goodsCommentsEditText.getText().toString());

                orderGoodsItem.setGoodsId(shopCartGoodsItem.getGoodsId());
                orderGoodsItem.setPrice(shopCartGoodsItem.getGoodsPrice());
                orderGoodsItem.setBuyNum(shopCartGoodsItem.getBuyValue());
                orderGoodsItem.setShopCartId(shopCartGoodsItem.getShopCartId());
                orderGoodsItems.add(orderGoodsItem);

                orderItem.setGoodsItems(orderGoodsItems);

                orderItemHashMap.put(dealerId, orderItem);
            }


            LogOut.debug(TAG, "(添加了某商品)待提交订单项目JSON:" + JsonUtility.toJson(orderItemHashMap.get(dealerId)));

        } catch (Exception e) {
            // An exception on either path is only printed, leaving the maps as the steps before it
            // left them.
            e.printStackTrace();
        }



    }



    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Saved for every later request, toast, dialog and inflation.
        context = activity;
    }



    @Override
    public void onResume() {
        super.onResume();

        // The cart is fetched again each time the fragment resumes, including when it is first
        // shown.
        loadData();
    }

    /**
     *清除视图
     */
    private void clearView(){

        // Order, selection and cart maps are emptied, but goodsCommentsMap is kept so notes
        // survive the reload.
        orderItemHashMap.clear();
        chooseClearingGoodsMap.clear();
        shopCartHashMap.clear();
        totalMoneyTextView.setText("¥ 0");
        // If the box was checked, this runs chooseAllCheckBox with false, which unchecks rows
        // still in dataListView and recomputes the total.
        chooseAllCheckBox.setChecked(false);
    }


    private void writeBackGoodsCommentText() {
        // Notes whose field is absent from the new list, such as a cart ID no longer returned, are
        // skipped but stay stored.
        Iterator<String> it = goodsCommentsMap.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();

            EditText editText = (EditText) dataListView.findViewWithTag(key);
            if (editText != null) {
                // setText runs the field's TextWatcher, which stores the same text back under the
                // same key.
                editText.setText(goodsCommentsMap.get(key));
            }
        }
    }

}

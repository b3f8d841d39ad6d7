/*
 * Shows the signed-in buyer's shopping cart as a pull-to-refresh list and lets the user tick
 * items, change quantities, add remarks, delete entries and submit the ticked items as orders.
 * loadData fetches the cart, and showData rebuilds the rows and fills shopCartHashMap with one
 * ShopCartGoodsItem per cart id. Checkbox, plus/minus, select-all and delete handlers keep
 * chooseClearingGoodsMap (ticked items) and orderItemHashMap (one OrderItem per seller id) in step
 * through buildOrderList, and calculateTotalMoney re-sums the ticked items after each change. Each
 * remark box carries the tag "<cartId>_comments", and submitOrder reads it again before it
 * serialises orderItemHashMap into the save request.
 */
package com.evdatra.hydra.buyer.activity.goods;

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
import com.evdatra.hydra.buyer.BaseActivity;
import com.evdatra.hydra.buyer.BaseApplication;
import com.evdatra.hydra.buyer.R;
import com.evdatra.hydra.buyer.common.LogOut;
import com.evdatra.hydra.buyer.common.SharePrefer;
import com.evdatra.hydra.buyer.model.OrderGoodsItem;
import com.evdatra.hydra.buyer.model.OrderItem;
import com.evdatra.hydra.buyer.model.ShopCartGoodsItem;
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
 * 我的购物车
 * 
 */
public class ShoppingCartActivity extends BaseActivity {

    public static final String TAG = "ShoppingCartActivity"; 

	@ViewInject(R.id.dataListView)
	private LinearLayout dataListView;
	
	@ViewInject(R.id.dataScrollView)
	private PullToRefreshScrollView dataScrollView;
	
	/**
	 * Assigned in onCreate before loadData runs, because every request reads the user id and token
	 * through it and every toast uses it.
	 */
	private Context context;
	
	@ViewInject(R.id.chooseAllCheckBox)
	private CheckBox chooseAllCheckBox;
	
	@ViewInject(R.id.pwSpinner)
	private ProgressWheel pwSpinner;
	
	private TitleBarFragment titleBarFragment;
	
	//购物车中勾选的商品哈希表
	private HashMap<Integer, ShopCartGoodsItem> chooseClearingGoodsMap=new HashMap<Integer, ShopCartGoodsItem>();
	
	//购物车中的商品哈希表
	private HashMap<Integer, ShopCartGoodsItem> shopCartHashMap=new HashMap<Integer, ShopCartGoodsItem>();
	
	@ViewInject(R.id.totalMoneyTextView)
	private TextView totalMoneyTextView;
	
	/**
	 * Full-page hint view used for the empty cart, for network errors and as a retry button.
	 */
	NoFoundFragment noFoundFragment;
	
	/**
	 * Rebuilt from zero on every calculateTotalMoney call, so it only ever reflects the current
	 * contents of chooseClearingGoodsMap.
	 */
	private double totalMoney=0;
	//结算待提交的结算订单项目
	private HashMap<Integer, OrderItem> orderItemHashMap=new HashMap<Integer, OrderItem>();
	
	//商品编辑评语列表
	private Map<String, String> goodsCommentsMap=new HashMap<String, String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_cart);
		// Fills the @ViewInject fields and binds the @OnClick and @OnCompoundButtonCheckedChange
		// methods; it must run before initView, which dereferences dataScrollView.
		ViewUtils.inject(this);
		context=this;
		// initView must run before loadData so that noFoundFragment exists when the request's
		// onStart callback hides it.
		initView();
		
		loadData();
		handler();
		
	}
	
	
	private void handler() {
		
		
	}
	
	/**
	 * Looks up the two fragments by id and wires both the hint-image tap and the pull-down gesture
	 * to loadData.
	 */
	private void initView() {
		// 初始化固定标题栏
		titleBarFragment=(TitleBarFragment) getSupportFragmentManager().findFragmentById(R.id.titleBarFragment); 
		titleBarFragment.setTitleLabel("我的购物车");
		titleBarFragment.showLeftButton();
		
		//初始化无数据查询隐藏层
		noFoundFragment = (NoFoundFragment) getSupportFragmentManager().findFragmentById(R.id.noFoundFragment); 
		noFoundFragment.setHintImageOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
			}
		});
		
		//初始化下拉刷新
		dataScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// The proxy covers only the start (header) loading layout, matching the PULL_FROM_START
		// mode, so these labels apply to the pull-down header alone.
		ILoadingLayout ilpDown = dataScrollView.getLoadingLayoutProxy(true, false);
		ilpDown.setPullLabel("下拉刷新");
		ilpDown.setRefreshingLabel("正在刷新");
		ilpDown.setReleaseLabel("放开刷新");
		dataScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				loadData();
			}
		});
		
	}

	/**
	 * 加载商品列表
	 */
	private void loadData() {
		// Sends a GET for the cart with dealerId set to the stored user id; the xUtils callbacks
		// drive the spinner, the hint view and the refresh header.
		RequestParams requestParams=new RequestParams();
		requestParams.addQueryStringParameter("dealerId", SharePrefer.getUserId(context));
		// The token and uid headers are attached only when a token is stored; with an empty token
		// the request goes out without them.
		if(!SharePrefer.getToken(context).isEmpty())
		{
			requestParams.addHeader("token", SharePrefer.getToken(context));
			requestParams.addHeader("uid",SharePrefer.getUserId(context));
		}
		BaseApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.market.example:8080/shoppingcart/list",requestParams,
                new RequestCallBack<String>() {
			
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Runs before the body is parsed, so the spinner and the refresh header
						// are dismissed even when the server reports a failure state; the failure
						// branches below then call onLoadDataFailure to show the error.
						onLoadDataSuccess();
						LogOut.info(TAG, "API接口返回数据:" + responseInfo.result);
                        try {
                            JSONObject response = new JSONObject(responseInfo.result);
                            LogOut.info(TAG, "API接口处理状态:" + response.getString("state") );
                            // Only the state "success" passes the "list" array to showData; any
                            // other state shows the server's msg as a toast.
                            if (response.getString("state").equals("success")) {
                                showData(response.getJSONArray("list"));
                            } else {
                                Toast.makeText(context, response.getString("msg"),
                                        Toast.LENGTH_SHORT).show();
                                onLoadDataFailure();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed body or a missing state, msg or list key makes getString
                            // or getJSONArray throw, which lands here with a generic service
                            // error.
                            Toast.makeText(context, getString(R.string.service_exp),
                                    Toast.LENGTH_SHORT).show();
                            onLoadDataFailure();
                        }
						
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						// Covers transport and HTTP errors; the exception code and message are
						// passed to the base activity's apiOnFailure.
						onLoadDataFailure();
						apiOnFailure(TAG, context, error.getExceptionCode(), msg);
					}
					
					@Override
					public void onStart() {
						onLoadDataStart();
					}
				});
		
	}
	
	/**
	 * 显示购物车商品数据
	 */
	private void showData(JSONArray dataListJSONArray) {
		// Old rows are removed before clearView, so when clearView unticks select-all, its handler
		// finds no first row, skips both branches and only resets the total to zero.
		dataListView.removeAllViews();
		// Also empties all three maps, so cart ids from a previous load cannot survive into this
		// one.
		clearView();
		try {
			// Each array element is a seller group holding manufacturerId, name and a nested
			// "list" of cart lines.
			for (int i=0;i<dataListJSONArray.length();i++) {
				JSONObject js=dataListJSONArray.getJSONObject(i);
                // optInt yields 0 when manufacturerId is absent, so a group without that key is
                // treated the same as one whose id is 0.
                final int dealerId = js.optInt("manufacturerId");

                // Only groups whose id is 0 are rendered; other groups add no row and no map
                // entry, so the empty-cart check below counts rendered groups alone.
                if (dealerId == 0) {
                    //解析平台商品
                    /**商家**/
                    View itemRootView= LayoutInflater.from(this).inflate(R.layout.ic_shopping_cart_item,null);
                    TextView dealerNameTextView = (TextView)itemRootView.findViewById(R.id.dealerNameTextView);
                    dealerNameTextView.setText(js.optString("name"));

                    LinearLayout goodsItemListView = (LinearLayout)itemRootView.findViewById(R.id.goodsListView);

                    // getJSONArray throws if a group has no "list", which ends the whole loop in
                    // the catch below while keeping the rows already added.
                    JSONArray goodsItemArray=js.getJSONArray("list");
                    for (int j=0; j<goodsItemArray.length(); j++) {
                        JSONObject goodsItemJson=goodsItemArray.getJSONObject(j);
                        // The cart id is the key shared by shopCartHashMap,
                        // chooseClearingGoodsMap, the row tag and the remark tag; a repeated id
                        // overwrites the earlier map entry.
                        final int shopCartId = goodsItemJson.optInt("id");
                        int goodsId = goodsItemJson.optInt("goodsId");

                        ShopCartGoodsItem shopCart = new ShopCartGoodsItem();
                        shopCart.setShopCartId(shopCartId);
                        shopCart.setSellerId(dealerId);
                        shopCart.setGoodsId(goodsId);
                        shopCart.setGoodsAttr(goodsItemJson.optString("goodsAttr"));
                        shopCart.setGoodsName(goodsItemJson.optString("goodsName"));
                        shopCart.setBuyValue(goodsItemJson.optInt("goodsNum"));
                        // getDouble throws when priceForFront is missing, unlike the optDouble
                        // used for the price label further down.
                        shopCart.setGoodsPrice(goodsItemJson.getDouble("priceForFront"));
                        // Line money is quantity times unit price, for example 3 × 12.5 = 37.5.
                        shopCart.setGoodsMoney(shopCart.getBuyValue() * (shopCart.getGoodsPrice()));

                        shopCartHashMap.put(shopCartId, shopCart);

                        View goodsItemView= LayoutInflater.from(this).inflate(R.layout.ic_shopping_cart_goods_item,null);
                        // The tag is an autoboxed Integer; deleteGoodsSuccess relies on this when
                        // it compares tags with equals.
                        goodsItemView.setTag(shopCartId);

                        LinearLayout itemView = (LinearLayout)goodsItemView.findViewById(R.id.itemView);
                        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                        // Each row is stretched to the full screen width reported by the base
                        // activity.
                        layoutParams.width = getScreenWidth();
                        itemView.setLayoutParams(layoutParams);

                        //选取按钮
                        CheckBox checkBox = (CheckBox)goodsItemView.findViewById(R.id.checkbox);
                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    // The item object comes from shopCartHashMap and is stored as
                                    // the same object in chooseClearingGoodsMap, so later quantity
                                    // changes made through either map are visible in both.
                                    ShopCartGoodsItem shopCartGoodsItem = shopCartHashMap.get(shopCartId);
                                    // findViewWithTag matches the string tag by equals, so
                                    // "12_comments" finds the remark box of cart id 12; its
                                    // current text is copied as the item's remark when it is
                                    // ticked.
                                    EditText commentEditText = (EditText)dataListView.findViewWithTag(shopCartId + "_comments");
                                    shopCartGoodsItem.setRemark(commentEditText.getText().toString());
                                    chooseClearingGoodsMap.put(shopCartId, shopCartGoodsItem);
                                    // dealerId is captured from the enclosing group, and only
                                    // groups with id 0 reach this code, so every ticked row here
                                    // lands in the OrderItem keyed by 0.
                                    buildOrderList(dealerId, shopCartGoodsItem, "add");
                                } else {
                                    chooseClearingGoodsMap.remove(shopCartId);
                                    buildOrderList(dealerId, shopCartHashMap.get(shopCartId), "remove");
                                }

                                // The total is recomputed after both ticking and unticking.
                                calculateTotalMoney();
                            }
                        });

                        ImageView goodsPhotoImageView = (ImageView) goodsItemView.findViewById(R.id.goodsPhotoImageView);
                        // An image is requested only when the path is non-empty; the path is
                        // appended to the image host.
                        if (goodsItemJson.optString("titlePicUrl").length()>0) {
                            BaseApplication.getInstance().bitmapUtils.display(goodsPhotoImageView, "http://img.market.example"+goodsItemJson.optString("titlePicUrl"));
                        }

                        TextView titleTextView = (TextView)goodsItemView.findViewById(R.id.goodsNameTextView);
                        titleTextView.setText(goodsItemJson.optString("goodsName"));

                        TextView goodsAttrTextView = (TextView)goodsItemView.findViewById(R.id.goodsAttrTextView);
                        goodsAttrTextView.setText(goodsItemJson.optString("goodsAttr"));

                        TextView goodsPriceTextView = (TextView)goodsItemView.findViewById(R.id.goodsPriceTextView);
                        // The unit price is rendered through Html.fromHtml so that the amount
                        // appears in red.
                        goodsPriceTextView.setText(Html.fromHtml("单价: <font color='red'>¥ "+ NumberUtility.formatNumber(goodsItemJson.optDouble("priceForFront")) + "</font>"));

                        final TextView buyValueTextView = (TextView)goodsItemView.findViewById(R.id.curNumTextView);
                        buyValueTextView.setText("" + Math.round(goodsItemJson.optInt("goodsNum")));

                        Button subButton=(Button)goodsItemView.findViewById(R.id.subButton);
                        subButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ShopCartGoodsItem chgShopCart = shopCartHashMap.get(shopCartId);
                                int buyValue = chgShopCart.getBuyValue();
                                // The quantity floor is 1: at 1 only a toast is shown and nothing
                                // changes; at 3 the count drops to 2 and the money to 2 × price.
                                if (buyValue == 1) {
                                    Toast.makeText(context, "至少购买一件商品", Toast.LENGTH_SHORT)
                                            .show();
                                } else {
                                    --buyValue;
                                    buyValueTextView.setText(""+buyValue);

                                    chgShopCart.setBuyValue(buyValue);
                                    chgShopCart.setGoodsMoney(buyValue * chgShopCart.getGoodsPrice());

                                    // The total can be recomputed before the order update because
                                    // chooseClearingGoodsMap holds the same item object whose
                                    // money was just set.
                                    calculateTotalMoney();
                                    // Only ticked items rewrite their order line; "add" on an
                                    // existing line overwrites its count, money and remark and
                                    // then re-sums the seller totals. Quantity changes stay local,
                                    // and this handler sends no request.
                                    if (chooseClearingGoodsMap.containsKey(shopCartId)) {
                                        buildOrderList(dealerId, shopCartHashMap.get(shopCartId), "add");
                                    }
                                }

                            }
                        });

                        Button addButton=(Button)goodsItemView.findViewById(R.id.addButton);
                        // No upper limit is enforced; each tap adds one and recomputes money and
                        // the total exactly as the minus button does.
                        addButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ShopCartGoodsItem chgShopCart = shopCartHashMap.get(shopCartId);
                                int buyValue = chgShopCart.getBuyValue();

                                ++buyValue;
                                buyValueTextView.setText("" + buyValue);

                                chgShopCart.setBuyValue(buyValue);
                                chgShopCart.setGoodsMoney(buyValue * chgShopCart.getGoodsPrice());

                                calculateTotalMoney();
                                if (chooseClearingGoodsMap.containsKey(shopCartId)) {
                                    buildOrderList(dealerId, shopCartHashMap.get(shopCartId), "add");
                                }
                            }
                        });

                        final EditText goodsCommentsEditText = (EditText)goodsItemView.findViewById(R.id.goodsCommentsEditText);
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
                                // Every edit mirrors the full remark text into goodsCommentsMap
                                // under the same tag key, which is the map
                                // writeBackGoodsCommentText restores from.
                                goodsCommentsMap.put(shopCartId+"_comments", goodsCommentsEditText.getText().toString());
                            }
                        });

                        TextView delIcon=(TextView)goodsItemView.findViewById(R.id.delIcon);
                        // The delete label is a glyph that only renders correctly with the base
                        // activity's icon typeface.
                        delIcon.setTypeface(baseFontIconTypeface);

                        LinearLayout delItemButton =(LinearLayout)goodsItemView.findViewById(R.id.delItemButton);
                        delItemButton.setOnClickListener(new View.OnClickListener() {
                            @Override public void onClick(View v) {
                                // Deletion always goes through the confirmation dialog; nothing is
                                // removed on the tap itself.
                                showDelGoodsConfirmAlter(shopCartId);
                            }
                        });

                        goodsItemListView.addView(goodsItemView);
                    }
                    dataListView.addView(itemRootView);
                }

			}
			
			// The refresh header was already dismissed by onLoadDataSuccess, so returning early
			// here only skips a repeated hideRefreshBar.
			if(dataListView.getChildCount()==0){
				noFoundFragment.useDefaultHintIcon();
				noFoundFragment.setHintText("购物车中还没有商品\n(目前只开放促销商品购买)", 0, 0);
				noFoundFragment.showNoFoundView();
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Rows rendered before the failing element stay on screen, and their map entries
			// remain usable.
			hideRefreshBar();
		}
		hideRefreshBar();
	}
	
	private void hideRefreshBar(){
		// onRefreshComplete is called when either the header or the footer indicator is showing.
		if(dataScrollView.isFooterShown())
		{
			dataScrollView.onRefreshComplete();
		}
		if(dataScrollView.isHeaderShown())
		{
			dataScrollView.onRefreshComplete();
		}
	}
	
	private void onLoadDataFailure(){
		if(pwSpinner.isSpinning()){
			pwSpinner.stopSpinning();
		}
		hideRefreshBar();
		// With nothing on screen the error replaces the list as a full-page hint; with rows
		// present it is only a toast, so the old rows stay visible.
		if(dataListView.getChildCount()==0){
			noFoundFragment.useWranHintIcon();
			noFoundFragment.setHintText(getString(R.string.network_error), 0, 0);
			noFoundFragment.showNoFoundView();
		}else{
			Toast.makeText(context, getString(R.string.network_error),
					Toast.LENGTH_SHORT).show();	
		}
	}
	
	private void onLoadDataStart(){
		// The centre spinner appears only on an empty list; during a pull-down with rows present
		// the refresh header serves as the indicator instead.
		if(dataListView.getChildCount()==0){
			pwSpinner.startSpinning();
			noFoundFragment.hideNoFoundView();
		}
	}
	
	private void onLoadDataSuccess(){
		noFoundFragment.hideNoFoundView();
		if(pwSpinner.isSpinning()){
			pwSpinner.stopSpinning();
		}
		hideRefreshBar();
	}

    /**
     * 计算选定商品总金额
     */
    private void calculateTotalMoney() {
        // Sums goodsMoney over the ticked items only; for example, ticked lines of 37.5 and 10
        // give "¥ " plus the formatted 47.5.
        LogOut.info(TAG, "计算选定商品总金额");
        totalMoney=0;
        Iterator<ShopCartGoodsItem> iterator = chooseClearingGoodsMap.values().iterator();

        while (iterator.hasNext()) {
            ShopCartGoodsItem shopCart = iterator.next();
            LogOut.info(TAG, "商品:" + shopCart.getGoodsName());
            totalMoney += (shopCart.getGoodsMoney());
        }

        String tm;
        // A zero total is written as a plain "0" instead of going through formatNumber.
        if(totalMoney==0){
            tm="0";
        }else{
            tm=NumberUtility.formatNumber(totalMoney);
        }
        totalMoneyTextView.setText("¥ " + tm);

    }
	
	/**
	 * Bound to the select-all box by ViewUtils.inject; it only looks at the first rendered group,
	 * and does nothing but recompute the total when no group is shown.
	 */
	@OnCompoundButtonCheckedChange(R.id.chooseAllCheckBox)
	private void chooseAllCheckBox(CompoundButton checkBox, boolean isChecked){

        if (isChecked) {
            if (dataListView.getChildAt(0)!=null) {
                // HashMap.clone is shallow, so the ticked map shares its item objects with the
                // cart map.
                chooseClearingGoodsMap = (HashMap<Integer, ShopCartGoodsItem>) shopCartHashMap.clone();

                LinearLayout itemView =(LinearLayout)dataListView.getChildAt(0).findViewById(R.id.goodsListView);

                for (int j=0; j<itemView.getChildCount(); j++) {
                    CheckBox cb = (CheckBox)itemView.getChildAt(j).findViewById(R.id.checkbox);
                    // Each setChecked(true) on an unticked row fires that row's listener, which
                    // also adds to the order; a row that is already ticked fires nothing.
                    cb.setChecked(true);
                }
                // Clearing here discards the order lines built by those row listeners, and the
                // loop below rebuilds them once from the cloned map, so no line is counted twice.
                orderItemHashMap.clear();

                Iterator<Integer> keyIterator = chooseClearingGoodsMap.keySet().iterator();
                while (keyIterator.hasNext()) {
                    ShopCartGoodsItem shopCartGoodsItem = chooseClearingGoodsMap.get(keyIterator.next());
                    buildOrderList(shopCartGoodsItem.getSellerId(), shopCartGoodsItem, "add");
                }
            }
        } else {
            if (dataListView.getChildAt(0)!=null) {
                LinearLayout itemView =(LinearLayout)dataListView.getChildAt(0).findViewById(R.id.goodsListView);
                for (int j=0; j<itemView.getChildCount(); j++) {
                    CheckBox cb = (CheckBox)itemView.getChildAt(j).findViewById(R.id.checkbox);
                    // Each setChecked(false) fires the row listener's remove path; both maps are
                    // then cleared anyway, so any leftovers from those calls are dropped.
                    cb.setChecked(false);
                }
                chooseClearingGoodsMap.clear();
                orderItemHashMap.clear();
                LogOut.debug(TAG, "orderItemHashMap size:" + orderItemHashMap.size());
            }
        }
        calculateTotalMoney();

    }
	
	/**
	 * 显示删除商品确认框
	 */
	private void showDelGoodsConfirmAlter(final int id){
		// A warning dialog whose confirm button starts the delete request and closes at once,
		// without waiting for the server; cancel only closes it.
		final SweetAlertDialog sweetAlertDialog=new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
		
		sweetAlertDialog.setTitleText("系统消息");
		sweetAlertDialog.setContentText("您确定要删除此商品吗?"); 
		sweetAlertDialog.setConfirmText("确定");
		sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
			
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				doDeleteGoods(id);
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
	 * 执行删除商品
	 */
	private void doDeleteGoods(final int id) {
		final ShopCartGoodsItem item=shopCartHashMap.get(id);
		
		RequestParams requestParams = new RequestParams();
		// A single cart id is sent as the "ids" query parameter of the DELETE request.
		requestParams.addQueryStringParameter("ids", String.valueOf(id));
		
		if(!SharePrefer.getToken(context).isEmpty())
        {
            requestParams.addHeader("token", SharePrefer.getToken(context));
            requestParams.addHeader("uid",SharePrefer.getUserId(context));
        }
		
		LogOut.info(TAG, "API 地址:http://api.market.example:8080/shoppingcart 方法:DELETE");
		BaseApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.DELETE, "http://api.market.example:8080/shoppingcart",requestParams,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The spinner started in onStart is stopped on both success and failure.
                        if (pwSpinner.isSpinning())
                        {
                            pwSpinner.stopSpinning();
                        }
                        try {
                            JSONObject response = new JSONObject(responseInfo.result);
                            LogOut.info(TAG, "API接口返回数据:" + response.toString());

                            LogOut.info(TAG, "API接口处理状态:" + response.getString("state") );
                            if (response.getString("state").equals("success")) {
                                // Local state changes only when the server reports success;
                                // otherwise the row and every map entry stay as they were.
                                deleteGoodsSuccess(id);
                            } else {
                                Toast.makeText(context, response.getString("msg"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, getString(R.string.service_exp),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (pwSpinner.isSpinning())
                        {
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
	
	private void deleteGoodsSuccess(int id) {
		// Map.remove returns null when the item was not ticked, so only ticked items are taken
		// back out of the pending order.
		ShopCartGoodsItem chosenItem = chooseClearingGoodsMap.remove(id);
		if (chosenItem != null) {
			// 已勾选的商品同时从待提交订单中移除
			buildOrderList(chosenItem.getSellerId(), chosenItem, "remove");
		}
		// Removed from the cart map after the order update, because buildOrderList uses the item's
		// count and money to adjust the seller totals.
		shopCartHashMap.remove(id);

        // Every group is scanned for the row whose Integer tag equals the id, and the inner loop
        // stops after the first match in each group.
        for (int i=0; i<dataListView.getChildCount(); i++) {
            LinearLayout goodsItemListView = (LinearLayout)dataListView.getChildAt(i).findViewById(R.id.goodsListView);
            for(int j=0; j<goodsItemListView.getChildCount(); j++) {
                if (goodsItemListView.getChildAt(j).getTag().equals(id)) {
                    goodsItemListView.removeView(goodsItemListView.getChildAt(j));
                    break;
                }
            }
        }

        // The stored remark for this cart id is dropped along with the row.
        if (goodsCommentsMap.containsKey(id+"_comments")) {
            goodsCommentsMap.remove(id+"_comments");
        }

		calculateTotalMoney();
	}
	
	/**
	 * 提交结算
	 */
	@OnClick(R.id.goClearingButton)
	private void goClearingButtonOnClick(View v){
		submitOrder();
	}
	
	/**
	 * 提交订单
	 */
	private void submitOrder(){
		
		// No request is sent while no order entry exists, that is, while no item is ticked.
		if(orderItemHashMap.size()==0){
			Toast.makeText(context, "请勾选一些商品后再提交订单", Toast.LENGTH_SHORT).show();
		}else{
			//构建提交订单信息
			Iterator<Integer> iterator=orderItemHashMap.keySet().iterator();
			// Remark edits made after ticking reach only goodsCommentsMap and the EditText, so
			// every order line's comment is refreshed from its remark box before serialising.
			while (iterator.hasNext()) {
				OrderItem orderItem=orderItemHashMap.get(iterator.next());
				Iterator<OrderGoodsItem> goodsItemIterator=orderItem.getGoodsItems().iterator();
				while (goodsItemIterator.hasNext()) {
					OrderGoodsItem orderGoodsItem=goodsItemIterator.next();
					EditText goodsCommentsEditText=(EditText)dataListView.findViewWithTag(orderGoodsItem.getShopCartId()+"_comments");
					orderGoodsItem.setComment(goodsCommentsEditText.getText().toString());
				}
			}
			
			RequestParams requestParams = new RequestParams();
			try {
				
				// The payload holds buyerId and orderList, with one serialised OrderItem per
				// seller key in orderItemHashMap.
				JSONObject paramJson = new JSONObject();
				paramJson.put("buyerId", SharePrefer.getUserId(context));
				
				JSONArray orderList =new JSONArray();
				Iterator<Integer> sellerIdIterator=orderItemHashMap.keySet().iterator();
				while (sellerIdIterator.hasNext()) {
					OrderItem orderItem=orderItemHashMap.get(sellerIdIterator.next());
					orderList.put(JsonUtility.object2Json(orderItem));
				}
				
				paramJson.put("orderList", orderList);
				if (!SharePrefer.getToken(context).isEmpty()) {
	            	requestParams.addHeader("token", SharePrefer.getToken(context));
	                requestParams.addHeader("uid", SharePrefer.getUserId(context));
	            }
				// The whole order JSON is sent as the single query-string parameter "order" of the
				// POST.
				requestParams.addQueryStringParameter("order", paramJson.toString());
				LogOut.debug(TAG, paramJson.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			LogOut.info(TAG, "API 地址:http://api.market.example:8080/save_order 方法:POST");
			// The query parameters are logged through the application helper before sending.
			BaseApplication.getInstance().outRequestParam(TAG, requestParams.getQueryStringParams());
			
			BaseApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.market.example:8080/save_order",requestParams,
				new RequestCallBack<String>() {
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (pwSpinner.isSpinning())
						{
							pwSpinner.stopSpinning();
						}
						try {
							JSONObject response = new JSONObject(responseInfo.result);
							LogOut.info(TAG, "API接口返回数据:" + response.toString());

							LogOut.info(TAG, "API接口处理状态:" + response.getString("state") );
							if (response.getString("state").equals("success")) {
								
								showMsgDialog(response.getString("msg"), context);
								
								// Clearing the three maps before loadData drops the submitted
								// selection, and the reload rebuilds the rows and the cart map
								// from the server's list.
								clearView();
								loadData();
							} else {
								Toast.makeText(context, response.getString("msg"),
								                Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(
									context,
						            getString(R.string.service_exp),
						            Toast.LENGTH_SHORT).show();
						}
						
						
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						if (pwSpinner.isSpinning())
						{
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
			
	}
	
	/**
	 * 结算项目
	 */
	private void buildOrderList (final int sellerId, final ShopCartGoodsItem shopCartGoodsItem ,String op) {
        // "add" inserts or updates the item's line in its seller's OrderItem; any other op removes
        // the line and subtracts its count and money from the seller totals.
        try {
            if (!op.equals("add")) {
                LogOut.debug(TAG,"取消沟选的购物车记录ID:" + shopCartGoodsItem.getShopCartId());

                OrderItem orderItem = orderItemHashMap.get(sellerId);

                ArrayList<OrderGoodsItem> orderGoodsItems = orderItem.getGoodsItems();

                // The search starts at index 0, and the first line whose cart id matches sets the
                // index that is removed.
                int delItemIndex = 0;
                for (int i=0; i<orderGoodsItems.size(); i++) {
                    OrderGoodsItem orderGoodsItem = orderGoodsItems.get(i);
                    if (orderGoodsItem.getShopCartId() == shopCartGoodsItem.getShopCartId()) {
                        delItemIndex = i;
                        break;
                    }
                }
                LogOut.debug(TAG, "delItemIndex:" + delItemIndex);

                orderGoodsItems.remove(delItemIndex);
                //回写订单参数
                orderItem.setTotalNum(orderItem.getTotalNum() - shopCartGoodsItem.getBuyValue());
                orderItem.setMoney(orderItem.getMoney() - shopCartGoodsItem.getGoodsMoney());

                //判断订单商品都是空，则移除该订单
                if(orderGoodsItems.size()==0){
                    orderItemHashMap.remove(sellerId);
                }else{
                    LogOut.debug(TAG, "(移除了某商品)待提交订单项目JSON:"+JsonUtility.toJson(orderItemHashMap.get(sellerId)));
                }

            } else {
                // The remark is read straight from the row's EditText, so whatever is typed at
                // tick time goes into the order line.
                EditText goodsCommentsEditText=(EditText)dataListView.findViewWithTag(shopCartGoodsItem.getShopCartId()+"_comments");

                // An existing seller entry either gets its matching line updated or a new line
                // appended; the totals are then recomputed from all lines instead of adjusted.
                if (orderItemHashMap.containsKey(sellerId)) {
                    OrderItem orderItem = orderItemHashMap.get(sellerId);
                    ArrayList<OrderGoodsItem> orderGoodsItems = orderItem.getGoodsItems();
                    boolean isAdded = false;
                    Iterator<OrderGoodsItem> orderGoodsItemIterator = orderGoodsItems.iterator();

                    while (orderGoodsItemIterator.hasNext()) {
                        OrderGoodsItem orderGoodsItem = orderGoodsItemIterator.next();
                        if (orderGoodsItem.getShopCartId() == shopCartGoodsItem.getShopCartId()) {
                            orderGoodsItem.setBuyNum(shopCartGoodsItem.getBuyValue());
                            orderGoodsItem.setComment(goodsCommentsEditText.getText().toString());
                            orderGoodsItem.setMoney(shopCartGoodsItem.getGoodsMoney());
                            isAdded = true;
                            break;
                        }
                    }

                    if (!isAdded) {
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
                    //回写订单参数
                    Iterator<OrderGoodsItem> iterator = orderGoodsItems.iterator();
                    int goodsNumTotal = 0;
                    double orderMoneyTotal = 0;
                    while (iterator.hasNext()) {
                        OrderGoodsItem orderGoodsItem = iterator.next();
                        goodsNumTotal += orderGoodsItem.getBuyNum();
                        orderMoneyTotal += orderGoodsItem.getMoney();
                    }
                    orderItem.setMoney(orderMoneyTotal);
                    orderItem.setTotalNum(goodsNumTotal);

                } else {

                    //初始新订单
                    OrderItem orderItem = new OrderItem();
                    //回写订单参数
                    orderItem.setMoney(shopCartGoodsItem.getGoodsMoney());
                    // A new seller entry starts with one line, so its count and money equal that
                    // item's values.
                    orderItem.setSellerId(sellerId);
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

                    orderItemHashMap.put(sellerId, orderItem);
                }

                LogOut.debug(TAG, "(添加了某商品)待提交订单项目JSON:"+JsonUtility.toJson(orderItemHashMap.get(sellerId)));
            }
        } catch(Exception e){
            // Any exception in either branch is printed and swallowed, leaving the maps in
            // whatever state they had reached.
            e.printStackTrace();
        }

	}
	
	/**
	 * Resets the selection, the order and the cart map and shows "¥ 0"; goodsCommentsMap is left
	 * intact. Unticking select-all fires its handler when the box was ticked.
	 */
	private void clearView(){
		orderItemHashMap.clear();
		chooseClearingGoodsMap.clear();
		shopCartHashMap.clear();
		
		totalMoneyTextView.setText("¥ 0");
		chooseAllCheckBox.setChecked(false);
	}
	
	/**
	 * Copies each stored remark back into the EditText carrying the same tag, skipping keys whose
	 * row is not currently in the list.
	 */
	private void writeBackGoodsCommentText(){
		Iterator<String> tagIterator=goodsCommentsMap.keySet().iterator();
		while (tagIterator.hasNext()) {
			String key=tagIterator.next();
			EditText editText=(EditText)dataListView.findViewWithTag(key);
			if(editText!=null)
				editText.setText(goodsCommentsMap.get(key));
		}
	}
	
	
}

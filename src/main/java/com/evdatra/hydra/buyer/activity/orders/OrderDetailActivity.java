/*
 * Shows one order's details from the server and lets the buyer pay, confirm receipt, call the
 * seller or chat with them. onCreate reads the order id from the intent extras, sets up the views,
 * then loadData sends a GET request. Its callbacks go through onLoadDataStart, onLoadDataSuccess
 * and onLoadDataFailure, and on a "success" state into showData, which rebuilds the goods list and
 * decides which action buttons appear. Before PayActivity opens, the pay button asks the server
 * through checkOrderPayStatus whether the order is still unpaid; the confirm button opens a dialog
 * that leads to confirmDelivery, which updates the delivery views in place. Pull-to-refresh, the
 * retry image and the static payFinishHandler all lead back to loadData.
 */
package com.evdatra.hydra.buyer.activity.orders;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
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
import com.evdatra.hydra.buyer.BaseActivity;
import com.evdatra.hydra.buyer.BaseApplication;
import com.evdatra.hydra.buyer.R;
import com.evdatra.hydra.buyer.activity.chat.ConversationActivity;
import com.evdatra.hydra.buyer.activity.pay.PayActivity;
import com.evdatra.hydra.buyer.common.LogOut;
import com.evdatra.hydra.buyer.common.SharePrefer;
import com.evdatra.hydra.buyer.pub.NoFoundFragment;
import com.evdatra.hydra.buyer.pub.TitleBarFragment;
import com.evdatra.hydra.buyer.utils.DateUtility;
import com.todddavies.components.progressbar.ProgressWheel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity{

	public static final String TAG = "OrderDetailActivity";

	private Context context;

	@ViewInject(R.id.callButton)
	private TextView callButton;

	@ViewInject(R.id.chatButton)
	private TextView chatButton;

	@ViewInject(R.id.pwSpinner)
	private ProgressWheel pwSpinner;

	@ViewInject(R.id.dataScrollView)
	private PullToRefreshScrollView dataScrollView;

	@ViewInject(R.id.dataView)
	private LinearLayout dataView;

	@ViewInject(R.id.orderNoTextView)
	private TextView orderNoTextView;

	@ViewInject(R.id.orderStatusTextView)
	private TextView orderStatusTextView;

	@ViewInject(R.id.goodsItemListView)
	private LinearLayout goodsItemListView;

	@ViewInject(R.id.sellerNameTextView)
	private TextView sellerNameTextView;

	@ViewInject(R.id.sellerPhoneTextView)
	private TextView sellerPhoneTextView;

	@ViewInject(R.id.sellerContactTextView)
	private TextView sellerContactTextView;

	@ViewInject(R.id.payStatusTextView)
	private TextView payStatusTextView;

	@ViewInject(R.id.payTypeTextView)
	private TextView payTypeTextView;

	@ViewInject(R.id.payDateTextView)
	private TextView payDateTextView;

	@ViewInject(R.id.realPayMoneyTextView)
	private TextView realPayMoneyTextView;

	@ViewInject(R.id.deliveryStatusTextView)
	private TextView deliveryStatusTextView;

	@ViewInject(R.id.deliveryDateTextView)
	private TextView deliveryDateTextView;

	@ViewInject(R.id.orderMoneyTextView)
	private TextView orderMoneyTextView;

	@ViewInject(R.id.dueMoneyTextView)
	private TextView dueMoneyTextView;

	@ViewInject(R.id.payButton)
	private Button payButton;

	@ViewInject(R.id.confirmDeliveryButton)
	private Button confirmDeliveryButton; //确认收货

	/**
	 * Taken from the "id" intent extra; loadData uses it in the request path and query, and
	 * checkOrderPayStatus passes it to PayActivity as "order_id".
	 */
	private int orderId;
	
	/**
	 * Public and static, so code outside this instance can post to it; every message, whatever its
	 * content, triggers loadData. It is reassigned on each onCreate, so it points at the most
	 * recently created instance.
	 */
	public static Handler payFinishHandler;

    private TitleBarFragment titleBarFragment; 
    
    NoFoundFragment noFoundFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_order_detail);

		ViewUtils.inject(this);

		context = this;

		//初始化参数
		Bundle bundle = getIntent().getExtras();

		// If the extra is missing, finish() only schedules the close; the calls below still run
		// with orderId left at 0.
		if(bundle.containsKey("id")){
			orderId = bundle.getInt("id");
		}else{
			this.finish();
		}

		//初始化视图显示
		initView();
		
		//加载数据
		loadData();
		
		//事件处理器
		handler();

	}
	
	private void handler(){
		
		// The no-argument Handler constructor binds to the looper of the creating thread, here the
		// main thread, so loadData and its view updates run on the UI thread.
		payFinishHandler = new Handler(){
			public void handleMessage(Message message){
				loadData();
			}
		};
		
	}
	
	
	/**
	 * 初始化视图显示
	 */
	private void initView() {
		
		titleBarFragment = (TitleBarFragment)getSupportFragmentManager().findFragmentById(R.id.titleBarFragment);
        titleBarFragment.setTitleLabel("订单详情");
        titleBarFragment.showLeftButton();
        
        noFoundFragment = (NoFoundFragment)getSupportFragmentManager().findFragmentById(R.id.noFoundFragment);
		// Tapping the hint image on the error view retries the same request as a pull-down.
		noFoundFragment.setHintImageOnClick(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadData();
			}
		});
        
		// Only pull-down refresh is enabled, and the proxy below targets just the start (header)
		// loading layout, so only those labels change.
		dataScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		ILoadingLayout ilpDown = dataScrollView.getLoadingLayoutProxy(true,false);  
		ilpDown.setPullLabel("下拉刷新");
		ilpDown.setRefreshingLabel("正在刷新");
		ilpDown.setReleaseLabel("放开刷新");  

		dataScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() { 
			@Override 
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) { 
				loadData();
			} 
		}); 

		//字体图标设置
		chatButton.setTypeface(appFontIconTypeface);
		callButton.setTypeface(appFontIconTypeface);

	}

	/**
	 * 加载订单详情数据
	 */
	private void loadData(){

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", String.valueOf(orderId));
		
		// The auth headers are added only when a token is stored, so a visitor without a token
		// still sends the request without them. The other requests in this class add the headers
		// unconditionally.
		if(!SharePrefer.getToken(context).isEmpty()){
			params.addHeader("token", SharePrefer.getToken(context));
			params.addHeader("uid", SharePrefer.getUserId(context));
		}
		
		BaseApplication.getInstance().outRequestParam(TAG, params.getQueryStringParams());
		
		// The order id goes both into the path and into the "id" query parameter.
		BaseApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.shop.example:8080/shop/admin/order/" + orderId , params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				// Called before parsing, so the spinner and refresh bar stop even if the body
				// turns out to be malformed or reports an error. onLoadDataFailure then only
				// chooses how to show the error.
				onLoadDataSuccess();

				LogOut.info(TAG, "API接口返回数据:" + responseInfo.result);
				try {

					JSONObject root = new JSONObject(responseInfo.result);
					LogOut.info(TAG, "API接口处理状态:" + root.getString("state"));
					
					if(root.getString("state").equals("success")){
						
						// A response with "state" "success" must carry both "list" (goods rows)
						// and "obj" (order fields); if either is missing, the JSONException branch
						// below treats it as a service error.
						showData(root.getJSONArray("list"),root.getJSONObject("obj"));
						
					}else{
						Toast.makeText(context, root.getString("msg"), Toast.LENGTH_SHORT).show();
						onLoadDataFailure();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, getString(R.string.service_exp), Toast.LENGTH_SHORT).show();
					onLoadDataFailure();
				}

			}

			@Override
			public void onFailure(HttpException e, String s) {
				onLoadDataFailure();
				apiOnFailure(TAG, context, e.getExceptionCode(), s);
			}

			@Override
			public void onStart() {
				onLoadDataStart();
			}

		});

	}
	/**
	 * 显示数据
	 * 
	 * @param dataListJSONArray	订单商品列表JSON数组
	 * @param dataObject	订单详情JSON数据对象
	 */
	private void showData(JSONArray dataListJSONArray,JSONObject dataObject){

		try {
			
			// This local orderId comes from the response and shadows the field. The
			// confirm-receipt dialog gets this value, while checkOrderPayStatus still uses the
			// field from the intent.
			final int orderId = dataObject.optInt("id");
			final int orderStatus = dataObject.optInt("orderStatus");
			// Unlike the opt* reads, getString throws when "orderNo" is absent. Control then jumps
			// to the catch at the end, nothing below is applied, and no message is shown.
			final String orderNo = dataObject.getString("orderNo");
			final double payMoney = dataObject.optDouble("realPayMoney");
			final int sellerUserId = dataObject.optInt("sellerId");
			
			orderNoTextView.setText("订单号:" + dataObject.optString("orderNo"));
			orderStatusTextView.setText(Html.fromHtml(dataObject.optString("orderStatusLabel")));

			// Cleared first so that a refresh replaces the goods rows instead of appending a
			// second copy.
			goodsItemListView.removeAllViews();
			for (int i = 0; i < dataListJSONArray.length(); i++) {

				JSONObject jsonObj = dataListJSONArray.getJSONObject(i);

				// With a null parent, the layout parameters declared on the item's root are not
				// applied when it is added to the list.
				View itemRootView = LayoutInflater.from(this).inflate(R.layout.ic_order_goods_item, null);


				ImageView goodsImageView = (ImageView) itemRootView.findViewById(R.id.goodsPhotoImageView);
				BaseApplication.getInstance().bitmapUtils.display(goodsImageView, "http://img.shop.example" + jsonObj.optString("goodsTitlePicUrl"));

				TextView goodsNoTextView = (TextView) itemRootView.findViewById(R.id.goodsNoTextView);
				goodsNoTextView.setText("商品编码:" + jsonObj.optString("goodsNo"));

				TextView goodsNameTextView = (TextView) itemRootView.findViewById(R.id.goodsNameTextView);
				goodsNameTextView.setText(jsonObj.optString("goodsName"));

				TextView goodsMoneyTextView = (TextView) itemRootView.findViewById(R.id.goodsMoneyTextView);
				goodsMoneyTextView.setText("¥ " + jsonObj.optString("money"));

				TextView goodsAttrTextView = (TextView) itemRootView.findViewById(R.id.goodsAttrTextView);
				// Each row is freshly inflated, so hiding an empty attribute line never needs to
				// be undone on a later load.
				if(jsonObj.optString("goodsAttr").length() == 0){
					goodsAttrTextView.setVisibility(View.GONE);
				}else{
					goodsAttrTextView.setText(jsonObj.optString("goodsAttr"));
				}
				
				
				TextView goodsPriceTextView = (TextView) itemRootView.findViewById(R.id.goodsPriceTextView);
				goodsPriceTextView.setText("单价: ¥ " + jsonObj.optString("price"));

				TextView buyValueTextView = (TextView) itemRootView.findViewById(R.id.buyValueTextView);
				buyValueTextView.setText("X " + jsonObj.optString("goodsTotal"));

				TextView goodsCommentsTextView = (TextView) itemRootView.findViewById(R.id.goodsCommentsTextView);
				goodsCommentsTextView.setText("备注: " + jsonObj.optString("comment"));

				goodsItemListView.addView(itemRootView);

			}

			final String temp = dataObject.optString("sellerName");
			final String sellerPhone = dataObject.optString("sellerPhone");
			
			// A seller value such as "StoreA<br/>ContactB" shows "StoreA" as the name and
			// "ContactB" as the contact line, with the phone from "sellerPhone". Without the
			// separator, fixed platform-promotion placeholders are shown instead.
			if(temp.contains("<br/>")){
				
				String[] contact = temp.split("<br/>");
				
	            sellerNameTextView.setText(contact[0]);
	            sellerPhoneTextView.setText(dataObject.optString("sellerPhone"));
	            sellerContactTextView.setText(contact[1]);
	            
			}else{
				sellerNameTextView.setText("平台促销");
	            sellerPhoneTextView.setText("--");
	            sellerContactTextView.setText("联系人:--");
			}

	        // The call button always uses "sellerPhone", even when the placeholder branch above
	        // showed "--".
	        callButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					callPhone(sellerPhone, context);
				}
			});
            
            chatButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Bundle bundle = new Bundle();
					// A positive seller id opens a direct conversation with that user. Zero or a
					// negative id falls back to the platform chat room id stored in preferences,
					// with a fixed display name and an empty avatar.
					if(sellerUserId > 0){
						bundle.putString("user_id", String.valueOf(sellerUserId));
					}else{
						bundle.putString("chat_room_id", SharePrefer.getPlatformChatRoomId(context));
						bundle.putString("chat_user_head","");
						bundle.putString("chat_user_name", "示例商城平台");
					}
					jumpActivity(context, ConversationActivity.class, bundle);
				}
			});

			payStatusTextView.setText(Html.fromHtml(dataObject.optString("payStatusLabel")));
			payTypeTextView.setText(Html.fromHtml(dataObject.optString("payTypeLabel")));
			payDateTextView.setText(dataObject.optString("payDateFormat"));
			
			final int payStatus = dataObject.optInt("payStatus");
			
			
			// An unpaid order (payStatus 0) that is not in orderStatus -1 gets a pay button.
			// Otherwise the paid amount is shown, so for unpaid orders realPayMoneyTextView keeps
			// its previous text.
			if(payStatus == 0 && orderStatus != -1){
				
				// Listeners set here replace those from an earlier load, so captured values such
				// as orderNo and payMoney always match the latest response.
				payButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The third argument marks the order as a promotion only when the seller
						// id is exactly 0.
						checkOrderPayStatus(orderNo,payMoney,(sellerUserId == 0));
					}
				});

				payButton.setVisibility(View.VISIBLE);
				
			}else{
				realPayMoneyTextView.setText("¥ " + dataObject.optString("realPayMoney"));
				payButton.setVisibility(View.GONE);
			}

			final int recipientsStatus = dataObject.optInt("recipientsStatus");
			
			deliveryStatusTextView.setText(Html.fromHtml(dataObject.optString("recipientsStatusLabel")));
			
			// For example, payStatus 1, recipientsStatus 0 and orderStatus 2 show the button,
			// while orderStatus -1 hides it whatever the other two values are.
			if(payStatus == 1 && recipientsStatus == 0 && orderStatus != -1){ //已付款/未确认收货时 显示 确认收货按钮
				
				confirmDeliveryButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showConfirmDeliveryAlter(orderId);
					}
				});

				confirmDeliveryButton.setVisibility(View.VISIBLE);
				
			}else{
				confirmDeliveryButton.setVisibility(View.GONE);
			}
			deliveryDateTextView.setText(dataObject.optString("recipientsDateFormat"));

			orderMoneyTextView.setText("总额: ¥ " + dataObject.optString("money"));
			dueMoneyTextView.setText("应付: ¥ " + dataObject.optString("realPayMoney"));

			// isShown also checks the ancestors. After the first successful load this is true, and
			// onLoadDataFailure then uses a toast instead of the full error view.
			if (!dataView.isShown()) {
				dataView.setVisibility(View.VISIBLE);
			}

			

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 数据加载失败
	 */
	private void onLoadDataFailure() {
		hideRefreshBar();

		if (pwSpinner.isSpinning()) {
			pwSpinner.stopSpinning();
		}

		// If nothing has been shown yet, the error replaces the page through the no-found
		// fragment. If data is already on screen, it stays and only a toast appears.
		if (!dataView.isShown()) {
			noFoundFragment.useWranHintIcon();
			noFoundFragment.setHintText(getString(R.string.network_error), 0, 0);
			noFoundFragment.showNoFoundView();
		} else {
			Toast.makeText(context, getString(R.string.network_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 数据加载开始
	 */
	private void onLoadDataStart() {
		// Runs from the request's onStart, so the error view from an earlier failure is hidden
		// while a retry is in flight.
		pwSpinner.startSpinning();
		noFoundFragment.hideNoFoundView();
	}

	/**
	 * 数据加载成功
	 */
	private void onLoadDataSuccess() {
		hideRefreshBar();
		noFoundFragment.hideNoFoundView();
		if (pwSpinner.isSpinning()) {
			pwSpinner.stopSpinning();
		}
		

	}
	
	/**
	 * 确认收货提示框
	 * 
	 */
	private void showConfirmDeliveryAlter(final int orderId) {
		
		SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
		sweetAlertDialog.setTitleText("系统消息");
		sweetAlertDialog.setContentText("您确定已经收到厂商发送的货物了吗?\n注意:该操作不可撤销!");
		sweetAlertDialog.setConfirmText("确定");

		sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog) {
				// The request is sent before the dialog is dismissed; the result only shows up
				// later in the delivery views or as a toast.
				confirmDelivery(orderId);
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
	 * 确认订单收货
	 */
	private void confirmDelivery(final int orderId){

			RequestParams params = new RequestParams();
			// "did" carries the current user id and "oid" the order id from the response.
			params.addQueryStringParameter("did", String.valueOf(SharePrefer.getUserId(context)));
			params.addQueryStringParameter("oid", String.valueOf(orderId));
			params.addHeader("token", SharePrefer.getToken(context));
			params.addHeader("uid", SharePrefer.getUserId(context));

			BaseApplication.getInstance().outRequestParam(TAG, params.getQueryStringParams());
			
			BaseApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.shop.example:8080/shop/admin/confirm_recipients", params,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {

							LogOut.info(TAG, "API接口返回数据:" + responseInfo.result);

							try {
								JSONObject root = new JSONObject(responseInfo.result);
								LogOut.info(TAG, "API接口处理状态:" + root.getString("state"));

								if(root.getString("state").equals("success")){

									// On success the views are updated locally rather than
									// reloaded. The confirm date is the device's current time in
									// the given pattern, not a server value.
									confirmDeliveryButton.setVisibility(View.GONE);
									deliveryStatusTextView.setTextColor(getResources().getColor(R.color.green));
									deliveryStatusTextView.setText("已确认收货");
									deliveryDateTextView.setText(DateUtility.getToday("yyyy-MM-dd HH:mm:ss"));

								}else{
									Toast.makeText(context, root.getString("msg"), Toast.LENGTH_SHORT).show();
								}

							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(context, getString(R.string.service_exp), Toast.LENGTH_SHORT).show();
							}

						}

						@Override
						public void onFailure(HttpException e, String s) {
							apiOnFailure(TAG, context, e.getExceptionCode(), s);
						}
					});

	}
	
	/**
	 * 检测订单支付状态
	 */
	private void checkOrderPayStatus(final String orderNo, final double payMoney, final boolean isPromotion) {

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("orderNo", orderNo);
		params.addHeader("token", SharePrefer.getToken(context));
		params.addHeader("uid", SharePrefer.getUserId(context));

		BaseApplication.getInstance().outRequestParam(TAG, params.getQueryStringParams());
		
		// The status is checked again just before payment, because the screen may be out of date,
		// for example after payment in another place.
		BaseApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.shop.example:8080/shop/admin/chk_order_statue", params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						LogOut.info(TAG, "API接口返回数据:" + responseInfo.result);

						try {
							JSONObject root = new JSONObject(responseInfo.result);
							LogOut.info(TAG, "API接口处理状态:" + root.getString("state"));

							if(root.getString("state").equals("success")){
								
								// The order is already paid, so no payment screen opens; posting
								// to payFinishHandler reloads the page so the buttons and labels
								// match the server.
								if(root.optInt("payStatus") == 1){
									
									Toast.makeText(context, "您已支付过此订单了,无需重复支付!", Toast.LENGTH_SHORT).show();
									payFinishHandler.sendEmptyMessage(0);
									
								}else{
									Bundle bundle = new Bundle();
									// orderId here is the field set from the intent extras, since
									// this method has no local of that name.
									bundle.putInt("order_id", orderId);
									bundle.putString("order_no", orderNo);
									bundle.putDouble("pay_money", payMoney);
									bundle.putString("pay_desc", "示例商城平台订单款项");
									bundle.putBoolean("is_promotion", isPromotion);

									Intent intent = new Intent(context , PayActivity.class);
									intent.putExtras(bundle);
									startActivity(intent);	
								}
								
							}else{
								Toast.makeText(context, root.getString("msg"), Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(context, getString(R.string.service_exp), Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onFailure(HttpException e, String s) {
						apiOnFailure(TAG, context, e.getExceptionCode(), s);
					}
				});

	}
	
	/**
	 * 隐藏刷新提示条
	 */
	private void hideRefreshBar(){
		// onRefreshComplete is called if either loading layout is showing, so a request started by
		// a pull ends its indicator on success or failure. With only pull-from-start enabled, the
		// header check is the one that normally matters.
		if (dataScrollView.isFooterShown()) {
			dataScrollView.onRefreshComplete();
		}
		if (dataScrollView.isHeaderShown()) {
			dataScrollView.onRefreshComplete();
		}
	}
	
}

/*
 * Shows the signed-in user's messages as a paged, pull-to-refresh column of inflated rows,
 * fetching each page with a GET and either replacing or appending rows depending on the page
 * number. The pageNo field is the shared cursor: pull-down resets it to 1, pull-up advances it,
 * and showData or onLoadDataFailure step it back when a later page comes back empty or fails. The
 * request callbacks drive the spinner, the no-data fragment and the refresh bars through
 * onLoadDataStart, onLoadDataSuccess and onLoadDataFailure. Each row can open a goods, store or
 * notice screen by its jump type, or be deleted after a confirmation dialog and a DELETE request.
 */
package com.evdatra.hydra.buyer.activity.msg;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.evdatra.hydra.buyer.activity.goods.GoodsDetailActivity;
import com.evdatra.hydra.buyer.activity.store.StoreActivity;
import com.evdatra.hydra.buyer.common.LogOut;
import com.evdatra.hydra.buyer.common.SharePrefer;
import com.evdatra.hydra.buyer.pub.NoFoundFragment;
import com.evdatra.hydra.buyer.pub.TitleBarFragment;
import com.todddavies.components.progressbar.ProgressWheel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity
{
	public static final String TAG = "MessageActivity";
	private Context context;
	NoFoundFragment noFoundFragment;
	@ViewInject(R.id.dataScrollView)
	private PullToRefreshScrollView dataScrollView;
	@ViewInject(R.id.dataListView)
	private LinearLayout dataListView;
	@ViewInject(R.id.pwSpinner)
	private ProgressWheel pwSpinner;
	private TitleBarFragment titleBarFragment;
	/**
	 * Page cursor sent as the pageNo query value; at 1 showData replaces the list, above 1 it
	 * appends. Example: two pull-ups give 3, and if page 3 comes back empty showData lowers it to
	 * 2, so the next pull-up asks for page 3 again.
	 */
	private int pageNo = 1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_msg);
		// Fills the @ViewInject fields; initView and every load callback dereference them, so this
		// has to run before both.
		ViewUtils.inject(this);
		context = this;
		initView();
		// Loads page 1 right away; initView must come first because the request's start callback
		// uses noFoundFragment.
		loadData();
		handler();
	}

	private void handler()
	{
	}
	
	private void initView()
	{
		titleBarFragment = (TitleBarFragment)getSupportFragmentManager().findFragmentById(R.id.titleBarFragment);
		titleBarFragment.setTitleLabel("我的消息"); 
		titleBarFragment.showLeftButton();
		
		noFoundFragment = (NoFoundFragment)getSupportFragmentManager().findFragmentById(R.id.noFoundFragment);
		// The hint is shown only while pageNo is 1 (empty first page or failed first load), so
		// tapping it retries page 1.
		noFoundFragment.setHintImageOnClick(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				loadData();
			}
		});

		// BOTH enables the header (pull-down, reload page 1) and the footer (pull-up, next page);
		// the two proxies below label each end separately.
		dataScrollView.setMode(PullToRefreshBase.Mode.BOTH);
		ILoadingLayout ilpDown = dataScrollView.getLoadingLayoutProxy(true, false);
		ilpDown.setPullLabel("下拉刷新");
		ilpDown.setRefreshingLabel("正在刷新");
		ilpDown.setReleaseLabel("放开刷新");
		ILoadingLayout ilpUp = dataScrollView.getLoadingLayoutProxy(false, true);
		ilpUp.setPullLabel("上提加载更多");
		ilpUp.setRefreshingLabel("正在加载");
		ilpUp.setReleaseLabel("放开加载更多");
		dataScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>()
		{
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView)
			{
				// Restarting at 1 makes showData clear the old rows once the new first page
				// arrives.
				pageNo = 1;
				loadData();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView)
			{
				// Advanced before the request; a failed or empty result undoes this step.
				pageNo++;
				loadData();
			}
		});
	}
	
	private void loadData()
	{
		RequestParams requestParams = new RequestParams();
		
		requestParams.addQueryStringParameter("receiveUserId", SharePrefer.getUserId(context));
		requestParams.addQueryStringParameter("pageNo", String.valueOf(pageNo));
		// Auth headers are attached only when a token is stored, so a signed-out user still sends
		// the request, just without them.
		if (!SharePrefer.getToken(context).isEmpty())
		{
			requestParams.addHeader("token", SharePrefer.getToken(context));
			requestParams.addHeader("uid", SharePrefer.getUserId(context));
		}
		
		BaseApplication.getInstance().outRequestParam(TAG,requestParams.getQueryStringParams());
		
		BaseApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.shop.example:8080/shop/admin/message_page_list", requestParams,new RequestCallBack<String>()
		{
			@Override
			public void onStart()
			{
				onLoadDataStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				// Runs before parsing so the spinner and refresh bars stop even when the body
				// turns out to be malformed.
				onLoadDataSuccess();
				
				LogOut.info(TAG, "API接口返回数据:" + responseInfo.result);
				try
				{
					JSONObject response = new JSONObject(responseInfo.result);
					
					LogOut.info(TAG, "API接口处理状态:" + response.getString("state"));
					// Only the literal state "success" counts; any other state shows the server's
					// msg and takes the failure path, which also rolls pageNo back if it is above
					// 1.
					if (response.getString("state").equals("success"))
					{
						showData(response.getJSONArray("list"));
					}
					else
					{
						Toast.makeText(context, response.getString("msg"), Toast.LENGTH_SHORT).show();
						onLoadDataFailure();
					}
				}
				catch (JSONException e)
				{
					// A body that is not JSON, or lacks state or list, lands here and is handled
					// like a network failure.
					e.printStackTrace();
					Toast.makeText(context, getString(R.string.service_exp), Toast.LENGTH_SHORT).show();
					onLoadDataFailure();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg)
			{
				// Runs before apiOnFailure so pageNo is rolled back and the empty view updated
				// whatever that shared handler does.
				onLoadDataFailure();
				apiOnFailure(TAG,context,error.getExceptionCode(),msg);
			}
		});
	}
	
	/**
	 * Renders one page of rows. Fields are read with opt methods, so a missing id or jumpType
	 * becomes 0 and a missing string becomes empty, instead of throwing.
	 */
	private void showData(JSONArray dataListJSONArray)
	{
		if (pageNo == 1)
		{
			if (dataListJSONArray.length() == 0)
			{
				dataListView.removeAllViews();
				noFoundFragment.useDefaultHintIcon();
				noFoundFragment.setHintText("您当前还没有消息",0,0);
				noFoundFragment.showNoFoundView();
				return;
			}
			// Old rows are removed only once non-empty page 1 data has arrived, so a failed
			// refresh keeps the previous list visible.
			dataListView.removeAllViews();
		}
		else if (dataListJSONArray.length() == 0)
		{
			// An empty later page means the end was reached; stepping back keeps the cursor on the
			// last page that had rows.
			pageNo--;
		}
		
		try
		{
			for (int i = 0; i < dataListJSONArray.length(); i++)
			{
				JSONObject jsonObj = dataListJSONArray.getJSONObject(i);
				// msgId, jumpType and jumpKey are final because the click listeners created in
				// this loop capture them.
				final int msgId = jsonObj.optInt("id");  
				String msgTitle = jsonObj.optString("messageTitle");
				String msgDate = jsonObj.optString("sendDateFormat");
				String msgContent = jsonObj.optString("messageContent");
				final int jumpType = jsonObj.optInt("jumpType");
				final String jumpKey = jsonObj.optString("jumpKey");
				
				final View itemRootView = LayoutInflater.from(this).inflate(R.layout.ic_msg_item, null);
				LinearLayout itemView = (LinearLayout)itemRootView.findViewById(R.id.itemView);

				// Stretches each row's inner itemView to the full screen width through its layout
				// params.
				ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
				layoutParams.width = getScreenWidth();
				itemView.setLayoutParams(layoutParams);
				
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						msgJump(jumpType,jumpKey);
					}
				});
				
				TextView msgContentTextView = (TextView)itemRootView.findViewById(R.id.msgContentTextView);
				msgContentTextView.setText("    "+msgContent);
				TextView msgDateTextView = (TextView)itemRootView.findViewById(R.id.msgDateTextView);
				msgDateTextView.setText(msgDate);
				
				TextView delIcon = (TextView)itemRootView.findViewById(R.id.delIcon);
				delIcon.setTypeface(baseFontIconTypeface);
				
				LinearLayout delItemButton = (LinearLayout)itemRootView.findViewById(R.id.delItemButton);
				delItemButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Passes this row's root view so a confirmed delete removes exactly this
						// row from dataListView.
						showDelMessageAlter(msgId, itemRootView);
					}
				});
				
				dataListView.addView(itemRootView);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			hideRefreshBar();
		}
		
		// Stops whichever refresh indicator is still showing once the rows are added.
		hideRefreshBar();
	}
	
	private void hideRefreshBar()
	{
		// onRefreshComplete is issued only while the footer or header is shown, so a plain load
		// with no pull in progress leaves the bar alone.
		if (dataScrollView.isFooterShown())
		{
			dataScrollView.onRefreshComplete();
		}
		if (dataScrollView.isHeaderShown())
		{
			dataScrollView.onRefreshComplete();
		}
	}
	
	private void onLoadDataFailure() 
	{
		// On page 1 with nothing listed, the full-screen warning replaces the list; otherwise the
		// current rows stay and only a toast appears. For pages above 1 pageNo is stepped back so
		// the same page is retried on the next pull-up, e.g. a failed page 4 leaves it at 3.
		if (pwSpinner.isSpinning())
		{
			pwSpinner.stopSpinning();
		}
		hideRefreshBar();
		
		if (pageNo == 1 && dataListView.getChildCount() == 0)
		{
			noFoundFragment.useWranHintIcon();
			noFoundFragment.setHintText( getString(R.string.network_error) ,0,0);
			noFoundFragment.showNoFoundView();
		}
		else
		{
			Toast.makeText(context,getString(R.string.network_error) , Toast.LENGTH_SHORT).show();
		}
		if (pageNo > 1)
		{
			pageNo--;
		}
	}

	private void onLoadDataStart()
	{
		noFoundFragment.hideNoFoundView();
		
		// The spinner shows only for a load into an empty list; with rows present the
		// pull-to-refresh bar is the only feedback.
		if (dataListView.getChildCount() == 0)
		{
			pwSpinner.startSpinning();
		}
	}

	private void onLoadDataSuccess() 
	{
		hideRefreshBar();
		noFoundFragment.hideNoFoundView();
		if (pwSpinner.isSpinning())
		{
			pwSpinner.stopSpinning();
		}
	}
	
	private void showDelMessageAlter(final int id,final View view)
	{
		SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
		sweetAlertDialog.setTitleText("系统消息");
		sweetAlertDialog.setContentText("您确定要删除该消息?");
		sweetAlertDialog.setConfirmText("确定");
		// Confirm runs delMessage and then dismisses; cancel only dismisses, so the row stays.
		sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
		{
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog)
			{
				delMessage(id,view);
				sweetAlertDialog.dismiss();
			}
		});
		
		sweetAlertDialog.setCancelText("取消");
		sweetAlertDialog.showCancelButton(true);
		sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener()
		{
			@Override
			public void onClick(SweetAlertDialog sweetAlertDialog)
			{
				sweetAlertDialog.dismiss();
			}
		});
		sweetAlertDialog.show();
	}

	private void delMessage(final int msgId,final View view)
	{
		RequestParams requestParams = new RequestParams();
		
		requestParams.addQueryStringParameter("mid", String.valueOf(msgId));
		requestParams.addQueryStringParameter("ruid", String.valueOf(SharePrefer.getUserId(context)));
		
		// Unlike loadData, the token and uid headers are sent even when no token is stored.
		requestParams.addHeader("token", SharePrefer.getToken(context));
		requestParams.addHeader("uid", SharePrefer.getUserId(context));
		
		BaseApplication.getInstance().outRequestParam(TAG,requestParams.getQueryStringParams());
		
		BaseApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.DELETE, "http://api.shop.example:8080/shop/admin/message", requestParams,new RequestCallBack<String>()
		{
			@Override
			public void onStart()
			{
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				LogOut.info(TAG, "API接口返回数据:" + responseInfo.result);
				try
				{
					JSONObject response = new JSONObject(responseInfo.result);
					
					LogOut.info(TAG, "API接口处理状态:" + response.getString("state"));
					// The row is removed only on state "success"; pageNo and the other rows stay
					// as they are, and failures leave the row in place.
					if (response.getString("state").equals("success"))
					{
						dataListView.removeView(view);
					}
					else
					{
						Toast.makeText(context, response.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					Toast.makeText(context, getString(R.string.service_exp), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg)
			{
				apiOnFailure(TAG,context,error.getExceptionCode(),msg);
			}
		});
	}
	
	private void msgJump(int jumpType, String jumpKey) 
	{
		// jumpType picks the screen: 1 goods detail, 2 store, 3 notice detail, each given jumpKey
		// parsed as an int under "id". 0, the value a missing field gets, and any other type do
		// nothing.
		if(jumpType > 0)
		{
			Bundle bundle = new Bundle();
			
			switch (jumpType) 
			{
			case 1:
				bundle.putInt("id",Integer.parseInt(jumpKey));
				jumpActivity(context, GoodsDetailActivity.class,bundle);
				break;
			case 2:
				bundle.putInt("id",Integer.parseInt(jumpKey));
				jumpActivity(context, StoreActivity.class,bundle);
				break;		
			case 3:
				bundle.putInt("id",Integer.parseInt(jumpKey));
				jumpActivity(context, NoticeDetailActivity.class,bundle);
				break;
			}
		}
		
	}
}

/*
 * Shows one message: the title and date come from the launching intent's extras, while the body is
 * fetched by id with a GET and written into msgContentTextView. initView reads the extras and
 * starts loadData only when an id is present; without it the activity is finished. Here success is
 * the numeric state 0 and the body is the obj field, unlike the list screen's string state.
 */
package com.evdatra.hydra.buyer.activity.msg;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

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
import com.evdatra.hydra.buyer.common.LogOut;
import com.evdatra.hydra.buyer.common.SharePrefer;
import com.evdatra.hydra.buyer.pub.TitleBarFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetailActivity extends BaseActivity
{
	public static final String TAG = "MessageDetailActivity";
	/**
	 * Extra keys for the launching intent; the MSG_ID value is read with getString and appended to
	 * the request path, so it must be put as a String.
	 */
	public static final String MSG_ID = "msgId";
	public static final String MSG_TITLE = "msgTitle";
	public static final String MSG_DATE = "msgDate";
	public static final String MSG_CONTENT = "msgContent";
	private Context context;
	@ViewInject(R.id.msgTitleTextView)
	private TextView msgTitleTextView;
	@ViewInject(R.id.msgDateTextView)
	private TextView msgDateTextView;
	@ViewInject(R.id.msgContentTextView)
	private TextView msgContentTextView;
	private TitleBarFragment titleBarFragment;
	String msgId;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_msg_detail);
		ViewUtils.inject(this);
		context = this;
		initView();
		handler();
		
	}
	
	private void handler()
	{
		
	}

	private void initView()
	{
		titleBarFragment = (TitleBarFragment)getSupportFragmentManager().findFragmentById(R.id.titleBarFragment);
		titleBarFragment.setTitleLabel( "消息详情");
		titleBarFragment.showLeftButton();

		Bundle bundle = getIntent().getExtras();
		
		if (bundle.containsKey(MSG_ID))
		{
			msgId = bundle.getString(MSG_ID);
			loadData();
		}
		else
		{
			finish();
		}
		
		// Title and date are optional; when absent these views keep the text from the layout.
		if (bundle.containsKey(MSG_TITLE))
		{
			msgTitleTextView.setText(bundle.getString(MSG_TITLE));
		}
		
		if (bundle.containsKey(MSG_DATE))
		{
			msgDateTextView.setText(bundle.getString(MSG_DATE));
		}
		
		
	}

	private void loadData()
	{
		RequestParams requestParams = new RequestParams();
		
		// Only the token header is sent, and only when one is stored; no uid header is added here.
		if (!SharePrefer.getToken(context).isEmpty())
		{
			requestParams.addHeader("token", SharePrefer.getToken(context));
		}
		
		BaseApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.shop.example:8080/customer/content/"+msgId, requestParams,new RequestCallBack<String>()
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
					LogOut.info(TAG, "API接口处理状态:" + response.getInt("state"));
					// Any state other than 0 shows the server's msg, and the content view keeps
					// what it had.
					if (response.getInt("state") == 0)
					{
						msgContentTextView.setText(response.getString("obj"));
					}
					else
					{
						Toast.makeText(context, response.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				}
				catch (JSONException e)
				{
					// A non-JSON body or a missing state or obj ends here with a service error
					// toast and no retry.
					e.printStackTrace();
					Toast.makeText(context, getString(R.string.service_exp), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg)
			{
				// Transport failures go to BaseActivity's shared apiOnFailure handler with this
				// screen's TAG.
				apiOnFailure(TAG,context,error.getExceptionCode(),msg);
			}
		});
	}
}

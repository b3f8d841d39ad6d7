/*
 * Receives WeChat SDK callbacks. On creation and on each new intent, the intent is handed to the
 * SDK, which calls back onReq or onResp. A successful login authorization is rebroadcast inside
 * this app with its code, and a successful share is only logged. The activity finishes only on a
 * successful response.
 */
package com.evdatra.hydra.buyer.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evdatra.hydra.buyer.R;
import com.evdatra.hydra.buyer.common.LogOut;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 处理用户对应用的处理
 *
 *
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	private static final String TAG = "WXEntryActivity";
	private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entry);

    	api = WXAPIFactory.createWXAPI(this, Constants.APP_ID, false);
		api.registerApp(Constants.APP_ID);		 
        api.handleIntent(getIntent(), this);
    }


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);	    	
		// setIntent keeps getIntent returning the latest callback intent, not the one that first
		// created the activity.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq baseReq) {
		Log.d(TAG, "微信回调");
	}

	@Override
	public void onResp(BaseResp baseResp) {		
		Log.d(TAG, "微信回调, errCode = " + baseResp.errCode+",msg:"+baseResp.errStr);
		// Any error code other than ERR_OK falls through to default, so no broadcast is sent and
		// the activity stays open.
		switch (baseResp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {				
				String code = ((SendAuth.Resp) baseResp).code;
				Log.v(TAG, "微信code received");
				
				Intent intent = new Intent();
				intent.setAction("com.evdatra.hydra.buyer.weixin.Login_RESULT");
				// setPackage limits delivery to receivers inside this app's own package.
				intent.setPackage(getPackageName());
				intent.putExtra("status", baseResp.errCode);
				intent.putExtra("code", code);
				intent.putExtra("msg", baseResp.errStr);
				sendBroadcast(intent);								
			}else if(baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX){
				LogOut.info(TAG, "微信分享回调:分享成功");

				
			}
			
			// Runs for every successful response, including types that are neither auth nor share.
			finish();
			break;

		default:
			break;
		}
	}
}

// Stand-in for the WeChat SDK: makes the IWXAPI. A callback intent carries the response in the
// plain extras named below; registerApp keeps the last registered app id.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public final class WXAPIFactory {
    /** int: the response's command type (ConstantsAPI); an intent without it is not a callback */
    public static final String EXTRA_COMMAND_TYPE = "wx_command_type";
    /** int: BaseResp.errCode, ERR_OK when absent */
    public static final String EXTRA_ERR_CODE = "wx_err_code";
    /** String: BaseResp.errStr */
    public static final String EXTRA_ERR_STR = "wx_err_str";
    /** String: SendAuth.Resp.code */
    public static final String EXTRA_AUTH_CODE = "wx_auth_code";

    private static volatile String registeredAppId;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, true);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api();
    }

    public static String getRegisteredAppId() {
        return registeredAppId;
    }

    private static class Api implements IWXAPI {
        @Override
        public boolean registerApp(String appId) {
            registeredAppId = appId;
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (!intent.hasExtra(EXTRA_COMMAND_TYPE)) {
                return false;
            }
            final int type = intent.getIntExtra(EXTRA_COMMAND_TYPE, 0);
            BaseResp resp;
            if (type == ConstantsAPI.COMMAND_SENDAUTH) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(EXTRA_AUTH_CODE);
                resp = auth;
            } else {
                resp = new BaseResp() {
                    @Override
                    public int getType() {
                        return type;
                    }
                };
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
            handler.onResp(resp);
            return true;
        }
    }
}

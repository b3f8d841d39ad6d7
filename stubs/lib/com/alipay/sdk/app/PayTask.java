// Stand-in for the payment SDK's pay call: a billing service that never takes payment, so every
// order comes back unpaid (resultStatus 4000; 9000 would mean paid).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    // called off the main thread
    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={4000};memo={支付未完成};result={}";
    }
}

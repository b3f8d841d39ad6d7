/*
 * Payment screen for one order. onCreate reads the order id, number, amount, description and a
 * promotion flag from the launching Intent's extras and displays them. Tapping the pay button
 * builds an order string, runs the blocking Alipay PayTask on a new thread and hands its result
 * string back to the UI thread, where the result status is parsed. On status 9000 it notifies
 * OrderDetailActivity's static handler if set, posts PaySuccessEvent and closes. Otherwise it
 * stays open and shows that payment is unfinished.
 */
package com.evdatra.hydra.buyer.activity.pay;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.evdatra.hydra.buyer.BaseActivity;
import com.evdatra.hydra.buyer.R;
import com.evdatra.hydra.buyer.activity.orders.OrderDetailActivity;
import com.evdatra.hydra.buyer.common.LogOut;
import com.evdatra.hydra.buyer.event.PaySuccessEvent;
import com.evdatra.hydra.buyer.pub.TitleBarFragment;
import com.evdatra.hydra.buyer.utils.NumberUtility;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

/**
 * 订单支付:显示订单号、金额与说明,调用支付并处理结果
 */
public class PayActivity extends BaseActivity {
    private static final String TAG = "PayActivity";

    /**
     * 支付成功的结果码
     */
    private static final String PAY_SUCCESS_STATUS = "9000";

    @ViewInject(R.id.orderNoTextView)
    private TextView orderNoTextView;
    @ViewInject(R.id.payMoneyTextView)
    private TextView payMoneyTextView;
    @ViewInject(R.id.payDescTextView)
    private TextView payDescTextView;
    @ViewInject(R.id.payResultTextView)
    private TextView payResultTextView;

    private int orderId;
    private String orderNo;
    private double payMoney;
    private String payDesc;
    private boolean isPromotion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        ViewUtils.inject(this);

        TitleBarFragment titleBarFragment = (TitleBarFragment) getSupportFragmentManager().findFragmentById(R.id.titleBarFragment);
        titleBarFragment.setTitleLabel("订单支付");
        titleBarFragment.showLeftButton();

        // A missing numeric or boolean key reads as 0 or false, and a missing string as null.
        Bundle bundle = getIntent().getExtras();
        orderId = bundle.getInt("order_id");
        orderNo = bundle.getString("order_no");
        payMoney = bundle.getDouble("pay_money");
        payDesc = bundle.getString("pay_desc");
        isPromotion = bundle.getBoolean("is_promotion");
        LogOut.info(TAG, "支付订单:id=" + orderId + ",订单号=" + orderNo + ",金额=" + payMoney + ",平台促销=" + isPromotion);

        orderNoTextView.setText(orderNo);
        payMoneyTextView.setText("¥ " + NumberUtility.formatNumber(payMoney));
        payDescTextView.setText(payDesc);
    }

    @OnClick(R.id.payButton)
    private void payButtonOnClick(View view) {
        // Example: order number A1, description D and amount 12.5 give
        // out_trade_no="A1"&subject="D"&total_fee="12.50". Locale.US keeps a dot as the decimal
        // separator whatever the device locale.
        final String orderInfo = "out_trade_no=\"" + orderNo + "\"&subject=\"" + payDesc
                + "\"&total_fee=\"" + String.format(Locale.US, "%.2f", payMoney) + "\"";
        // 支付接口会阻塞,在后台线程调用,结果回到主线程处理
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocks this worker thread until the payment flow returns. The result goes back
                // through runOnUiThread because onPayResult updates views and shows toasts.
                final String result = new PayTask(PayActivity.this).pay(orderInfo, true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPayResult(result);
                    }
                });
            }
        }).start();
    }

    private void onPayResult(String result) {
        LogOut.info(TAG, "支付结果:" + result);
        if (PAY_SUCCESS_STATUS.equals(getResultStatus(result))) {
            // The handler is static and is only messaged when it has been set.
            if (OrderDetailActivity.payFinishHandler != null) {
                OrderDetailActivity.payFinishHandler.sendEmptyMessage(0);
            }
            EventBus.getDefault().post(new PaySuccessEvent());
            Toast.makeText(this, "支付成功", Toast.LENGTH_SHORT).show();
            // On success the screen closes. On the failure branch it stays open, so the pay button
            // can be tapped again.
            finish();
        } else {
            payResultTextView.setText("支付未完成");
            Toast.makeText(this, "支付未完成", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 从"resultStatus={9000};memo={...};result={...}"中取出结果码
     */
    private static String getResultStatus(String result) {
        // Example: for "resultStatus={9000};memo={}" the key is found at 0, start moves past its
        // 14 characters to 14, and the text up to the next '}' is "9000". Without the key the
        // result is "", which never equals PAY_SUCCESS_STATUS.
        String key = "resultStatus={";
        int start = result.indexOf(key);
        if (start < 0) {
            return "";
        }
        start += key.length();
        return result.substring(start, result.indexOf('}', start));
    }
}

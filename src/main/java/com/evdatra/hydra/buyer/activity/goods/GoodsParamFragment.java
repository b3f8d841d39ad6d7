/*
 * Lists a goods item's attributes as name/value rows. onCreateView injects views and calls
 * initView, which reads the "id" argument and passes it to loadData. loadData sends a GET with it
 * as "goodsId" and, when the reply's state is "success", passes its "list" array to showData.
 * showData inflates one row per array element and appends it to the goodsParamListView container.
 * Failures, other states and JSON errors add no rows beyond those already added.
 */
package com.evdatra.hydra.buyer.activity.goods;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.evdatra.hydra.buyer.BaseApplication;
import com.evdatra.hydra.buyer.R;
import com.evdatra.hydra.buyer.common.LogOut;
import com.evdatra.hydra.buyer.pub.BaseFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情-商品参数
 */
public class GoodsParamFragment extends BaseFragment {

    public static final String TAG = "GoodsParamFragment";

    //商品参数列表
    @ViewInject(R.id.goodsParamListView)
    private LinearLayout goodsParamListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_goods_param, container, false);
        // Must come before initView so goodsParamListView is set when rows are added.
        ViewUtils.inject(this, view);
        initView();
        handler();
        return view;
    }

    /**
     * 处理事件
     */
    private void handler() {
    }

    private void initView() {

        //获取Activity传来的参数
        Bundle bundle = getArguments();
        if (bundle != null) {
            // An absent "id" gives getInt's default 0, which is then requested as goodsId=0.
            int id = bundle.getInt("id");
            //加载数据
            loadData(id);
        } else {
            LogOut.debug(TAG, "加载商品参数错误");
        }

    }

    /**
     * 加载商品参数
     * @param goodsId 商品Id
     */
    public void loadData(int goodsId) {
        //获取参数
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("goodsId", String.valueOf(goodsId));
        BaseApplication.getInstance().outRequestParam(TAG, params.getQueryStringParams());
        //请求数据
        BaseApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.shopfront.example:8080/shop/goods_attribute_set_list", params, new RequestCallBack<String>() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogOut.info(TAG, "API接口返回数据:" + responseInfo.result);

                try {
                    // Malformed JSON, or a missing "state" or "list", throws into the catch below,
                    // which only prints the trace.
                    JSONObject responseInfoJSONObject = new JSONObject(responseInfo.result);
                    LogOut.info(TAG, "API接口处理状态:" + responseInfoJSONObject.getString("state"));

                    //处理状态
                    if (responseInfoJSONObject.getString("state").equals("success")) {
                        //连接成功，网络数据正确
                        JSONArray listJSONArray = responseInfoJSONObject.getJSONArray("list");
                        showData(listJSONArray);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }

    /**
     * 显示数据到组建内
     *
     * @param dataListJSONArray
     */
    private void showData(JSONArray dataListJSONArray) {
        try {
            // Rows are only appended; nothing removes the container's existing children first, and
            // an empty array adds nothing.
            for (int i = 0; i < dataListJSONArray.length(); i++) {
                // getJSONObject throws if an element is not an object; the catch then ends the
                // loop and keeps the rows added so far.
                JSONObject dataJSONObject = dataListJSONArray.getJSONObject(i);

                // Inflated with a null parent, so the item layout's root layout params are dropped
                // and the LinearLayout applies its defaults on addView.
                View goodsParamItemView = LayoutInflater.from(goodsParamListView.getContext()).inflate(R.layout.ic_goods_param_item, null);

                //商品参数名称
                TextView paramNameTextView = (TextView) goodsParamItemView.findViewById(R.id.paramNameTextView);
                // optString yields "" for a missing key, so
                // {"attributeName":"Color","attributeValue":"Red"} shows "Color:" and "Red", while
                // a missing name shows just ":".
                paramNameTextView.setText(dataJSONObject.optString("attributeName") + ":");
                //商品参数值
                TextView paramValueTextView = (TextView) goodsParamItemView.findViewById(R.id.paramValueTextView);
                paramValueTextView.setText(dataJSONObject.optString("attributeValue"));

                goodsParamListView.addView(goodsParamItemView);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Lets a buyer filter their orders by date range and seller name, and shows the matching orders as
 * a paged list that grows with pull gestures. The date pickers and the seller text box fill fields
 * that searchButtonOnClick checks and copies before loadData sends a GET with the buyer id, page
 * number, filters and login headers. The request callbacks drive onLoadDataStart,
 * onLoadDataSuccess or onLoadDataFailure. When the server state is success, showData inflates one
 * row per order, replacing the list on page 1 and appending on later pages. pageNo is the shared
 * cursor: pull-down resets it to 1, pull-up increments it, and an empty or failed later page steps
 * it back.
 */
package com.evdatra.hydra.buyer.activity.orders;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.evdatra.hydra.buyer.BaseActivity;
import com.evdatra.hydra.buyer.BaseApplication;
import com.evdatra.hydra.buyer.R;
import com.evdatra.hydra.buyer.activity.chat.ConversationActivity;
import com.evdatra.hydra.buyer.common.LogOut;
import com.evdatra.hydra.buyer.common.SharePrefer;
import com.evdatra.hydra.buyer.pub.NoFoundFragment;
import com.evdatra.hydra.buyer.pub.TitleBarFragment;
import com.evdatra.hydra.buyer.utils.DateUtility;
import com.todddavies.components.progressbar.ProgressWheel;

import org.feezu.liuli.timeselector.TimeSelector;
import org.feezu.liuli.timeselector.Utils.TextUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderSearchActivity extends BaseActivity {
    public static final String TAG = "OrderSearchActivity";
    private TimeSelector timeSelector;
    @ViewInject(R.id.startDateEditText)
    private TextView startDateEditText;
    @ViewInject(R.id.endDateEditText)
    private TextView endDateEditText;
    @ViewInject(R.id.sellerNameEditText)
    private EditText sellerNameEditText;
    /**
     * Full timestamp sent as the startDate parameter, while the text view shows only the date
     * part; null or empty means no lower bound is sent.
     */
    private String startDate;
    private String endDate;
    /**
     * Re-read from the text box on every search and pull, so a pull-to-refresh also picks up
     * whatever the box holds at that moment.
     */
    private String sellerName;
    @ViewInject(R.id.clearStartDateButton)
    private Button clearStartDateButton;
    @ViewInject(R.id.clearEndDateButton)
    private Button clearEndDateButton;
    @ViewInject(R.id.dataListView)
    private LinearLayout dataListView;
    @ViewInject(R.id.pwSpinner)
    private ProgressWheel pwSpinner;
    @ViewInject(R.id.dataScrollView)
    private PullToRefreshScrollView dataScrollView;
    private Context context;
    NoFoundFragment noFoundFragment;
    private TitleBarFragment titleBarFragment;
    /**
     * One-based page number of the most recent request; rows for pages 1..pageNo are what the list
     * currently holds.
     */
    private int pageNo = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_search);
        ViewUtils.inject(this);
        context = this;
        initView();
    }

    private void handler() {


    }

    private void initView() {
        // Both fragments come from the inflated layout, so this must run after setContentView and
        // ViewUtils.inject.
        titleBarFragment = (TitleBarFragment) getSupportFragmentManager().findFragmentById(R.id.titleBarFragment);
        titleBarFragment.setTitleLabel("订单搜索");
        titleBarFragment.showLeftButton();


        noFoundFragment = (NoFoundFragment) getSupportFragmentManager().findFragmentById(R.id.noFoundFragment);
        // Tapping the hint image retries loadData with the current filters and page number,
        // without re-validating the dates.
        noFoundFragment.setHintImageOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });


        // BOTH enables the pull-down gesture (restart from page 1) and the pull-up gesture (load
        // the next page).
        dataScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout ilpDown = dataScrollView.getLoadingLayoutProxy(true, false);
        ilpDown.setPullLabel("下拉刷新");
        ilpDown.setRefreshingLabel("正在刷新");
        ilpDown.setReleaseLabel("放开刷新");
        ILoadingLayout ilpUp = dataScrollView.getLoadingLayoutProxy(false, true);
        ilpUp.setPullLabel("上提加载更多");
        ilpUp.setRefreshingLabel("正在加载");
        ilpUp.setReleaseLabel("放开加载更多");
        dataScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Passing null to searchButtonOnClick keeps the pageNo chosen here, because only a
                // real button tap resets it.
                pageNo = 1;
                searchButtonOnClick(null);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // If this next page turns out empty or fails, showData or onLoadDataFailure
                // decrement pageNo again, so a later pull asks for the same page.
                pageNo++;
                searchButtonOnClick(null);
            }
        });


        startDateEditText.clearFocus();
        endDateEditText.clearFocus();
        sellerNameEditText.clearFocus();


        // Icon-font typeface, so the button text is drawn as an icon glyph.
        clearEndDateButton.setTypeface(baseFontIconTypeface);
        clearStartDateButton.setTypeface(baseFontIconTypeface);

    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Each filter is added only when non-null and non-empty, so cleared dates (set to "") and
        // a blank seller name drop out of the query.
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("buyerId", SharePrefer.getUserId(context));
        requestParams.addQueryStringParameter("pageNo", String.valueOf(pageNo));
        if (startDate != null && startDate.length() > 0) {
            requestParams.addQueryStringParameter("startDate", startDate);
        }
        if (endDate != null && endDate.length() > 0) {
            requestParams.addQueryStringParameter("endDate", endDate);
        }
        if (sellerName != null && sellerName.length() > 0) {
            requestParams.addQueryStringParameter("sellerName", sellerName);
        }
        // Token and user id come from stored login data and are sent as headers on every list
        // request.
        requestParams.addHeader("token", SharePrefer.getToken(context));
        requestParams.addHeader("uid", SharePrefer.getUserId(context));
        LogOut.info(TAG, "API接口参数:" + requestParams.getQueryStringParams().toString());
        BaseApplication.getInstance().outRequestParam(TAG, requestParams.getQueryStringParams());
        BaseApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.shop.example:8080/shop/admin/order_page_list/1", requestParams,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Called before parsing, so the spinner and refresh bar stop even when the
                        // body reports an error; the failure path below then adds its message and
                        // page rollback.
                        onLoadDataSuccess();
                        LogOut.info(TAG, "API接口返回数据:" + responseInfo.result);
                        JSONObject response;
                        try {
                            response = new JSONObject(responseInfo.result);
                            LogOut.info(TAG, "API接口处理状态:" + response.getString("state"));
                            // Only the exact state "success" shows the list; any other state shows
                            // the server's msg text and is treated as a failed load.
                            if (response.getString("state").equals("success")) {
                                showData(response.getJSONArray("list"));
                            } else {
                                Toast.makeText(context, response.getString("msg"), Toast.LENGTH_SHORT).show();
                                onLoadDataFailure();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, getString(R.string.service_exp), Toast.LENGTH_SHORT).show();
                            onLoadDataFailure();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Network or HTTP failure: revert paging and show the hint, then let
                        // apiOnFailure handle the error code and message.
                        onLoadDataFailure();
                        apiOnFailure(TAG, context, error.getExceptionCode(), msg);
                        hideRefreshBar();
                    }

                    @Override
                    public void onStart() {
                        onLoadDataStart();
                    }
                }
        );

        // send returns before the response arrives, so this runs right away; the callbacks hide
        // the bar again when the request ends.
        hideRefreshBar();
    }


    /**
     * 显示列表
     */
    private void showData(JSONArray dataListJSONArray) {
        // Empty result: on page 1 the old rows are cleared and, with nothing left, the no-result
        // view is shown; on a later page the existing rows stay.
        if (dataListJSONArray.length() == 0) {
            if (pageNo == 1) {
                dataListView.removeAllViews();
            }
            if (dataListView.getChildCount() == 0) {
                noFoundFragment.useDefaultHintIcon();
                noFoundFragment.setHintText("没有找到符合条件的订单", 0, 0);
                noFoundFragment.showNoFoundView();
                return;
            } else {
                Toast.makeText(context, "没有找到符合条件的订单", Toast.LENGTH_SHORT).show();
                // Example: pageNo 3 returns nothing, pageNo drops to 2, and the next pull-up asks
                // for page 3 again.
                if (pageNo > 1) {
                    pageNo--;
                }
            }
        } else {
            // A non-empty first page replaces earlier rows; later pages are appended below them.
            if (pageNo == 1) {
                dataListView.removeAllViews();
            }
        }
        try {
            for (int i = 0; i < dataListJSONArray.length(); i++) {
                final int id;
                JSONObject jsonObj = dataListJSONArray.getJSONObject(i);
                // optInt yields 0 when the key is missing; id and sellerUserId are final so the
                // click listeners below capture each row's own values.
                id = jsonObj.optInt("id");
                final int sellerUserId = jsonObj.optInt("sellerId");
                int goodsNum = jsonObj.optInt("goodsNum");
                View itemRootView = LayoutInflater.from(context).inflate(R.layout.ic_orders_item, null);
                LinearLayout itemView = (LinearLayout) itemRootView.findViewById(R.id.itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("id", id);
                        jumpActivity(context, OrderDetailActivity.class, bundle);
                    }
                });
                ImageView goodsPhotoImageView = (ImageView) itemRootView.findViewById(R.id.goodsPhotoImageView);
                // titlePicUrl is treated as a path and joined to a fixed image host before the
                // bitmap loader fetches it into the row.
                BaseApplication.getInstance().bitmapUtils.display(goodsPhotoImageView, "http://img.shop.example" + jsonObj.optString("titlePicUrl"));

                TextView orderNoTextView = (TextView) itemRootView.findViewById(R.id.orderNoTextView);
                orderNoTextView.setText("订单号: " + jsonObj.optString("orderNo"));

                TextView orderStatusTextView = (TextView) itemRootView.findViewById(R.id.orderStatusTextView);
                // The status label is parsed as HTML, so markup sent by the server styles the
                // status text.
                orderStatusTextView.setText(Html.fromHtml(jsonObj.optString("orderStatusLabel")));

                TextView goodsNameTextView = (TextView) itemRootView.findViewById(R.id.goodsNameTextView);
                goodsNameTextView.setText(jsonObj.optString("goodsSummary"));
                // Example: goodsNum 3 appends " 等 3 件" after the summary; a count of 0 or 1 leaves
                // the summary alone.
                if (goodsNum > 1) {
                    goodsNameTextView.append(" 等 " + goodsNum + " 件");
                }

                TextView orderMoneyTextView = (TextView) itemRootView.findViewById(R.id.orderMoneyTextView);
                orderMoneyTextView.setText("订单金额: ¥" + jsonObj.optString("money"));

                TextView orderDateTextView = (TextView) itemRootView.findViewById(R.id.orderDateTextView);
                orderDateTextView.setText("下单时间: " + jsonObj.optString("createDateFormat"));

                TextView callButton = (TextView) itemRootView.findViewById(R.id.callButton);
                callButton.setTypeface(appFontIconTypeface);
                final String sellerPhone = jsonObj.optString("sellerPhone");
                callButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callPhone(sellerPhone, context);
                    }
                });

                TextView chatButton = (TextView) itemRootView.findViewById(R.id.chatButton);
                chatButton.setTypeface(appFontIconTypeface);
                chatButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        // A positive seller id opens a chat with that seller; a missing id (0)
                        // falls back to the platform chat room stored in preferences.
                        if (sellerUserId > 0) {
                            bundle.putString("user_id", String.valueOf(sellerUserId));
                        } else {
                            bundle.putString("chat_room_id", SharePrefer.getPlatformChatRoomId(context));
                            bundle.putString("chat_user_head", "");
                            bundle.putString("chat_user_name", "示例商城");
                        }
                        jumpActivity(context, ConversationActivity.class, bundle);
                    }
                });
                dataListView.addView(itemRootView);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            hideRefreshBar();
        }

        hideRefreshBar();
    }

    /**
     * 加载数据失败
     */
    private void onLoadDataFailure() {
        if (pwSpinner.isSpinning()) {
            pwSpinner.stopSpinning();
        }
        hideRefreshBar();
        // The full-screen warning appears only when page 1 failed and no rows exist; otherwise a
        // toast keeps the rows already on screen.
        if (pageNo == 1 && dataListView.getChildCount() == 0) {
            noFoundFragment.useWranHintIcon();
            noFoundFragment.setHintText(getString(R.string.network_error), 0, 0);
            noFoundFragment.showNoFoundView();
        } else {
            Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }
        // Undoes the increment from a pull-up, so the failed page is requested again next time;
        // page 1 is never decremented.
        if (pageNo > 1) {
            pageNo--;
        }
    }

    /**
     * 加载数据开始
     */
    private void onLoadDataStart() {
        // Runs from the request's onStart, clearing any previous hint before the spinner shows.
        noFoundFragment.hideNoFoundView();
        pwSpinner.startSpinning();
    }

    //加载数据成功
    private void onLoadDataSuccess() {
        hideRefreshBar();
        noFoundFragment.hideNoFoundView();
        if (pwSpinner.isSpinning()) {
            pwSpinner.stopSpinning();
        }
    }

    /**
     * 开始日期文本框按钮单击事件
     */
    @OnClick(R.id.startDateEditText)
    private void startDateEditTextOnClick(View v) {
        timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                // Keeps the first ten characters of the picked time and pins it to the start of
                // that day, so the range includes the whole start day.
                startDate = time.substring(0, 10) + " 00:00:00";
                startDateEditText.setText(time.substring(0, 10));
                timeSelector.dismiss();
            }
        }, "1970-1-1 00:00", "2099-12-31 00:00");
        timeSelector.setScrollUnit(TimeSelector.SCROLLTYPE.YEAR, TimeSelector.SCROLLTYPE.MONTH, TimeSelector.SCROLLTYPE.DAY, TimeSelector.SCROLLTYPE.HOUR, TimeSelector.SCROLLTYPE.MINUTE);
        timeSelector.show();
    }

    /**
     * 结束日期文本框按钮单击事件
     */
    @OnClick(R.id.endDateEditText)
    private void endDateEditTextOnClick(View v) {
        timeSelector = new TimeSelector(this, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                // Pinned to the last second of the chosen day so orders placed late on the end
                // date still match.
                endDate = time.substring(0, 10) + " 23:59:59";
                endDateEditText.setText(time.substring(0, 10));
                timeSelector.dismiss();
            }
        }, "1970-1-1 00:00", "2099-12-31 00:00");
        timeSelector.setScrollUnit(TimeSelector.SCROLLTYPE.YEAR, TimeSelector.SCROLLTYPE.MONTH, TimeSelector.SCROLLTYPE.DAY, TimeSelector.SCROLLTYPE.HOUR, TimeSelector.SCROLLTYPE.MINUTE);
        timeSelector.show();
    }

    /**
     * 搜索按钮单击事件
     */
    @OnClick(R.id.searchButton)
    private void searchButtonOnClick(View v) {
        // Reset first, so clearing the text box removes the seller filter from the next request.
        sellerName = "";
        // Range check runs only when both dates are set; when DateUtility.dateSub returns a
        // negative value the search stops and the pull indicator is closed so it doesn't stay
        // spinning.
        if (!TextUtil.isEmpty(startDate) && !TextUtil.isEmpty(endDate)) {
            if (DateUtility.dateSub(startDate, endDate, "yyyy-MM-dd HH:mm") < 0) {
                Toast.makeText(context, "开始日期必须在结束日期之前,请修改", Toast.LENGTH_SHORT).show();
                hideRefreshBar();
                return;
            }
        }
        if (!TextUtils.isEmpty(sellerNameEditText.getText())) {
            sellerName = sellerNameEditText.getText().toString();
        }
        // A non-null view means the search button was tapped, which always restarts at page 1;
        // refresh gestures pass null and keep their own pageNo.
        if (v != null) {
            pageNo = 1;
        }
        loadData();
    }

    /**
     * 隐藏刷新状态栏
     */
    private void hideRefreshBar() {
        // Ends whichever pull indicator is showing, header or footer.
        if (dataScrollView.isFooterShown()) {
            dataScrollView.onRefreshComplete();
        }
        if (dataScrollView.isHeaderShown()) {
            dataScrollView.onRefreshComplete();
        }
    }

    /**
     * 清除开始日期单击事件
     */
    @OnClick(R.id.clearStartDateButton)
    private void clearStartDateButtonOnClick(View v) {
        // Set to "" rather than null; loadData's length check treats both the same and sends no
        // date.
        startDateEditText.setText("");
        startDate = "";
    }

    /**
     * 清除结束日期单击事件
     */
    @OnClick(R.id.clearEndDateButton)
    private void clearEndDateButtonOnClick(View v) {
        endDateEditText.setText("");
        endDate = "";
    }
}

/*
 * Shows the signed-in user's buying requests as a paged list that can be pulled down to reload and
 * pulled up for more, with add, edit, delete and an active/inactive switch on each row. onResume
 * and the refresh gestures set pageNo and call loadData, whose callback goes through
 * onLoadDataStart, onLoadDataSuccess or onLoadDataFailure and then showData, which inflates one
 * row per JSON item into dataListView. Each row is tagged with its item id so that the status
 * callback can find it again. Delete and status changes send their own requests and change one row
 * without reloading the list. pageNo and the context saved in onAttach are shared by every request
 * and callback.
 */
package com.evdatra.hydra.buyer.activity.askbuy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.evdatra.hydra.buyer.BaseApplication;
import com.evdatra.hydra.buyer.R;
import com.evdatra.hydra.buyer.common.LogOut;
import com.evdatra.hydra.buyer.common.SharePrefer;
import com.evdatra.hydra.buyer.pub.BaseFragment;
import com.evdatra.hydra.buyer.pub.NoFoundFragment;
import com.evdatra.hydra.buyer.pub.TitleBarFragment;
import com.todddavies.components.progressbar.ProgressWheel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AskBuyFragment extends BaseFragment {
    public static final String TAG = "AskBuyFragment";
    /**
     * One-based page number sent with each list request. Pull-down and onResume reset it to 1,
     * pull-up increments it, and a failed load on a later page steps it back.
     */
    private int pageNo = 1;
    /**
     * Set in onAttach and used by every request, toast and inflation, so none of them can run
     * before the fragment is attached.
     */
    private Context context;
    private TitleBarFragment titleBarFragment;
    @ViewInject(R.id.dataListView)
    private LinearLayout dataListView;
    @ViewInject(R.id.dataScrollView)
    private PullToRefreshScrollView dataScrollView;
    @ViewInject(R.id.pwSpinner)
    private ProgressWheel pwSpinner;
    /**
     * Child fragment used both for the empty-list hint and for the network-error hint on the first
     * page; tapping its image reloads at the current pageNo.
     */
    NoFoundFragment noFoundFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_askbuy, container, false);
        // Fills the @ViewInject fields from the inflated view, so it must run before initView,
        // which uses dataScrollView.
        ViewUtils.inject(this, view);
        initView();
        handler();
        return view;
    }

    private void handler() {


    }


    /**
     *  视图初始化
     */
    private void initView() {
        titleBarFragment = (TitleBarFragment) getChildFragmentManager()
                .findFragmentById(R.id.titleBarFragment);
        titleBarFragment.setTitleLabel("我的求购");
        // Replaces the right title button with an icon-font glyph at size 25; its click opens
        // AddAskBuyActivity with no bundle, which the edit button below separates from editing by
        // passing an id.
        titleBarFragment.setRightButtonForFontIcon(getString(R.string.app_icon_add),appFontIconTypeface,25,null);
        titleBarFragment.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //添加求购信息
                jumpActivity(context,AddAskBuyActivity.class,null );
            }
        });
        titleBarFragment.showRightButton();
        //无数据提示组件
        noFoundFragment = (NoFoundFragment) getChildFragmentManager()
                .findFragmentById(R.id.noFoundFragment);
        noFoundFragment.setHintImageOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries with whatever pageNo currently holds, which is 1 after an empty or
                // failed first-page load.
                loadData();
            }
        });
        // 数据加载布局 刷新模式设置 设置成上下都能刷新
        dataScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        //刷新上提下拉箭头中文提示语设置
        ILoadingLayout ilpDown = dataScrollView.getLoadingLayoutProxy(true, false);
        ilpDown.setPullLabel("下拉刷新");
        ilpDown.setRefreshingLabel("正在刷新");
        ilpDown.setReleaseLabel("放开刷新");
        ILoadingLayout ilpUp = dataScrollView.getLoadingLayoutProxy(false, true);
        ilpUp.setPullLabel("上提加载更多");
        ilpUp.setRefreshingLabel("正在加载");
        ilpUp.setReleaseLabel("放开加载更多");
        //刷新事件
        dataScrollView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                        //以下载第一页的方式更新数据
                        pageNo = 1;
                        // Resetting to 1 makes showData clear the existing rows before it adds the
                        // new ones.
                        loadData();
                    }
                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                        //加载下一页数据
                        pageNo++;
                        // If this page fails, onLoadDataFailure undoes the increment, so the next
                        // pull-up asks for the same page again.
                        loadData();
                    }
                });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public int getScreenWidth() {
        // The cast needs context to be the Activity saved in onAttach; the width returned here is
        // used to stretch each row to the screen.
        WindowManager manage = ((Activity) context).getWindowManager();
        Display display = manage.getDefaultDisplay();
        return display.getWidth();
    }

    @Override
    public void onResume() {
        // Runs on every resume, including a return from the add or edit screen, so the list always
        // restarts at the first page.
        pageNo = 1;
        loadData();
        super.onResume();
    }

    /**
     * 发起数据加载请求
     */
    private void loadData() {
        // Query parameters carry userId, pageNo and a timestamp, while token and uid go in
        // headers; the list request and the delete and status calls below all send the same two
        // headers.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter(
                "userId", String.valueOf(SharePrefer.getUserId(context))
        );
        params.addQueryStringParameter(
                "pageNo", String.valueOf(pageNo)
        );
        // The current time in milliseconds gives every request a different query string.
        params.addQueryStringParameter("time", String.valueOf(System.currentTimeMillis()));
        params.addHeader("token", SharePrefer.getToken(context));
        params.addHeader("uid", SharePrefer.getUserId(context));
        LogOut.info(TAG, "API接口参数:" + params.getQueryStringParams().toString());
        BaseApplication.getInstance().httpUtils.send(
                HttpRequest.HttpMethod.GET,
                "http://api.shop.example:8080/shop/admin/buying_leads_page_list",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Called before the body is parsed, so the spinner, the refresh bar and
                        // the hint are cleared even when the body turns out to be unusable and the
                        // failure path runs next.
                        onLoadDataSuccess();
                        LogOut.info(TAG, "API接口返回数据:" + responseInfo.result);
                        try {
                            JSONObject response = new JSONObject(responseInfo.result);
                            LogOut.info(TAG, "API接口处理状态:" + response.getString("state"));
                            // getString throws JSONException when "state" is missing, and the
                            // catch below handles that like a bad body: a toast, then the failure
                            // path.
                            if (response.getString("state").equals("success")) {
                                showData(
                                        response.getJSONArray("list")
                                        );
                            } else {
                                // A missing "msg" also throws inside this try block, so it ends in
                                // the same catch.
                                Toast.makeText(
                                        context, response.getString("msg"), Toast.LENGTH_SHORT
                                        ).show();
                                onLoadDataFailure();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(
                                    context, context.getString(R.string.service_exp), Toast.LENGTH_SHORT
                                    ).show();
                            onLoadDataFailure();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Handles the spinner, the hint and the pageNo rollback before
                        // apiOnFailure gets the exception code and message.
                        onLoadDataFailure();
                        apiOnFailure(TAG,context, error.getExceptionCode(),msg);
                    }

                    @Override
                    public void onStart() {
                        // The center spinner appears only for a load that starts with an empty
                        // list; otherwise the pull-to-refresh header or footer shows progress.
                        onLoadDataStart();
                    }
                }
        );
    }

    /**
     * 视图显示数据
     * @param dataListJSONArray
     */
    private void showData(JSONArray dataListJSONArray) {
        //如果是加载第一页的时候调用这个方法
        if (pageNo == 1) {
            //没有数据
            if (dataListJSONArray.length() == 0) {
                // An empty first page shows the default icon and a prompt to publish, and returns
                // before any row is built.
                noFoundFragment.useDefaultHintIcon();
                noFoundFragment.setHintText("您还没有发布过求购信息,\n点击右上角+号发布求购", 0, 0f);
                noFoundFragment.showNoFoundView();
                // Clears rows from an earlier load so they don't stay behind the empty-state hint.
                dataListView.removeAllViews();
                return;
            }
            //remove重新加载第一页，清除视图原有数据，避免重复显示
            dataListView.removeAllViews();
        }

        // For a page after the first, rows are appended below the ones already shown; an empty
        // later page adds nothing and only closes the refresh bar.
        try {
            for (int i = 0; i < dataListJSONArray.length(); i++) {
                final JSONObject jsonObj = dataListJSONArray.getJSONObject(i);
                // optInt gives 0 when "id" is missing. This id becomes the row tag and is what the
                // edit, delete and status actions send.
                final int id = jsonObj.optInt("id");
                //设置求购信息单元格视图
                final View itemRootView = LayoutInflater.from(context).inflate(R.layout.ic_askbuy_item, null);
                //设置根视图的tag，可以后期通过tag查找和同样tag的元素做处理
                itemRootView.setTag(id);
                //设置单元格视图的宽度,覆盖满屏
                LinearLayout itemView = (LinearLayout) itemRootView.findViewById(R.id.itemView);
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                // Width is set in pixels from the display width, so the row fills the screen
                // whatever the item layout declares.
                layoutParams.width = getScreenWidth();
                itemView.setLayoutParams(layoutParams);
                //设置标题
                TextView askbuySubjectTextView = (TextView) itemRootView.findViewById(R.id.askbuySubjectTextView);
                askbuySubjectTextView.setText(jsonObj.optString("subject"));
                //设置求购信息分类
                TextView askbuyTypeTextView = (TextView) itemRootView.findViewById(R.id.askbuyTypeTextView);
                askbuyTypeTextView.setText("求购分类:"+jsonObj.optString("goodsCategory"));
                //设置期望价格
                TextView hopePriceTextView = (TextView) itemRootView.findViewById(R.id.hopePriceTextView);
                // Both prices are HTML-escaped before Html.fromHtml, so server text can't add
                // markup and only the font tag turns them red. For example, minPrice "100" and
                // maxPrice "200" show as "期望价格: ¥ 100-- ¥200".
                hopePriceTextView.setText(
                        Html.fromHtml("期望价格: <font color='red'>¥ " + TextUtils.htmlEncode(jsonObj.optString("minPrice")) +
                                "-- ¥" + TextUtils.htmlEncode(jsonObj.optString("maxPrice")) + "</font>"));
                //设置过期日期
                TextView outDateTextView = (TextView) itemRootView.findViewById(R.id.outDateTextView);
                outDateTextView.setText("过期: "+jsonObj.optString("expiredDateFormat"));
                //设置有效状态（分有效无效）----------------------start
                CheckBox validSwitchButton = (CheckBox) itemRootView.findViewById(R.id.validSwitchButton);
                TextView validStatusTextView = (TextView) itemRootView.findViewById(R.id.validStatusTextView);
                // Only status 1 counts as valid. Any other value, including 0 for a missing field,
                // shows the gray "无效" label and an unchecked box.
                if (jsonObj.optInt("status") == 1) {
                    validStatusTextView.setTextColor(context.getResources().getColor(R.color.black));
                    validStatusTextView.setText("有效");
                    validSwitchButton.setChecked(true);
                }else{
                    validStatusTextView.setTextColor(context.getResources().getColor(R.color.gray));
                    validStatusTextView.setText("无效");
                    validSwitchButton.setChecked(false);
                }
                // The listener is attached after setChecked, so setting the initial state doesn't
                // send a status request; only a user toggle does.
                validSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                        if(isChecked){
                            // Checked sends 1 and unchecked sends -1, not 0, matching what
                            // setAskbuyStatus expects.
                            setAskbuyStatus(id, 1);
                        }else{
                            setAskbuyStatus( id, -1);
                        }
                    }
                });
                //有效状态-----------------------------------end

                //设置浏览
                TextView viewTotalTextView = (TextView) itemRootView.findViewById(R.id.viewTotalTextView);
                // optInt shows 0 when "viewTotal" is missing.
                viewTotalTextView.setText("查看数: "+jsonObj.optInt("viewTotal"));
                //编辑按钮
                Button editButton = (Button) itemRootView.findViewById(R.id.editButton);
                TextView editIcon = (TextView) itemRootView.findViewById(R.id.editIcon);
                editIcon.setTypeface(appFontIconTypeface);
                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle  = new Bundle();
                        bundle.putInt("id",id);
                        // Passing the id tells AddAskBuyActivity which item to edit, unlike the
                        // title button, which passes no bundle.
                        jumpActivity(context,AddAskBuyActivity.class,bundle );
                    }
                });
                //删除按钮
                TextView delIcon = (TextView) itemRootView.findViewById(R.id.delIcon);
                delIcon.setTypeface(baseFontIconTypeface);
                LinearLayout delItemButton = (LinearLayout) itemRootView.findViewById(R.id.delItemButton);
                delItemButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row's own root view is passed along so that a successful delete
                        // removes exactly this row.
                        showDelAskBuyAlter(id, itemRootView);
                    }
                });
                // Rows are added in the order of the JSON array, after any rows already in the
                // list.
                dataListView.addView(itemRootView);
            }
        } catch (JSONException e1) {
            // A malformed element stops the loop, leaving the rows built so far on screen.
            e1.printStackTrace();
            hideRefreshBar();
        }
        hideRefreshBar();
    }

    /**
     * 隐藏加载条
     */
    private void hideRefreshBar() {
        // onRefreshComplete is called only when a header or footer is showing, so a load started
        // from onResume or the hint image doesn't touch the refresh state.
        if (dataScrollView.isFooterShown()) {
            dataScrollView.onRefreshComplete();
        }
        if (dataScrollView.isHeaderShown()) {
            dataScrollView.onRefreshComplete();
        }
    }

    /**
     * 数据加载出错处理
     */
    private void onLoadDataFailure() {
        hideRefreshBar();
        // The check avoids stopping a spinner that onLoadDataStart never started because rows were
        // already shown.
        if (pwSpinner.isSpinning()) {
            pwSpinner.stopSpinning();
        }
        // The full-screen warning hint is used only when there is nothing on screen to keep;
        // otherwise a toast reports the error and the existing rows stay visible.
        if (pageNo == 1 && dataListView.getChildCount() == 0) {
            noFoundFragment.useWranHintIcon();
            noFoundFragment.setHintText(
                    context.getString(R.string.network_error), 0, 0f
            );
            noFoundFragment.showNoFoundView();
        } else {
            Toast.makeText(
                    context, context.getString(R.string.network_error), Toast.LENGTH_SHORT
                    ).show();
        }
        // Rolls back the pull-up increment. For example, if page 3 fails, pageNo returns to 2 and
        // the next pull-up requests 3 again; page 1 is never decremented.
        if (pageNo > 1) {
            pageNo--;
        }
    }

    /**
     * 数据加载开始处理
     */
    private void onLoadDataStart() {
        noFoundFragment.hideNoFoundView();
        // Child count is checked before the response arrives, so a pull-down reload over existing
        // rows shows no spinner.
        if (dataListView.getChildCount() == 0) {
            pwSpinner.startSpinning();
        }
    }

    /**
     * 数据加载成功
     */
    private void onLoadDataSuccess() {
        // Closes whichever refresh indicator started this load before the rows are rebuilt.
        hideRefreshBar();
        // Hides any empty or error hint from a previous attempt; showData shows the empty hint
        // again if this page is empty.
        noFoundFragment.hideNoFoundView();
        if (pwSpinner.isSpinning()) {
            pwSpinner.stopSpinning();
        }
    }

    /**
     * 显示删除求购
     * @param id
     * @param view
     */
    private void showDelAskBuyAlter(final int id, final View view) {
        // A warning-style dialog; confirm and cancel each dismiss it, and only confirm sends the
        // delete.
        SweetAlertDialog  sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
        sweetAlertDialog.setTitleText("系统消息");
        sweetAlertDialog.setContentText("您确定要删除此求购?");
        sweetAlertDialog.setConfirmText("确定");
        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // The delete request is asynchronous, so the dialog closes at once and the row
                // disappears later, only if the server reports success.
                delAskBuy(id, view);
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
     *删除求购
     * @param askbuyId
     */
    private void delAskBuy(int askbuyId,final View view) {
        // Unlike the list request, the id and uid travel in the URL itself, while the params
        // object carries only the headers.
        RequestParams params = new RequestParams();
        params.addHeader("token", SharePrefer.getToken(context));
        params.addHeader("uid", SharePrefer.getUserId(context));
        // A successful delete removes one view without reloading, so pageNo and the other rows
        // stay as they are.
        BaseApplication.getInstance().httpUtils.send(
                HttpRequest.HttpMethod.DELETE,
                "http://api.shop.example:8080/shop/admin/buying_leads?id="+askbuyId+"&uid="+SharePrefer.getUserId(context),
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogOut.info(TAG, "API接口返回数据:" + responseInfo.result);
                        try {
                            JSONObject response = new JSONObject(responseInfo.result);
                            LogOut.info(TAG, "API接口处理状态:" + response.getString("state"));
                            if (response.getString("state").equals("success")) {
                                // Removes only the row passed in; an error state leaves it in
                                // place and shows the server's message.
                                dataListView.removeView(view);
                            } else {
                                Toast.makeText(context, response.getString("msg"), Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, context.getString(R.string.service_exp), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // No row or switch is changed on failure; apiOnFailure receives the
                        // exception code and message.
                        apiOnFailure(TAG,context, error.getExceptionCode(),msg);
                    }
                }
        );

    }

    /**
     * 设置求购信息的状态（分有效和无效）
     * @param askBuyId
     * @param status,1 有效 -1 无效
     */
    private void setAskbuyStatus(final int askBuyId,final int status) {
        LogOut.debug(TAG,"API接口:http://api.shop.example:8080/shop/admin/set_buylead_status");
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("id",String.valueOf(askBuyId));
        params.addQueryStringParameter("userId", String.valueOf(SharePrefer.getUserId(context)));
        // Status is 1 for valid and -1 for invalid, as chosen by the row's switch.
        params.addQueryStringParameter("status", String.valueOf(status));
        BaseApplication.getInstance().outRequestParam(TAG,params.getQueryStringParams());
        params.addHeader("token", SharePrefer.getToken(context));
        params.addHeader("uid",SharePrefer.getUserId(context) );
        // Query parameters are logged through outRequestParam before the headers are added, so the
        // token doesn't appear in that output.
        BaseApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST,
                "http://api.shop.example:8080/shop/admin/set_buylead_status",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String rst = responseInfo.result;
                        LogOut.info(TAG,"接口返回:"+rst);
                        try {
                            JSONObject jsb = new JSONObject(rst);
                            if (jsb.getString("state").equals("success")){
                                // findViewWithTag matches the boxed Integer id that showData set
                                // on the row root, and then the row's status label is looked up
                                // inside it.
                                TextView validTextView = (TextView) dataListView.findViewWithTag(askBuyId).findViewById(R.id.validStatusTextView);
                                if (status==1){
                                    validTextView.setText("有效");
                                }else{
                                    validTextView.setText("无效");
                                }

                            }else{
                                Toast.makeText(context,jsb.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, context.getString(R.string.service_exp), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // The switch keeps the position the user gave it even when this request
                        // fails.
                        apiOnFailure(TAG,context, error.getExceptionCode(),msg);
                    }
                }
        );
    }

}

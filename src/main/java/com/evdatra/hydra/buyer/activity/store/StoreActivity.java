/*
 * Hosts a store's detail screen: a title bar and a three-page pager of products, channel
 * recruitment goods and the about page. onCreate takes the shop id from the intent, builds the
 * pager at once and then requests the store details. Until that request fills storeInfo, the pager
 * offers only the first two pages and the title bar's right button does nothing. The success
 * callback builds storeInfo, puts a shortened shop name in the title and asks the adapter to
 * recount, which adds the third tab and hands storeInfo to StoreAboutFragment as its argument.
 */
package com.evdatra.hydra.buyer.activity.store;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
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
import com.evdatra.hydra.buyer.model.StoreInfo;
import com.evdatra.hydra.buyer.pub.BaseFragment;
import com.evdatra.hydra.buyer.pub.TitleBarFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺详情页
 */
public class StoreActivity extends BaseActivity {
    public static final String TAG = "StoreActivity";

    private Context context ;
    /**
     * Read from the "id" extra; it is sent with the shop request and passed to the first two pages
     * as their "id" argument.
     */
    private int shopId ;
    /**
     * Null until loadShopInfo gets a success state; the adapter's page count and the right title
     * button depend on it.
     */
    private StoreInfo storeInfo ;

    @ViewInject(R.id.tabLayout)
    private TabLayout tabLayout ;

    @ViewInject(R.id.viewPager)
    private ViewPager viewPager ;

    private TitleBarFragment titleBarFragment ;

    /**
     * Each page fragment is created once by getItem and kept here, so a later getItem for the same
     * position returns the same instance.
     */
    private StoreProductCenterFragment storeProductCenterFragment ;
    private StoreCanvassGoodsListFragment storeCanvassGoodsListFragment ;
    private StoreAboutFragment storeAboutFragment ;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        ViewUtils.inject(this);
        context = this ;

        Bundle bundle = getIntent().getExtras();
        // The screen needs a shop id; without one it closes before any view setup or request.
        if(bundle.containsKey("id")){
            shopId = bundle.getInt("id");

            initView();
            loadShopInfo();
        }else
            finish();
    }

    private void initView(){
        titleBarFragment = (TitleBarFragment)getSupportFragmentManager().findFragmentById(R.id.titleBarFragment);

        titleBarFragment.setTitleLabel("店铺");
        titleBarFragment.showLeftButton();

        titleBarFragment.setRightButtonForFontIcon(getString(R.string.app_icon_recommend), appFontIconTypeface, 22, null);
        titleBarFragment.showRightButton();
        titleBarFragment.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored before the store details load, because the join conditions come
                // from them.
                if (storeInfo == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                // The join conditions are passed as HTML for StoreCanvassPolicyActivity to
                // display.
                bundle.putString("html_content", storeInfo.getJoinCondition());
                jumpActivity(context, StoreCanvassPolicyActivity.class, bundle);
            }
        });

        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(adapter);

        // Tabs take their titles from getPageTitle, so positions 0 to 2 map onto the titles array.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // 平均分配Tab
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        /**
         * Full page count; getCount reports one less while storeInfo is null.
         */
        public final int COUNT = 3;

        private String[] titles = new String[]{"产品中心", "渠道招商", "关于厂商"};
        private Context context;

        public MyFragmentPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;

        }
        @Override
        public Fragment getItem(int position) {
            BaseFragment baseFragment = null;
            Bundle bundle = null;
            // Positions 0 and 1 need only the shop id, so they can be built before the request
            // returns; position 2 carries the parceled StoreInfo.
            switch (position) {
                case 0:
                    if(storeProductCenterFragment!=null){
                        baseFragment = storeProductCenterFragment ;
                    }else {
                        storeProductCenterFragment = new StoreProductCenterFragment();

                        bundle = new Bundle();
                        bundle.putInt("id", shopId);
                        storeProductCenterFragment.setArguments(bundle);

                        baseFragment = storeProductCenterFragment;
                    }
                    break;
                case 1:
                    if(storeCanvassGoodsListFragment!=null){
                        baseFragment = storeCanvassGoodsListFragment ;
                    }else {
                        storeCanvassGoodsListFragment = new StoreCanvassGoodsListFragment();

                        bundle = new Bundle();
                        bundle.putInt("id", shopId);
                        storeCanvassGoodsListFragment.setArguments(bundle);

                        baseFragment = storeCanvassGoodsListFragment;
                    }
                    break;
                // Reached only once getCount returns 3, which requires storeInfo to be non-null.
                case 2:
                    if(storeAboutFragment!=null){
                        baseFragment = storeAboutFragment ;
                    }else {
                        bundle = new Bundle();
                        bundle.putParcelable("storeInfo", storeInfo);
                        storeAboutFragment = new StoreAboutFragment();
                        storeAboutFragment.setArguments(bundle);

                        baseFragment = storeAboutFragment;
                    }
                    break;
            }
            return baseFragment;
        }

        @Override
        public int getCount() {
            // Before the response this returns 2 and the third tab is absent; once storeInfo is
            // set and notifyDataSetChanged runs, it returns 3.
            return storeInfo == null ? COUNT - 1 : COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    /**
     * 加载店铺详情
     */
    private void loadShopInfo(){
        RequestParams requestParams = new RequestParams();
        requestParams.addQueryStringParameter("id", String.valueOf(shopId));
        BaseApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.GET, "http://api.storefront.example:8080/shop/shop_info", requestParams, new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogOut.info(TAG, "API接口返回数据:" + responseInfo.result);
                try {
                    JSONObject jSon = new JSONObject(responseInfo.result);
                    LogOut.info(TAG, "API接口处理状态:" + jSon.getString("state"));
                    //判断请求结果
                    if (jSon.optString("state").equals("success")) {
                        storeInfo = new StoreInfo();
                        // getJSONObject throws when "obj" is absent, which ends in the catch
                        // below; the opt calls give missing fields an empty string or 0.
                        JSONObject storeJsb = jSon.getJSONObject("obj");
                        storeInfo.setBrandIntro(storeJsb.optString("brandIntro"));
                        storeInfo.setBrandLogo(storeJsb.optString("brandLogo"));
                        storeInfo.setDistrName(storeJsb.optString("distrName"));
                        storeInfo.setIntro(storeJsb.optString("intro"));
                        storeInfo.setJoinCondition(storeJsb.optString("joinCondition"));
                        storeInfo.setShopAddress(storeJsb.optString("shopAddress"));
                        storeInfo.setShopName(storeJsb.optString("shopName"));
                        storeInfo.setShopPhone(storeJsb.optString("shopPhone"));
                        // userId later feeds the about page's chat button, and id becomes shopId
                        // in its follow request.
                        storeInfo.setUserId(storeJsb.optInt("userId"));
                        storeInfo.setStoreId(storeJsb.optInt("id"));
                        storeInfo.setType(storeJsb.optInt("type"));
                        storeInfo.setMainSales(storeJsb.optString("mainSales"));

                        String shopName = "" ;
                        // Names longer than 16 characters are cut to the first 16 plus "...", so a
                        // 20-character name shows as 16 characters and three dots; names of 16 or
                        // fewer show unchanged.
                        if(storeInfo.getShopName().length()>16)
                            shopName = storeInfo.getShopName().substring(0, 16)+"...";
                        else
                            shopName = storeInfo.getShopName();
                        titleBarFragment.setTitleLabel(shopName);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, getString(R.string.service_exp), Toast.LENGTH_SHORT).show();
                }
                // Runs after every successful HTTP response, including a non-success state or bad
                // JSON, so the pager recounts its pages from whatever storeInfo now holds.
                viewPager.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // HTTP and network failures leave storeInfo unchanged and skip the recount, so the
                // pager keeps its current pages.
                apiOnFailure(TAG,context,error.getExceptionCode(),msg);
            }
        });

    }
}

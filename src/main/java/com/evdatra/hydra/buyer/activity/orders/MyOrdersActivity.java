/*
 * Hosts three order-list tabs in a ViewPager linked to a TabLayout, opens on the tab given by the
 * intent's "type" extra, and puts a search button in the title bar. The inner adapter creates each
 * list fragment lazily and stores it in the activity's fields, so onEvent reaches the same
 * instances the pager shows. A PaySuccessEvent posted on EventBus reloads the first two tabs, but
 * only those already created. The activity registers with EventBus in onCreate and unregisters in
 * onDestroy, so a destroyed activity stops receiving events.
 */
package com.evdatra.hydra.buyer.activity.orders;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.evdatra.hydra.buyer.BaseActivity;
import com.evdatra.hydra.buyer.R;
import com.evdatra.hydra.buyer.common.LogOut;
import com.evdatra.hydra.buyer.event.PaySuccessEvent;
import com.evdatra.hydra.buyer.pub.BaseFragment;
import com.evdatra.hydra.buyer.pub.TitleBarFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyOrdersActivity extends BaseActivity {
    public final static String TAG = "MyOrdersActivity";

    private MyOrdersActivity context;

    @ViewInject(R.id.tabLayout)
    private TabLayout tabLayout;

    @ViewInject(R.id.viewPager)
    private ViewPager viewPager;

    /**
     * Stay null until the adapter first asks for that position; onEvent checks for null, so a
     * payment event before a tab is built skips that tab.
     */
    WaitPayOrderListFragment waitPayOrderListFragment = null;
    PayedOrderListFragment payedOrderListFragment = null;
    FinishOrderListFragment finishOrderListFragment = null;

    private TitleBarFragment titleBarFragment;

    /**
     * Index of the tab shown first; the values 0, 1 and 2 match the adapter's three positions and
     * titles, and it defaults to the first tab when the extra is absent.
     */
    int orderListType = 0;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_orders);

        ViewUtils.inject(this);

        context = this;

        //注册事件监听
        EventBus.getDefault().register(this);

        initView();
    }


    private void initView() {

        titleBarFragment = (TitleBarFragment) getSupportFragmentManager().findFragmentById(R.id.titleBarFragment);
        titleBarFragment.setTitleLabel("我的订单");
        titleBarFragment.showLeftButton();
        titleBarFragment.setRightButtonForFontIcon(getString(R.string.app_icon_search), appFontIconTypeface, 25, R.color.white);
        titleBarFragment.showRightButton();
        titleBarFragment.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpActivity(context, OrderSearchActivity.class, null);
            }
        });

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null && bundle.containsKey("type")) {
            orderListType = bundle.getInt("type");
        }


        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(adapter);          // 为viewPager设置adapter
        // The page is selected before setupWithViewPager, so the TabLayout takes this page as its
        // selected tab when the two are linked.
        viewPager.setCurrentItem(orderListType);
        tabLayout.setupWithViewPager(viewPager); // 将TabLayout和ViewPager关联起来
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);  // 设置TabLayout的Gravity
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }


    @Override
    protected void onDestroy() {
        //反注册事件监听
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Subscribe
    public void onEvent(PaySuccessEvent event) {
        LogOut.debug(TAG, "收到支付成功事件广播!");
        // Only the first two tabs are reloaded; the third tab's fragment is not touched by this
        // event.
        if (waitPayOrderListFragment != null) waitPayOrderListFragment.reLoadData();
        if (payedOrderListFragment != null) payedOrderListFragment.reLoadData();
    }


    class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        /**
         * Must equal the length of titles, because getPageTitle indexes that array with every
         * position below this count.
         */
        public final int COUNT = 3;
        // 界面标题
        private String[] titles = new String[]{"待付款", "待收货", "已完成"};

        private Context context;

        public MyFragmentPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.context = context;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside 0–2 fall through the switch and return null; getCount keeps
            // requests inside that range.
            BaseFragment fragment = null;
            switch (position) {
                case 0:
                    // Reusing the stored instance keeps the field and the fragment handed to the
                    // pager the same object, which onEvent relies on to reload what is shown.
                    if (waitPayOrderListFragment != null) {
                        LogOut.debug(TAG, "waitPayOrderListFragment 不为空");
                        fragment = waitPayOrderListFragment;
                    } else {
                        waitPayOrderListFragment = new WaitPayOrderListFragment();
                        fragment = waitPayOrderListFragment;
                    }
                    break;
                case 1:
                    if (payedOrderListFragment != null) {
                        LogOut.debug(TAG, "payedOrderListFragment 不为空");
                        fragment = payedOrderListFragment;
                    } else {
                        payedOrderListFragment = new PayedOrderListFragment();
                        fragment = payedOrderListFragment;
                    }
                    break;
                case 2:
                    if (finishOrderListFragment != null) {
                        LogOut.debug(TAG, "finishOrderListFragment 不为空");
                        fragment = finishOrderListFragment;
                    } else {
                        finishOrderListFragment = new FinishOrderListFragment();
                        fragment = finishOrderListFragment;
                    }
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // 生成Tab 页面标题
            return titles[position];
        }
    }

}

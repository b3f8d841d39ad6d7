/*
 * Shows a swipeable guide of three full-screen images that are built once into a list and served
 * to a ViewPager by an inner adapter. Tapping the last image records that the guide was read, then
 * opens the login screen or the main screen depending on whether a last-used phone number is
 * stored. onCreate must fill the list before initView sets the adapter, because the adapter takes
 * its page count and its page views from that list.
 */
package com.evdatra.hydra.buyer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.evdatra.hydra.buyer.common.SharePrefer;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity {

    private final static String TAG = "GuideActivity";
    /**
     * Holds this activity so the network failure callback can pass it to apiOnFailure.
     */
    private GuideActivity context;
    @ViewInject(R.id.guideViewPager)
    private ViewPager guideViewPager;
    /**
     * Pages in display order, where the list index equals the pager position; the adapter adds and
     * removes these same view instances rather than creating new ones.
     */
    private ArrayList<View> guideViewArrayList = new ArrayList<View>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        ViewUtils.inject(this);
        context = this;
        // Runs before initView so the list already holds all three pages when the ViewPager first
        // asks the adapter for its count.
        loadLocalGuideImage();// 加载本地引导图
        initView();
    }

    /**
     * 初始化界面
     *
     **/
    private void initView() {
        guideViewPager.setAdapter(new GuidePagerAdapter());
        guideViewPager.setCurrentItem(0);
    }

    private void loadLocalGuideImage() {
        // One LayoutParams object is shared by all three images, and each image fills the whole
        // page.
        ViewGroup.LayoutParams localLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        ImageView guideOneImageView = new ImageView(this);
        guideOneImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        guideOneImageView.setLayoutParams(localLayoutParams);
        // The image path points into the app's assets and is handed to the application's shared
        // bitmapUtils for display.
        BaseApplication.getInstance().bitmapUtils.display(guideOneImageView, "assets/guide/guide1.jpg");
        guideViewArrayList.add(guideOneImageView);
        ImageView guideTwoImageView = new ImageView(this);
        guideTwoImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        guideTwoImageView.setLayoutParams(localLayoutParams);
        BaseApplication.getInstance().bitmapUtils.display(guideTwoImageView, "assets/guide/guide2.jpg");
        guideViewArrayList.add(guideTwoImageView);
        ImageView guideThreeImageView = new ImageView(this);
        guideThreeImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        guideThreeImageView.setLayoutParams(localLayoutParams);
        BaseApplication.getInstance().bitmapUtils.display(guideThreeImageView, "assets/guide/guide3.jpg");
        guideViewArrayList.add(guideThreeImageView);
        // Only the third and last page gets a click listener, so the guide can be left only from
        // the final page.
        guideThreeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The read flag is stored before either branch, so both routes record it.
                SharePrefer.setGuideReadState(GuideActivity.this, true);
                // An empty stored phone number means there has been no earlier login, so the user
                // goes to LoginActivity; any stored number goes straight to MainActivity.
                if(SharePrefer.getLastUsePhone(GuideActivity.this).equals("")){
                    Intent intent = new Intent(GuideActivity.this, LoginActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(GuideActivity.this, MainActivity.class);
                    startActivity(intent);
                }
                // Finishing removes the guide from the back stack, so Back on the next screen does
                // not return here.
                finish();
            }
        });
    }

    /**
     * On success the callback calls setGuideViewArrayList; on failure it passes the exception code
     * and message to apiOnFailure with this activity as context.
     */
    private void loadRemoteGuideImage() {
        RequestParams params = new RequestParams();
        BaseApplication.getInstance().httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.homeshop.example:8080", new RequestCallBack<Object>() {
            @Override
            public void onSuccess(ResponseInfo<Object> responseInfo) {
                setGuideViewArrayList();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                apiOnFailure("GuideActivity", context, error.getExceptionCode(), msg);
            }
        });
    }

    private void setGuideViewArrayList() {
    }


    /**
     * Pages are the prebuilt views from guideViewArrayList, and each page's key object is the view
     * itself, which is why isViewFromObject compares by identity.
     */
    class GuidePagerAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return guideViewArrayList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same instance that instantiateItem added, so the view has no parent when
            // it is added again later.
            container.removeView(guideViewArrayList.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed whenever it is notified,
            // so it rebuilds all pages instead of keeping the old ones.
            return POSITION_NONE;
        }

        @Override
        public void setPrimaryItem(View container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // The list view is both added to the container and returned as the page key.
            container.addView(guideViewArrayList.get(position));

            return guideViewArrayList.get(position);
        }

    }

}

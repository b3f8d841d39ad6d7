/*
 * Plays a carousel of pictures loaded from URLs in a ViewPager, with a row of dot indicators and
 * timed auto-advance. The host must call setPicUrlArray before startPlay, and call startPlay only
 * after the view exists. startPlay builds the dots, one ImageView per URL and the adapter, then
 * starts a background thread. That thread sends page indexes to a Handler created on the main
 * thread, which moves the pager. The adapter's setPrimaryItem feeds the visible page back into
 * curPageIndex and loopIndex, so the dots and the auto-play order follow manual swipes too.
 */
package com.evdatra.hydra.buyer.pub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.evdatra.hydra.buyer.R;

import java.util.ArrayList;

/**
 * 用于展示多张轮提广告
 */
public class PicPlayFragment extends Fragment {

    public static final String TAG = "PicPlayFragment";
    /**
     * Set in onAttach, which runs before onCreateView, where it is used to build bitmapUtils.
     */
    private Context mContext;

    /**
     * 广告条图片加载工具类
     */
    private BitmapUtils bitmapUtils;

    /**
     * 轮播图页组
     */
    private ArrayList<View> picViewList = new ArrayList<View>();

    /**
     * 轮播商品图片地址
     */
    private String[] picUrlArray;
    /**
     * Count of URLs, kept equal to picUrlArray.length by setPicUrlArray; it decides auto-play, dot
     * styling and which browse screen a tap opens.
     */
    private int picTotal;

    @ViewInject(R.id.picViewPager)
    private ViewPager picViewPager;

    @ViewInject(R.id.pageNoView)
    private LinearLayout pageNoView;

    private Handler switchPlayViewHandler;

    /**
     * Page currently shown by the pager, updated in setPrimaryItem; changePageCodeStyle highlights
     * the dot at this index.
     */
    private int curPageIndex = 0;

    /**
     * Next index the loop thread will post; written by both the loop thread and setPrimaryItem on
     * the main thread.
     */
    private int loopIndex = 0;

    private Thread loopPlayThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Creating the Handler in onCreate ties it to the main thread's looper, so messages from
        // the loop thread are handled where views may be touched.
        handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_pic_play, container, false);
        ViewUtils.inject(this, view);

        bitmapUtils = new BitmapUtils(mContext);

        return view;
    }

    /**
     * 广告播放事件处理器
     */
    private void handler(){
        switchPlayViewHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {

                int picIndex = msg.arg1;

                // Indexes outside the current page list are dropped, such as one posted while
                // startPlay is rebuilding picViewList.
                if(picIndex >= 0 && picIndex < picViewList.size()) {
                    picViewPager.setCurrentItem(picIndex);
                }
            }
        };
    }

    /**
     * 构建图轮播图的页码提示视图
     */
    private void buildPageView(){
        int  focusAdsTotal = picUrlArray.length;
        // Dots are shown only for two or more pictures. removeAllViews keeps repeated startPlay
        // calls from stacking dots, and the first dot starts highlighted to match page 0.
        if(focusAdsTotal > 1){
            pageNoView.removeAllViews();
            pageNoView.setVisibility(View.VISIBLE);
            for (int i=0; i<focusAdsTotal; i++){
                TextView pagePointView = new TextView(getActivity());
                pagePointView.setTextSize(8);
                if(i == 0){
                    pagePointView.setTextColor(getResources().getColor(R.color.app_primary_color));
                    pagePointView.setText(" ● ");
                }else{
                    pagePointView.setTextColor(getResources().getColor(R.color.white));
                    pagePointView.setText(" ● ");
                }
                pageNoView.addView(pagePointView);
            }
        }else{
            pageNoView.setVisibility(View.GONE);
        }
    }

    /**
     * 广告轮播处理器
     */
    private void loopPlayAd(){
        // Auto-play runs only with two or more pictures. Every 5000 ms it posts the next index and
        // wraps at the end, so three pages give 0, 1, 2, 0, ... A running thread from an earlier
        // startPlay is stopped first; onDestroy stops the last one.
        if(loopPlayThread != null){
            loopPlayThread.interrupt();
        }
        if(picTotal > 1){
            loopPlayThread = new Thread(){
                @Override
                public void run() {

                    // Resets to 0 for each new thread, so a restarted carousel begins at the first
                    // page.
                    loopIndex = 0;
                    while(true){
                        if(loopIndex >= picViewList.size()){
                            loopIndex = 0;
                        }

                        Message message = new Message();
                        message.arg1 = loopIndex;
                        switchPlayViewHandler.sendMessage(message);
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            return;
                        }
                        // If setPrimaryItem moved loopIndex during the sleep, counting continues
                        // from the page the user chose. With three pages, a swipe to index 2 makes
                        // this 3, which wraps to 0 on the next pass.
                        loopIndex++;
                    }
                }

            };
            loopPlayThread.start();
        }
    }

    /**
     * 改变图页指示码的样式(轮播引发)
     *
     */
    private  void changePageCodeStyle(){
        int adsListSize = picTotal;
        if(adsListSize > 1) {
            for (int i = 0; i < adsListSize; i++) {
                // Relies on pageNoView having picTotal children, which buildPageView provides
                // since both counts come from the same array.
                TextView view = (TextView) pageNoView.getChildAt(i);
                if (i == curPageIndex) {
                    view.setTextColor(getResources().getColor(R.color.app_primary_color));
                    view.setText(" ● ");
                } else {
                    view.setTextColor(getResources().getColor(R.color.white));
                    view.setText(" ● ");
                }
            }
        }
    }

    /**
     * 开始图片轮播
     */
    public void startPlay(){
        // Skips all work when the fragment is not attached, since getActivity and getResources are
        // needed below.
        if (!isAdded()) return;
        //构建轮播图页码提示视图
        buildPageView();
        picViewList.clear();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        for(int i=0; i<picTotal; i++) {

            ImageView photoImageView = new ImageView(getActivity());
            final String photoUrl = picUrlArray[i];
            final int photoIndex = i;
            photoImageView.setTag(photoUrl);
            photoImageView.setLayoutParams(layoutParams);

            photoImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            //首张图左右进入
            if(i == 0){
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_in);
                photoImageView.setAnimation(animation);
            }

            photoImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One picture opens the single-photo screen under key photo_url, which
                    // SinglerPhotoBrowseActivity reads. More pictures open the multi-picture
                    // browser with the whole array and this page's index.
                    if(picTotal == 1) {
                        Intent intent = new Intent(getActivity(), SinglerPhotoBrowseActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("photo_url", photoUrl);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent(getActivity(), ManyPicBrowseActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putStringArray("photo_url_array", picUrlArray);
                        bundle.putInt("photo_id", photoIndex);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            });

            // Image loading is started here and the view is listed at once, without waiting for
            // the bitmap.
            bitmapUtils.display(photoImageView, photoUrl);
            picViewList.add(photoImageView);
        }

        // A fresh adapter on each call binds the pager to the rebuilt list.
        picViewPager.setAdapter(new AdsPicPagerAdapter());
        picViewPager.setCurrentItem(0);

        //启动广告轮播线程
        loopPlayAd();
    }

    public void setPicUrlArray(String[] picUrlArray) {
        this.picUrlArray = picUrlArray;
        // The array must be non-null because its length is read here.
        picTotal = this.picUrlArray.length;
    }

    /**
     * 设置容器高度
     */
    public void setPlayViewHeight(int height){
        ViewGroup.LayoutParams lp = picViewPager.getLayoutParams();
        lp.height = height;
        picViewPager.setLayoutParams(lp);
    }

    /**
     * 获取ImageView列表
     */
    public ArrayList<View> getPhotoImageViewList() {
        return picViewList;
    }

    @Override
    public void onAttach(Activity activity) {
        this.mContext = activity;
        super.onAttach(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Interrupting wakes the thread out of sleep with InterruptedException, which ends its
        // loop.
        if(loopPlayThread != null){
            loopPlayThread.interrupt();
        }
    }

    /**
     * 轮播图Pager适配器
     */
    class AdsPicPagerAdapter extends PagerAdapter {

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getCount() {
            return picViewList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every item as changed on a data set change, so
            // it recreates the views instead of keeping old ones.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public void setPrimaryItem(View container, int position, Object object) {
            // The pager calls this repeatedly, so the check restyles dots only when the page
            // actually changes. Syncing loopIndex lets auto-play continue from a swiped page.
            if(curPageIndex != position) {
                curPageIndex = position;
                loopIndex = position;
                //改变指示码样式
                changePageCodeStyle();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position){

            // Each position returns its own view from picViewList as the key object, which
            // isViewFromObject compares by identity.
            container.addView(picViewList.get(position));

            return picViewList.get(position);
        }
    }
}

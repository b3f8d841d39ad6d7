/*
 * Full-screen browser over several images passed in the intent. init reads photo_url_array and an
 * optional photo_id. It builds one PhotoView per address, loads each through the application's
 * bitmapUtils and hands the fixed list to SamplePagerAdapter. The adapter adds and removes those
 * same views and, in setPrimaryItem, updates the page counter and records the current index and
 * address. A photo tap posts an empty message to toolBarToggleHandler, which slides the toolbar
 * out or in.
 */
package com.evdatra.hydra.buyer.pub;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evdatra.hydra.buyer.BaseActivity;
import com.evdatra.hydra.buyer.BaseApplication;
import com.evdatra.hydra.buyer.R;
import com.evdatra.hydra.buyer.view.HackyViewPager;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ManyPicBrowseActivity extends BaseActivity {
    private static final String TAG = "ManyPicBrowseActivity";
    @ViewInject(R.id.photoViewPager)
    private HackyViewPager photoViewPager; //图片展示HackyViewPager
    ArrayList<View> viewArrayList = new ArrayList<>();

    @ViewInject(R.id.topToolBarView)
    private LinearLayout topToolBarView; //顶部工具条

    /**
     * -1 makes the first setPrimaryItem call, for any position, count as a change.
     */
    int curPager = -1;
    int curBrowsePhotoID = 0;
    String curBrowsePhotoUrl = "";

    /**
     * Each onCreate sets it to a handler bound to this activity's toolbar.
     */
    private Handler toolBarToggleHandler;
    private String[] picArray;

    @ViewInject(R.id.pageView)
    private LinearLayout pageView;
    @ViewInject(R.id.countPageTextView)
    private TextView countPageTextView; //图片计数
    @ViewInject(R.id.curpageTextView)
    private TextView curPageTextView; //当前页数


    private int picTotal = 0;
    private int picViewNo = 0;  //默认显示第0幅

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_pic_browse);
        ViewUtils.inject(this); //注入视图

        init();

        handler(); //处理器
    }

    public void init() {
        //得到图片
        Bundle bundle = this.getIntent().getExtras();

        //默认多图数组图片
        if (bundle != null && bundle.containsKey("photo_url_array")) {
            String[] picArray_temp = bundle.getStringArray("photo_url_array");

            if (bundle.containsKey("photo_id")) {
                picViewNo = bundle.getInt("photo_id");
            } else {
                picViewNo = 0;
            }

            picArray = picArray_temp;
            picTotal = picArray.length;
        } else { //没有照片,显示失败
            // Without the array key the activity finishes and returns before the pager or counter
            // is touched; onCreate still goes on to create the handler.
            Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
            //退出
            this.finish();
            return;
        }

        //绘制界面
        for (int i = 0; i < picArray.length; i++) {
            // Every view is built up front and kept in viewArrayList for the adapter; the address
            // stored as the tag is what setPrimaryItem reads back.
            PhotoView view = new PhotoView(this);
            view.setTag(picArray[i]);
            view.setOnPhotoTapListener(new PhotoTabListener());

            BaseApplication.getInstance().bitmapUtils.display(view, picArray[i]);
            viewArrayList.add(view);
        }

        // Runs after picTotal is set and shows page 1 of picTotal until the pager reports a
        // primary page.
        buildPageView();

        photoViewPager.setAdapter(new SamplePagerAdapter());

        // With photo_id 1 the pager opens on the second image; 0 or a missing key shows the first.
        if (picViewNo > 0) {
            photoViewPager.setCurrentItem(picViewNo);
        } else {
            photoViewPager.setCurrentItem(0);
        }
    }

    /**
     * 切换顶部工具条的显示与隐藏
     */
    public void handler() {
        toolBarToggleHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // isShown is true only while the toolbar and its ancestors are visible, so
                // successive taps alternate between the push_up_out and push_down_in animations.
                if (topToolBarView.isShown()) {
                    topToolBarView.setAnimation(AnimationUtils.loadAnimation(ManyPicBrowseActivity.this, R.anim.push_up_out));
                    topToolBarView.setVisibility(View.GONE);
                } else {
                    topToolBarView.setAnimation(AnimationUtils.loadAnimation(ManyPicBrowseActivity.this, R.anim.push_down_in));
                    topToolBarView.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    @OnClick(R.id.backButton)
    public void backButtonOnClick(View v) {
        this.finish();
    }

    private void buildPageView(){
        if(picTotal > 0){
            countPageTextView.setText(String.valueOf(picTotal));
            curPageTextView.setText(String.valueOf(1));
            pageView.setVisibility(View.VISIBLE);
        }else
            pageView.setVisibility(View.GONE);
    }

    /**
     * 照片点击监听事件
     */
    private class PhotoTabListener implements PhotoViewAttacher.OnPhotoTapListener {
        @Override
        public void onPhotoTap(View view, float x, float y) {
            toolBarToggleHandler.sendEmptyMessage(0);
        }
    }


    class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return picTotal;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            //动态添加视图
            container.addView(viewArrayList.get(position));

            // Returns the view itself as the page key, which isViewFromObject compares by
            // identity.
            return viewArrayList.get(position);
        }

        @Override
        public void setPrimaryItem(View container, int position, Object object) {
            // The pager calls this repeatedly for the same page, so work happens only on a change.
            // Moving from page 0 to 2 sets the counter text to 3 and records index 2 with that
            // view's address.
            if (position != curPager) { //更新
                curPager = position;
                //更新图片页数
               curPageTextView.setText(String.valueOf(curPager+1));
                //更新当前图片结构体
                PhotoView view = (PhotoView) viewArrayList.get(position);
                curBrowsePhotoID = position;
                curBrowsePhotoUrl = (String) view.getTag();
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in viewArrayList, so instantiateItem can add the
            // same instance back.
            container.removeView(viewArrayList.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed whenever
            // notifyDataSetChanged is called.
            return POSITION_NONE;
        }

    }
}

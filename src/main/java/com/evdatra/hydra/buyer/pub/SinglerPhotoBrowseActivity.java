/*
 * Shows one picture from a URL in a zoomable PhotoView, with a loading view and a failure view
 * over it. The URL arrives in the launching Intent under photo_url, and an optional
 * is_show_title_bar flag of false hides the top bar. Loading goes through the app-wide BitmapUtils
 * with bitmapLoadCallBack. Success hides both hint views and sets the bitmap; failure switches to
 * a retry hint. Tapping the picture or the back button closes the screen.
 */
package com.evdatra.hydra.buyer.pub;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evdatra.hydra.buyer.BaseActivity;
import com.evdatra.hydra.buyer.BaseApplication;
import com.evdatra.hydra.buyer.R;
import com.evdatra.hydra.buyer.common.LogOut;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 单张图片展示
 */
public class SinglerPhotoBrowseActivity extends BaseActivity {

    private static final String TAG = "SinglerPhotoBrowseActivity";

    @ViewInject(R.id.photoImageView)
    private PhotoView photoImgaeView;

    @ViewInject(R.id.dataLoadingView)
    private LinearLayout dataLoadingView;

    @ViewInject(R.id.notFoundView)
    private LinearLayout notFoundView;

    @ViewInject(R.id.topToolBarView)
    private LinearLayout topToolBarView;

    @ViewInject(R.id.hintTextView)
    private TextView hintTextView;

    private String photoUrl = "";
    private boolean isShowTitleBar = true;

    private Handler showImageHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_singler_photo_view);
        // Binds the annotated views and the @OnClick back handler; initView relies on these
        // fields.
        ViewUtils.inject(this);
        initView();
    }

    public void initView(){

        //接收页面参数
        Bundle bundle = getIntent().getExtras();
        if(bundle != null && bundle.containsKey("photo_url")){
            photoUrl = bundle.getString("photo_url");
            if (bundle.containsKey("is_show_title_bar")){
                isShowTitleBar = bundle.getBoolean("is_show_title_bar");
                if(!isShowTitleBar){
                    topToolBarView.setVisibility(View.GONE);
                }
            }
        }else{
            Toast.makeText(this, "参数错误", Toast.LENGTH_SHORT).show();
            finish();
        }

        photoImgaeView.setOnPhotoTapListener(new PhotoTabListener());

        loadPhoto();
    }


    /**
     * Shared by every load attempt, so a retry through loadPhoto gets the same success and failure
     * handling.
     */
    BitmapLoadCallBack<PhotoView> bitmapLoadCallBack = new BitmapLoadCallBack<PhotoView>() {

        @Override
        public void onLoadCompleted(PhotoView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
            LogOut.debug(TAG, "加载远程图片完成");
            // Both hint views are hidden before the image is set, so the picture is not covered.
            closeHintView();
            setBitmap(container, bitmap);
        }

        @Override
        public void onLoadFailed(PhotoView container, String uri, Drawable drawable) {
            LogOut.debug(TAG, "加载远程图片失败");
            reloadPhoto();
        }

        @Override
        public void onLoadStarted(PhotoView container, String uri, BitmapDisplayConfig config) {
            LogOut.debug(TAG, "开始加载照片...");
        }
    };

    public void loadPhoto(){
        LogOut.debug(TAG, "正在加载单张照片...,URL:" + photoUrl);

        //app全局图片加载器加载
        BaseApplication.getInstance().bitmapUtils.display(photoImgaeView, photoUrl, bitmapLoadCallBack);
    }

    private void reloadPhoto(){
        hintTextView.setText("图片加载失败,点击重试!");
        // Set again on each failure; assigning replaces the previous listener, so repeated
        // failures keep a single listener.
        hintTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters here. viewSwitch sees the failure view showing and the loading
                // view hidden, so it brings the loading view back. The old image is then cleared
                // before loading again.
                viewSwitch();
                photoImgaeView.setImageDrawable(null);
                loadPhoto();
            }
        });
        // Called while loading is shown, so this swaps the loading view for the failure view.
        viewSwitch();
    }

    @OnClick({R.id.backButton})
    public void backButtonOnClick(View view){
        finish();
    }

    private void viewSwitch(){
        // isShown is true only if the view and all its ancestors are visible, so the toggle
        // decides from what the user actually sees.
        if (dataLoadingView.isShown()){
            dataLoadingView.setVisibility(View.GONE);
            notFoundView.setVisibility(View.VISIBLE);
        }else{
            dataLoadingView.setVisibility(View.VISIBLE);
            notFoundView.setVisibility(View.GONE);
        }

    }

    private void closeHintView(){
        dataLoadingView.setVisibility(View.GONE);
        notFoundView.setVisibility(View.GONE);
    }

    private class PhotoTabListener implements PhotoViewAttacher.OnPhotoTapListener {

        @Override
        public void onPhotoTap(View view, float x, float y) {
            finish();
        }
    }

}

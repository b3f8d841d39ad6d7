/*
 * Shows a placeholder for pages with no data: a container holding a hint text and a hint image.
 * onCreateView inflates the layout, binds the three annotated fields through ViewUtils.inject and
 * sets the default hint text. Every public setter therefore works only after the view has been
 * created. The host then adjusts text, color, size, image and click handling, and toggles the
 * container with showNoFoundView and hideNoFoundView.
 */
package com.evdatra.hydra.buyer.pub;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.evdatra.hydra.buyer.R;

/**
 * 页面缺省布局
 */
public class NoFoundFragment extends Fragment {

    @ViewInject(R.id.noFoundView)
    private LinearLayout noFoundView;

    @ViewInject(R.id.hintTextView)
    private TextView hintTextView;

    @ViewInject(R.id.hintImageView)
    private ImageView hintImageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_no_found, container, false);
        // Fills the @ViewInject fields from the inflated view; initView must run after this or
        // hintTextView is still null.
        ViewUtils.inject(this, view);
        initView();
        return view;
    }

    private void initView() {
        hintTextView.setText(getString(R.string.no_found_data));
    }

    /**
     * 设置缺省页背景区域提示文字
     * @param hintText 提示文字
     * @param colorResourceID 文字颜色配置
     * @param hintTextSize 文字大小
     */
    public void setHintText(final String hintText, final int colorResourceID, final float hintTextSize){

        // Each argument is applied only when it is set: non-empty text, a positive color resource
        // ID, a positive size. For example, setHintText(null, 0, 14f) changes the size alone.
        if (hintText != null && hintText.length() > 0){
            hintTextView.setText(hintText);
        }

        if (colorResourceID > 0){
            // colorResourceID is a resource ID resolved to a color here, not a color value.
            hintTextView.setTextColor(getResources().getColor(colorResourceID));
        }

        if (hintTextSize > 0){
            hintTextView.setTextSize(hintTextSize);
            hintTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    /**
     * 设置缺省提示图
     * @param hintImageResourceID 缺省图ID
     */
    public void setHintImage(final int hintImageResourceID){
        if (hintImageResourceID > 0) hintImageView.setImageResource(hintImageResourceID);
    }

    /**
     * 使用默认提示图标
     */
    public void useDefaultHintIcon(){
        hintImageView.setImageResource(R.mipmap.no_found_icon);
    }

    /**
     * 使用警告提示图标
     */
    public void useWranHintIcon(){
        hintImageView.setImageResource(R.mipmap.warn);
    }

    /**
     * 显示无数据视图
     */
    public void showNoFoundView(){
        noFoundView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏无数据视图
     */
    public void hideNoFoundView(){
        noFoundView.setVisibility(View.GONE);
    }

    /**
     * 为缺省图区域绑定点击事件
     * @param clickListener 点击事件的处理匿名内部类
     */
    public void setHintImageOnClick(View.OnClickListener clickListener){
        // A null listener is ignored, so an existing listener stays bound.
        if (clickListener != null){
            hintImageView.setOnClickListener(clickListener);
        }
    }


}

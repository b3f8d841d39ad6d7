/*
 * Reusable list-row fragment. onCreateView inflates the row, binds its views with xUtils and sets
 * the icon font on the right-hand detail icon. The host then configures the row through setters
 * for text, height, icons, an attached label and a click target. Those setters touch injected
 * views, so they work only after onCreateView has run; ExampleFragment, for instance, calls them
 * from its own onCreateView after finding the child fragment. setItemClick only records a class
 * and a bundle, which itemButtonOnClick reads on each tap.
 */
package com.evdatra.hydra.buyer.pub;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evdatra.hydra.buyer.BaseApplication;
import com.evdatra.hydra.buyer.R;

/**
 * 列表项目
 */
public class ListItemFragment extends BaseFragment {
    private Context context;
    private Bundle bundle;
    /**
     * Null until setItemClick runs; while it is null, taps on the row do nothing.
     */
    private Class jumpActivityClass;

    @ViewInject(R.id.itemBtn)
    private LinearLayout itemBtn; //项目按钮

    @ViewInject(R.id.itemLabelTextView)
    private TextView itemLabelTextView; //项目标签

    @ViewInject(R.id.attachLabelTextView)
    private TextView attachLabelTextView; //附加项目标签

    @ViewInject(R.id.itemIconTextView)
    private TextView itemIconTextView; //列表图标,图标字体

    @ViewInject(R.id.itemIconImageView)
    private ImageView itemIconImageView; //列表图标,图片

    @ViewInject(R.id.itemDetailIcon)
    private TextView itemDetailIcon; //项目详细图标


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_list_item, container,
                false);

        ViewUtils.inject(this, view);

        initView();

        return view;
    }

    private void initView() {
        // Uses the application-wide typeface, not the base class's baseFontIconTypeface field.
        itemDetailIcon.setTypeface(BaseApplication.getInstance().baseIconFace);
    }

    /**
     * 设置项目高度
     *
     * @param height 项目高度
     */
    public void setItemHeight(Integer height) {
        // Height is in pixels; the new params object replaces any margins the layout gave itemBtn.
        itemBtn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
    }

    /**
     * 设置项目文本内容
     *
     * @param itemTxt 项目文本
     */
    public void setItemText(String itemTxt, Integer textColor) {
        itemLabelTextView.setText(itemTxt);

        // textColor is a colour resource id resolved through getResources, not a colour value;
        // null keeps the current colour.
        if (textColor != null)
            itemLabelTextView.setTextColor(getResources().getColor(textColor));
    }

    //隐藏整个项目按钮
    public void hide() {
        itemBtn.setVisibility(View.GONE);
    }

    /**
     * 设置项目文本内容
     *
     * @param itemTxt          项目文本
     * @param textColorIDRes   文本颜色
     * @param itemTextFontSize 标签文字大小
     */
    public void setItemText(String itemTxt, Integer textColorIDRes, Float itemTextFontSize) {
        itemLabelTextView.setText(itemTxt);

        if (textColorIDRes != null)
            itemLabelTextView.setTextColor(getResources().getColor(textColorIDRes));

        // Null or non-positive sizes keep the current size; the one-argument setTextSize takes
        // scaled pixels.
        if (itemTextFontSize != null && itemTextFontSize > 0) //文字大小
            itemLabelTextView.setTextSize(itemTextFontSize);

    }

    /**
     * 设置项目点击跳转设置
     *
     * @param jumpActivity    跳转到Activity类
     * @param classJumpParams 跳转参数
     */
    public void setItemClick(Class jumpActivity, Bundle classJumpParams) {
        jumpActivityClass = jumpActivity;

        // Overwrites any earlier target; passing a null class turns the click off again.
        this.bundle = classJumpParams;
    }

    /**
     * 列表项目LinearLayout按钮单击事件
     */
    @OnClick(R.id.itemBtn)
    public void itemButtonOnClick(View v) {
        if (jumpActivityClass != null) {
            Intent intent = new Intent(getActivity(), jumpActivityClass);

            if(bundle != null)
                intent.putExtras(bundle);

            startActivity(intent);
        }
    }

    /**
     * 隐藏当面项目的图标
     */
    public void hideItemIcon() {
        itemIconTextView.setVisibility(View.GONE);
    }

    /**
     * 设置项目前面的图标
     *
     * @param iconFontStr  图标字体字符串
     * @param iconFontFace 字体
     */
    public void setItemIcon(int iconDrawableID, String iconFontStr, Typeface iconFontFace, int iconFontIDRes) {
        // The drawable branch runs only when an id is given and both font arguments are null.
        // Otherwise the drawable is ignored: setItemIcon(5, text, face, 0) still uses the font
        // icon.
        if (iconDrawableID > 0 && iconFontStr == null && iconFontFace == null) {
            // Neither branch makes itemIconTextView visible again, so once this branch or
            // hideItemIcon hides it, it stays hidden for this view.
            itemIconTextView.setVisibility(View.GONE);

            itemIconImageView.setImageDrawable(getResources().getDrawable(iconDrawableID));
            itemIconImageView.setVisibility(View.VISIBLE);
        } else {
            itemIconImageView.setVisibility(View.GONE);

            itemIconTextView.setText(iconFontStr);
            itemIconTextView.setTypeface(iconFontFace);
            // A colour id of 0 or below keeps the current icon colour.
            if (iconFontIDRes > 0)
                itemIconTextView.setTextColor(getResources().getColor(iconFontIDRes));
        }
    }

    /**
     * 获取自定义按钮LinearLayout控件
     *
     * @return 返回现在控件
     */
    public LinearLayout getItemButtonView() {
        return itemBtn;
    }

    /**
     * 设置附加标签
     */
    public void setAttachLabel(String labelText, int fontColor, float labelTextSize, Drawable background) {
        // fontColor is a colour resource id; 0 skips the change, and a labelTextSize of 0 likewise
        // keeps the current size.
        if (fontColor > 0)
            attachLabelTextView.setTextColor(getResources().getColor(fontColor));

        if (labelTextSize > 0)
            attachLabelTextView.setTextSize(labelTextSize);

        // The label is shown only when text is given; null or empty text leaves both the old text
        // and the visibility as they were.
        if (!TextUtils.isEmpty(labelText)) {
            attachLabelTextView.setText(labelText);
            attachLabelTextView.setVisibility(View.VISIBLE);
        }

        if (background != null) {
            attachLabelTextView.setBackground(background);
        }
    }

    /**
     * 隐藏项目详细图标,就是屏幕右侧图标
     */
    public void hideDetailIcon() {
        itemDetailIcon.setVisibility(View.GONE);
    }

    /**
     * 获取附加标签
     *
     * @return 返回附加标签TextView组件
     */
    public TextView getAttachLabelView() {
        return attachLabelTextView;
    }
}

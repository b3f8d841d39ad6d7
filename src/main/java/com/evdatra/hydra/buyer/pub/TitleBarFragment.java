/*
 * Supplies a reusable title bar with a title and left and right buttons, each showing font-icon
 * text, plain text, or text with a drawable. onCreateView inflates the layout, binds the annotated
 * views and makes the left button a back icon whose click finishes the host activity. Hosts must
 * call the setters after the view exists, since before that the bound fields are null. Color
 * arguments are resource IDs resolved through getResources, and a null size or color leaves the
 * current value unchanged.
 */
package com.evdatra.hydra.buyer.pub;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evdatra.hydra.buyer.BaseApplication;
import com.evdatra.hydra.buyer.R;

/**
 * 头部标题栏碎片
 */
public class TitleBarFragment extends Fragment {

    @ViewInject(R.id.titleBarView)
    private LinearLayout titleBarView;

    @ViewInject(R.id.leftButton)
    private LinearLayout leftButton;

    @ViewInject(R.id.rightButton)
    private LinearLayout rightButton;

    @ViewInject(R.id.leftButtonIcon)
    private TextView leftButtonIcon;

    @ViewInject(R.id.titleTextView)
    private TextView titleTextView;

    @ViewInject(R.id.rightButtonIcon)
    private TextView rightButtonIcon;

    public TitleBarFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_title_bar, container, false);
        ViewUtils.inject(this, view);
        initView();

        return view;
    }

    /**
     * 页面初始化
     */
    private void initView(){
        // The back glyph comes from a string resource drawn with the app's icon typeface at size
        // 25; a null color keeps the current text color.
        setLeftButtonForFontIcon(getString(R.string.app_icon_back), BaseApplication.getInstance().appIconFace, 25, null);
    }

    @OnClick({R.id.leftButton})
    public void leftButtonOnClick(View view){
        // Closes the whole host activity, so the default left button acts as a back action.
        getActivity().finish();
    }

    /**
     * 显示左按钮
     */
    public void showLeftButton(){
        // The icon and text setters never change visibility; this and showRightButton are the only
        // calls that do.
        leftButton.setVisibility(View.VISIBLE);
    }

    /**
     * 显示右按钮
     */
    public void showRightButton(){
        rightButton.setVisibility(View.VISIBLE);
    }

    /**
     * 设置标题
     */
    public void setTitleLabel(String titleString){
        titleTextView.setText(titleString);
    }

    /**
     * 设置左按钮为图标
     */
    public void setLeftButtonForFontIcon(String fontIconText, Typeface typeface, Integer iconSize, Integer iconColor){
        leftButtonIcon.setText(fontIconText);
        leftButtonIcon.setTypeface(typeface);
        if(iconSize != null) {
            // setTextSize takes sp units; the Integer is unboxed and widened to float.
            leftButtonIcon.setTextSize(iconSize);
        }

        if (iconColor != null){
            // iconColor is a color resource ID, not an ARGB value.
            leftButtonIcon.setTextColor(getResources().getColor(iconColor));
        }
    }

    /**
     * 设置右按钮为图标
     */
    public void setRightButtonForFontIcon(String fontIconText, Typeface typeface, Integer iconSize, Integer iconColor){
        rightButtonIcon.setText(fontIconText);
        rightButtonIcon.setTypeface(typeface);
        if(iconSize != null) {
            rightButtonIcon.setTextSize(iconSize);
        }

        if (iconColor != null){
            rightButtonIcon.setTextColor(getResources().getColor(iconColor));
        }
    }

    /**
     * 设置左按钮文本
     */
    public void setLeftButtonForText(String btnText, Integer textColor){
        // Only the text changes; the typeface set earlier, such as the icon face from initView,
        // stays, as does the size.
        leftButtonIcon.setText(btnText);

        if (textColor != null){
            leftButtonIcon.setTextColor(getResources().getColor(textColor));
        }
    }

    /**
     * 设置右按钮文本
     */
    public void setRightButtonForText(String btnText, Integer textColor){
        rightButtonIcon.setText(btnText);

        if (textColor != null){
            rightButtonIcon.setTextColor(getResources().getColor(textColor));
        }
    }

    /**
     * 设置左按钮为图片
     */
    public void setLeftButtonForTextAndIcon(String btnText, Drawable btnIconDrawable, Integer color){
        leftButtonIcon.setText(btnText);

        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first; without this the icon could draw at zero size. The drawable must not
        // be null.
        btnIconDrawable.setBounds(0, 0, btnIconDrawable.getMinimumWidth(), btnIconDrawable.getMinimumHeight());
        // Places the drawable to the left of the text and clears the other three sides.
        leftButtonIcon.setCompoundDrawables(btnIconDrawable, null, null, null);


        if (color != null){
            leftButtonIcon.setTextColor(getResources().getColor(color));
        }
    }

    /**
     * 设置右按钮为图片
     */
    public void setRightButtonForTextAndIcon(String btnText, Drawable btnIconDrawable, Integer color){
        rightButtonIcon.setText(btnText);

        // Same bounds step as the left button; this icon also goes to the left of the text.
        btnIconDrawable.setBounds(0, 0, btnIconDrawable.getMinimumWidth(), btnIconDrawable.getMinimumHeight());
        rightButtonIcon.setCompoundDrawables(btnIconDrawable, null, null, null);

        if (color != null){
            rightButtonIcon.setTextColor(getResources().getColor(color));
        }
    }

    /**
     * 获取左按钮
     * @return  左按钮
     */
    public LinearLayout getLeftButton() {
        // Setting a click listener on the returned view replaces the @OnClick handler that
        // finishes the activity.
        return leftButton;
    }

    /**
     * 获取右按钮
     * @return 右按钮
     */
    public LinearLayout getRightButton() {
        return rightButton;
    }

    /**
     * 设置标题背景色
     * @param colorID 背景色ID
     */
    public void setTitleBarBackgroundColor(int colorID){
        // IDs of 0 or below are ignored, leaving the background unchanged.
        if (colorID > 0) titleBarView.setBackgroundColor(getResources().getColor(colorID));
    }

}

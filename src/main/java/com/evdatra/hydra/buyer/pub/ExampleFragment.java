/*
 * Demo screen for reusable pieces. onCreateView inflates the layout and injects views and click
 * handlers through xUtils. It then configures two child fragments declared in that layout: it
 * starts a PicPlayFragment slideshow over photoUrlArray and sets an icon and text on a
 * ListItemFragment. The four button handlers show a plain dialog or a warning dialog with confirm
 * and cancel, or they open SinglerPhotoBrowseActivity or ManyPicBrowseActivity with image
 * addresses in the intent extras.
 */
package com.evdatra.hydra.buyer.pub;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evdatra.hydra.buyer.BaseApplication;
import com.evdatra.hydra.buyer.R;
import com.evdatra.hydra.buyer.view.CircularImageView;

/**
 * 列表Demo页面
 */
public class ExampleFragment extends Fragment {
    public static final String TAG = "ExampleFragment";

    /**
     * The slideshow and the multi-photo browser share this array, so any photo_id passed with it
     * must stay within its three entries.
     */
    String[] photoUrlArray = new String[]{"http://pica.nipic.com/2008-03-28/200832810200350_2.jpg", "http://pic4.nipic.com/20090903/2125404_132352014851_2.jpg", "http://pic23.nipic.com/20120918/10031483_133215033311_2.jpg"};

    private ListItemFragment itemFragment;
    private PicPlayFragment picPlayFragment;

    //自定义视图通过xUtils实现
    @ViewInject(R.id.circularImageView)
    private CircularImageView circularImageView; //普通自定义视图


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentBaseView = inflater.inflate(R.layout.fragment_example,
                container, false);
        // Must run before circularImageView or any @OnClick handler is used, because xUtils binds
        // both from this view.
        ViewUtils.inject(this, fragmentBaseView); //ViewUtils注入Fragment

        // The child fragments exist only once the layout is inflated, so they are looked up after
        // inflate; findFragmentById returns null when no fragment has that id.
        picPlayFragment = (PicPlayFragment) getChildFragmentManager().findFragmentById(
                R.id.picPlayFragment);

        //设置播放图片数组
        picPlayFragment.setPicUrlArray(photoUrlArray);
        //开始播放
        picPlayFragment.startPlay();

        itemFragment = (ListItemFragment) getChildFragmentManager().findFragmentById(R.id.itemFragment);
        // Drawable id 0 with a font string and a typeface makes setItemIcon take its icon-font
        // branch; colour id 0 leaves the icon's text colour unchanged.
        itemFragment.setItemIcon(0, getString(R.string.icon_coffee), BaseApplication.getInstance().baseIconFace, 0);
        // A null colour id keeps the label colour the layout gave it.
        itemFragment.setItemText("列表项目", null);
        return fragmentBaseView;
    }

    //使用ViewUtils绑定按钮事件
    @OnClick(R.id.normalButton)
    public void buttonOnClick(View v) {
        SweetAlertDialog alertDialog = new SweetAlertDialog(getActivity());
        alertDialog.setTitleText("系统消息");
        alertDialog.setContentText("这是一个普通消息对话框");
        alertDialog.setConfirmText("确定");
        alertDialog.show();
    }

    @OnClick(R.id.warningButton)
    public void warningDialogButtonClick(View v) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE);
        sweetAlertDialog.setTitleText("系统消息");
        sweetAlertDialog.setContentText("这是一个警告提示对话框\n带确定和取消按钮");
        sweetAlertDialog.setConfirmText("确定");
        // This listener only shows a toast and does not dismiss the dialog, unlike the cancel
        // listener below.
        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                Toast.makeText(getActivity(), "您点击了确定按钮", Toast.LENGTH_SHORT).show();
            }
        });
        sweetAlertDialog.setCancelText("取消");
        sweetAlertDialog.showCancelButton(true);
        sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                Toast.makeText(getActivity(), "您点击了取消按钮", Toast.LENGTH_SHORT).show();
                sweetAlertDialog.dismiss();
            }
        });
        sweetAlertDialog.show();
    }

    @OnClick(R.id.singlePhotoBrowseButton)
    private void singlePhotoBrowseButtonClick(View v) {
        Bundle bundle = new Bundle();
        // The single image address travels under the photo_url key.
        bundle.putString("photo_url", "http://pic23.nipic.com/20120812/8092962_193710223307_2.jpg");
        Intent intent = new Intent(getActivity(), SinglerPhotoBrowseActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @OnClick(R.id.morePhotoBrowseButton)
    private void morePhotoBrowseButtonClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putStringArray("photo_url_array", photoUrlArray);
        // Makes ManyPicBrowseActivity open on the second picture, because its init moves the pager
        // to photo_id whenever that value is above zero.
        bundle.putInt("photo_id", 1);
        Intent intent = new Intent(getActivity(), ManyPicBrowseActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 渲染自定义视图
     */
    private void renderCustomView() {

    }
}

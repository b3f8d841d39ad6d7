/*
 * Shows the app name and the installed version on a screen whose title bar shows its left button.
 * ViewUtils.inject must run after setContentView and before the injected TextViews are used,
 * because they stay null until then.
 */
package com.evdatra.hydra.buyer;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.evdatra.hydra.buyer.pub.TitleBarFragment;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 关于:应用名称与版本号
 */
public class AboutActivity extends BaseActivity {
    private static final String TAG = "AboutActivity";

    @ViewInject(R.id.appNameTextView)
    private TextView appNameTextView;
    @ViewInject(R.id.versionTextView)
    private TextView versionTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ViewUtils.inject(this);

        // The title bar is looked up by id in the layout just set, and the cast assumes that
        // fragment is a TitleBarFragment.
        TitleBarFragment titleBarFragment = (TitleBarFragment) getSupportFragmentManager().findFragmentById(R.id.titleBarFragment);
        titleBarFragment.setTitleLabel("关于");
        titleBarFragment.showLeftButton();

        appNameTextView.setText(R.string.app_name);
        try {
            // Reads versionName of this app's own package with flags 0. For a versionName X the
            // label becomes "版本 X".
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionTextView.setText("版本 " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // On failure the stack trace is printed and the version label keeps whatever text the
            // layout gave it.
            e.printStackTrace();
        }
    }
}

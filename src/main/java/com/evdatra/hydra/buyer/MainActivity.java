/*
 * Hosts five tab fragments in one container and shows one at a time by hiding the previous one and
 * adding or re-showing the chosen one; each tab click needs a stored user id and otherwise opens
 * the login screen. On creation it shows the home tab, starts an HTTP version check and handles
 * any push payload, which arrives either in the launching intent's extras or through pushHandler.
 * Both push routes fill the static pushMessage/pushCustomKey pair and call processPush, which
 * reads a JSON key to open a goods detail or store screen. A newer inner version reveals an update
 * panel whose button downloads an APK, checks that it carries this app's package name and signing
 * certificates, then starts the installer and ends the process.
 */
package com.evdatra.hydra.buyer;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.evdatra.hydra.buyer.activity.askbuy.AskBuyFragment;
import com.evdatra.hydra.buyer.activity.focus.FocusFragment;
import com.evdatra.hydra.buyer.activity.goods.GoodsDetailActivity;
import com.evdatra.hydra.buyer.activity.goods.ShoppingCartFragment;
import com.evdatra.hydra.buyer.activity.home.HomeFragment;
import com.evdatra.hydra.buyer.activity.store.StoreActivity;
import com.evdatra.hydra.buyer.activity.user.UserCenterFragment;
import com.evdatra.hydra.buyer.common.AppConfig;
import com.evdatra.hydra.buyer.common.LogOut;
import com.evdatra.hydra.buyer.common.SharePrefer;
import com.evdatra.hydra.buyer.model.PushMessage;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.feezu.liuli.timeselector.Utils.TextUtil;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * APP 入口,会包含主菜单(tab),和如下功能 1. 主界,2.用户中心,3,..
 */
public class MainActivity extends BaseActivity {

    /**
     * Log tag for every LogOut call in this class.
     */
    private final static String TAG = "MainActivity";

    /**
     * Fragment tags are passed to the fragment transaction and are also compared in switchTab to
     * pick the tab to highlight, so all five values must stay distinct.
     */
    private final static String TAG_HOME = "home";
    private final static String TAG_FOCUS = "focus";
    private final static String TAG_ASK_BUY = "ask_buy";
    private final static String TAG_SHOPPING_CART = "shopping_cart";
    private final static String TAG_USER_CENTER = "user_center";

    /**
     * The fragment now visible. addFragment hides it before showing another, so it must be
     * non-null before the first addFragment call; onCreate sets it to homeFragment first.
     */
    Fragment lastShowFragment;
    /**
     * Replaced with a fresh transaction on every addFragment call, because a committed transaction
     * cannot be committed again.
     */
    FragmentTransaction transaction;

    /**
     * Tab fragments are created on the first click of their tab and then kept, so later clicks
     * re-show the same instance instead of adding a second copy.
     */
    HomeFragment homeFragment;
    FocusFragment focusFragment;
    AskBuyFragment askBuyFragment;
    ShoppingCartFragment shoppingCartFragment;
    UserCenterFragment userCenterFragment;

    /**
     * Filled by ViewUtils.inject in onCreate; every injected view is null before that call.
     */
    @ViewInject(R.id.homeTab)
    private LinearLayout homeTab;

    @ViewInject(R.id.homeTabIcon)
    private TextView homeTabIcon;

    @ViewInject(R.id.homeTabLabel)
    private TextView homeTabLabel;

    @ViewInject(R.id.focusTab)
    private LinearLayout focusTab;

    @ViewInject(R.id.focusTabIcon)
    private TextView focusTabIcon;

    @ViewInject(R.id.focusTabLabel)
    private TextView focusTabLabel;


    @ViewInject(R.id.askBuyTab)
    private LinearLayout askBuyTab;

    @ViewInject(R.id.askBuyTabIcon)
    private TextView askBuyTabIcon;

    @ViewInject(R.id.askBuyTabLabel)
    private TextView askBuyTabLabel;

    @ViewInject(R.id.shoppingCartTab)
    private LinearLayout shoppingCartTab;

    @ViewInject(R.id.shoppingCartTabIcon)
    private TextView shoppingCartTabIcon;

    @ViewInject(R.id.shoppingCartTabLabel)
    private TextView shoppingCartTabLabel;


    @ViewInject(R.id.userCenterTab)
    private LinearLayout userCenterTab;

    @ViewInject(R.id.userCenterTabIcon)
    private TextView userCenterTabIcon;

    @ViewInject(R.id.userCenterTabLabel)
    private TextView userCenterTabLabel;


    //新版APP升级信息
    @ViewInject(R.id.updateInfoView)
    private LinearLayout updateInfoView;


    // textview标签
    @ViewInject(R.id.newVersionNoTextView)
    private TextView newVersionNoTextView;

    @ViewInject(R.id.packageSizeTextView)
    private TextView packageSizeTextView;

    @ViewInject(R.id.updateContextTextView)
    private TextView updateContextTextView;

    @ViewInject(R.id.updateButton)
    private Button updateButton;

    /**
     * Set true in the download's onStart and set false on success or failure. While true,
     * downNewApk ignores calls, and closing the update panel shows a toast saying the download
     * goes on.
     */
    boolean isDownloadingUpdateVer = false;

    /**
     * Static reference to the most recently created instance, passed to SharePrefer here.
     * onDestroy clears it only while it still points at the instance being destroyed.
     */
    public static MainActivity context;

    /**
     * 待处理的推送消息
     */
    private static String pushMessage = "";
    /**
     * JSON text carrying jumpType and jumpKey. Both push fields are static, so a pending push
     * outlives a single instance; processPush empties them once handled.
     */
    private static String pushCustomKey = "";

    //推送信息处理
    public Handler pushHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            LogOut.debug(TAG, "通过handler处理推送消息");
            PushMessage pm = (PushMessage) msg.obj;
            pushMessage = pm.getMessage();
            pushCustomKey = pm.getCustomKey();
            processPush();
        }

    };

    /**
     * Time of the last Back press that showed the exit toast. Starting at 0 makes the first press
     * always show the toast.
     */
    private long exitTime = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 视图层
        setContentView(R.layout.activity_main);
        ViewUtils.inject(this);

        // Set before any SharePrefer call below that uses it.
        context = this;
        // The tab icons are glyphs in an icon font, so they take this typeface rather than images.
        homeTabIcon.setTypeface(appFontIconTypeface);
        focusTabIcon.setTypeface(appFontIconTypeface);
        askBuyTabIcon.setTypeface(appFontIconTypeface);
        shoppingCartTabIcon.setTypeface(appFontIconTypeface);
        userCenterTabIcon.setTypeface(appFontIconTypeface);

        //首页显示
        transaction = getSupportFragmentManager().beginTransaction();
        // homeFragment becomes lastShowFragment before addFragment runs, so addFragment sees the
        // same fragment, skips the hide step and only adds it.
        homeFragment = new HomeFragment();
        lastShowFragment = homeFragment;
        addFragment(homeFragment, TAG_HOME);
        switchTab(TAG_HOME);
        // Asynchronous; the update panel appears later, from the response callback.
        checkVerUpdate();

        // Only the presence of the push_msg key starts handling; push_custom_key may be missing,
        // and then pushJump opens nothing.
        Bundle bundle = getIntent().getExtras();
        //判断bundle中是否有值
        if (bundle != null && bundle.containsKey("push_msg")) {
            //进行处理
            LogOut.debug(TAG, "通过BUNDLE处理推送消息");
            pushMessage = bundle.getString("push_msg");
            pushCustomKey = bundle.getString("push_custom_key");
            processPush();
        }

        // Marks the app as running, the counterpart of the exit flag set when leaving.
        SharePrefer.setAppIsExit(context, false);


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true only for a first (non-repeated) Back press, which is consumed here; every
        // other key returns false.
        boolean isEventProcessed = false;

        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            //退出程序
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {

                finish();
                //设备exit状态
                SharePrefer.setAppIsExit(context, true);
                BaseApplication.getInstance().exit();
            }

            isEventProcessed = true;
        }

        return isEventProcessed;
    }

    /**
     * Confirmation dialog: confirm exits the application, records the exit flag and finishes this
     * activity; cancel only dismisses the dialog.
     */
    private void showExitAlter() {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE);
        sweetAlertDialog.setTitleText("系统消息");
        sweetAlertDialog.setContentText("您确定要退出吗?");
        sweetAlertDialog.setConfirmText("确定");
        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                //退出APP
                BaseApplication.getInstance().exit();
                SharePrefer.setAppIsExit(context, true);
                //退出activity
                finish();
            }
        });

        sweetAlertDialog.setCancelText("取消");
        sweetAlertDialog.showCancelButton(true);
        sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                sDialog.dismiss();
            }
        });

        sweetAlertDialog.show();


    }

    /**
     * A non-empty message only gates the jump, while pushJump decides the target from
     * pushCustomKey. Both fields are emptied afterwards, so the same push is acted on once even if
     * processPush runs again.
     */
    private void processPush() {


        if (!TextUtil.isEmpty(pushMessage)) {
            //进行跳转
            pushJump();
            pushMessage = "";
            pushCustomKey = "";

        } else {
            LogOut.info(TAG, "没有要处理的推送消息");
        }

    }

    /**
     * Reads jumpType and jumpKey from the custom-key JSON. A missing jumpType reads as 0 and only
     * logs; 1 opens goods detail and 2 opens the store, each with jumpKey parsed as the int extra
     * "id"; other values do nothing. Example: {"jumpType":1,"jumpKey":"42"} starts
     * GoodsDetailActivity with id 42.
     */
    private void pushJump() {
        if (!TextUtil.isEmpty(pushCustomKey)) {
            try {
                JSONObject cskJsb = new JSONObject(pushCustomKey);

                int jumpType = cskJsb.optInt("jumpType");
                String jumpKey = cskJsb.optString("jumpKey");
                // One bundle serves both jump cases, since each passes only the integer "id".
                Bundle bundle = new Bundle();

                switch (jumpType) {
                    case 0:
                        //不处理消息

                        LogOut.debug(TAG, "普通消息,不做任何跳转");
                        break;
                    case 1:
                        //商品详情
                        LogOut.debug(TAG, "打开商品详情");
                        // Integer.parseInt throws NumberFormatException for a non-numeric or empty
                        // jumpKey; the catch below handles it and no screen opens.
                        bundle.putInt("id", Integer.parseInt(jumpKey));
                        //启动商品详情
                        Intent intent = new Intent(this, GoodsDetailActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);

                        break;

                    case 2: //跳转到商城

                        bundle.putInt("id", Integer.parseInt(jumpKey));
                        //启动店铺
                        Intent intent2 = new Intent(this, StoreActivity.class);
                        intent2.putExtras(bundle);
                        startActivity(intent2);

                        break;


                }

            } catch (JSONException | NumberFormatException e) {
                // Reached on malformed JSON or a non-integer jumpKey; the push is dropped, and
                // processPush still empties the fields.
                LogOut.debug(TAG, "解析推送消息custom key发生异常");
                e.printStackTrace();
            }
        }


    }

    /**
     * Each return to this screen without a stored user id forces the home tab: switchTab recolours
     * the bar, then addFragment hides whichever tab fragment was visible and shows home.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogOut.info(TAG, "回到主屏");

        if (SharePrefer.getUserId(this).isEmpty()) {
            LogOut.info(TAG, "未找到用户登录信息,切换到主页TAB");
            //切换到首页显示
            switchTab(TAG_HOME);
            addFragment(homeFragment, TAG_HOME);
        }

    }

    //加入或显示fragment
    private void addFragment(Fragment fragment, String tag) {
        // A new transaction per call, because the previous one has already been committed.
        transaction = getSupportFragmentManager().beginTransaction();
        LogOut.info(TAG, "加入或显示fragment:" + tag);

        // When the chosen fragment is already the visible one, hiding it would be undone by the
        // show below, so the hide step is skipped.
        if (fragment != lastShowFragment) {
            transaction.hide(lastShowFragment);
        }

        // The first time a fragment goes into mainFrame it is added under its tag; after that it
        // is only shown again, which keeps its existing state.
        if (!fragment.isAdded()) {
            transaction.add(R.id.mainFrame, fragment, tag).commit();


        } else {
            transaction.show(fragment).commit();

        }

        // Records the fragment that the next call must hide.
        lastShowFragment = fragment;


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static reference only when it still points at this instance, so a newer
        // instance's reference is kept.
        if (context == this) {
            context = null;
        }

    }

    /**
     * 获取最新版本信息
     */
    private void checkVerUpdate() {
        // GET request whose callback parses {"state", "obj":{"innerVer",...}}. A panel appears
        // only when state is "success" and obj.innerVer is greater than the app_inner_ver
        // resource. Example: local 12 with server 13 shows the panel, while server 12 does not. A
        // missing key throws JSONException, which is printed, and no panel appears.
        LogOut.info(TAG, "检查新版本");
        BaseApplication
                .getInstance()
                .httpUtils
                .send(HttpRequest.HttpMethod.GET,
                        "http://api.buyer-app.example:8080/pub/and_buyer_ver_check",


                        new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {

                                //解析字符串成JSON
                                //并刷新表格中的信息
                                LogOut.info(TAG, "版本更新信息:" + responseInfo.result);
                                String result = responseInfo.result;

                                if (!TextUtils.isEmpty(result)) {
                                    JSONObject jsb;
                                    try {
                                        jsb = new JSONObject(result);
                                        // getString throws when "state" is absent, which lands in
                                        // the JSONException catch.
                                        if (jsb.getString("state").equals("success")) {
                                            //检查当前app的inner ver是否发生变化
                                            int versioncode = getResources().getInteger(R.integer.app_inner_ver);
                                            LogOut.info(TAG, "当前APP 内部版本:" + versioncode);

                                            JSONObject updateJs = jsb.getJSONObject("obj");
                                            int newVer = updateJs.getInt("innerVer");
                                            // Strict comparison: an equal version never shows the
                                            // panel.
                                            if (versioncode < newVer) {
                                                //显示升级view
                                                showUpdateView(updateJs);

                                            }

                                        } else {
                                            //没有更新直接进入APP
                                            LogOut.debug(TAG, "没有检查到新版本");

                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }

                            }

                            // Network failure is ignored; the app goes on with no update prompt.
                            @Override
                            public void onFailure(HttpException error, String msg) {


                            }
                        }

                );
    }


    //显示升级view
    public void showUpdateView(final JSONObject jsonObject) throws JSONException {

        // optString puts an empty string for a missing field, so the panel still shows. The click
        // handler below uses getString, so a missing appDownLink or innerVer throws at click time
        // and no download starts.
        newVersionNoTextView.setText(jsonObject.optString("outsideVer"));
        packageSizeTextView.setText(jsonObject.optString("appSize"));
        updateContextTextView.setText(jsonObject.optString("updateContent"));

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // innerVer is passed as text because downNewApk uses it to build the APK file
                    // name.
                    downNewApk(jsonObject.getString("appDownLink"), jsonObject.getString("innerVer"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // The slide-in animation is set before the view becomes visible, so it plays when the
        // panel appears.
        updateInfoView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
        updateInfoView.setVisibility(View.VISIBLE);
    }


    //下载新版APK
    public void downNewApk(String newApkUrl, String version) {

        // Ignores taps while a download is running; onStart below also makes the button
        // unclickable.
        if (isDownloadingUpdateVer == false) {

            // Example: innerVer "13" gives FILE_STORE_BASE_PATH + "/13.apk".
            final String apkPath = AppConfig.FILE_STORE_BASE_PATH + "/" + version + ".apk";

            File f = new File(apkPath);

            // Removes a file left at the same path by an earlier download, so only the new
            // download's bytes sit at apkPath.
            if (f.exists()) {
                f.delete();
            }

            BaseApplication
                    .getInstance()
                    .httpUtils
                    .download(
                            newApkUrl,
                            apkPath,

                            new RequestCallBack<File>() {
                                @Override
                                public void onLoading(long total, long current, boolean isUploading) {
                                    super.onLoading(total, current, isUploading);

                                    // Casting current to float before dividing keeps the fraction.
                                    // Example: 500000 of 2000000 gives 25.0 and shows "25%".
                                    // current equal to total, or 0, shows "0%".
                                    int percent = 0;
                                    if (current != total && current != 0) {
                                        float perfloat = (float) current / total * 100;
                                        percent = (int) perfloat;
                                    } else {
                                        percent = 0;

                                    }
                                    updateButton.setText(percent + "%");
                                }

                                @Override
                                public void onCancelled() {
                                    super.onCancelled();

                                }

                                @Override
                                public void onStart() {
                                    // Sets the flag and disables the button as soon as the
                                    // transfer begins.
                                    isDownloadingUpdateVer = true;
                                    updateButton.setClickable(false);
                                    Toast.makeText(getApplicationContext(), "开始下载", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onSuccess(ResponseInfo<File> responseInfo) {
                                    isDownloadingUpdateVer = false;
                                    File file = responseInfo.result;
                                    // Shows "null" when the callback returns no file object; the
                                    // path check below decides whether to go on.
                                    updateButton.setText(file == null ? "null" : "正在提示安装");


                                    //提示安装新的APK
                                    final File apkfile = new File(apkPath);

                                    // Stops without starting the installer when nothing was
                                    // written at apkPath.
                                    if (!apkfile.exists()) {
                                        return;
                                    }

                                    // A file whose package name or certificates differ from this
                                    // app's is deleted, and the button is made clickable again for
                                    // another try.
                                    if (!isSignedAsThisApp(apkfile.getAbsolutePath())) {
                                        apkfile.delete();
                                        Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
                                        updateButton.setText("重新下载");
                                        updateButton.setClickable(true);
                                        return;
                                    }


                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);

                                    // Ends this app's process right after starting the installer;
                                    // nothing after this line runs.
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }

                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    // Clears the flag and restores the button so the user can tap
                                    // again.
                                    Toast.makeText(getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
                                    isDownloadingUpdateVer = false;
                                    updateButton.setText("重新下载");
                                    updateButton.setClickable(true);
                                }
                            }
                    );
        }

    }


    //检查APK的包名和签名是否与当前APP一致
    private boolean isSignedAsThisApp(String archivePath) {
        // Reads the archive's package info with signatures. Returns false when the file cannot be
        // parsed, carries no signatures, or has a different package name.
        PackageManager pm = getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(archivePath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            // Compares the certificate sets, ignoring order and duplicates. Example: installed {A}
            // against archive {A, B} gives false, and {A} against {A} gives true.
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            // When this app's own package info cannot be found, the archive is treated as not
            // matching.
            return false;
        }
    }


    //关闭升级信息界面
    @OnClick({R.id.closeUpdateViewButton})
    private void closeUpdateViewButtonOnClick(View v) {
        //在下载过程中,提示用户下载会继续
        if (isDownloadingUpdateVer) {
            //提示
            Toast.makeText(this, "您可以继续使用,下载完成后会提示您安装新的版本", Toast.LENGTH_LONG).show();


        }

        // Hiding the panel does not cancel a running download; its callbacks keep updating
        // updateButton and still start the installer on success.
        updateInfoView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.push_down_out));
        updateInfoView.setVisibility(View.GONE);

    }

    //APP切换Tab
    @OnClick({R.id.homeTab})
    private void homeTabOnClick(View v) {

        // Every tab handler follows this pattern: with no stored user id the tab does not change
        // and the login screen opens; otherwise the tab is highlighted and its fragment is shown,
        // created first if needed.
        if (SharePrefer.getUserId(this).isEmpty()) {
            jumpActivity(this, LoginActivity.class, null);
        } else {

            switchTab(MainActivity.TAG_HOME);
            // onCreate always creates homeFragment, so the null branch is a fallback.
            if (homeFragment != null) {
                addFragment(homeFragment, MainActivity.TAG_HOME);
            } else {
                homeFragment = new HomeFragment();
                addFragment(homeFragment, MainActivity.TAG_HOME);
            }
        }

    }

    /**
     * Same login check as home; creates FocusFragment on first use.
     */
    @OnClick({R.id.focusTab})
    private void focusTabOnClick(View v) {

        if (SharePrefer.getUserId(this).isEmpty()) {
            jumpActivity(this, LoginActivity.class, null);
        } else {
            switchTab(MainActivity.TAG_FOCUS);
            if (focusFragment != null) {
                addFragment(focusFragment, MainActivity.TAG_FOCUS);
            } else {
                focusFragment = new FocusFragment();
                addFragment(focusFragment, MainActivity.TAG_FOCUS);
            }
        }
    }

    /**
     * Same login check; creates AskBuyFragment on first use.
     */
    @OnClick({R.id.askBuyTab})
    private void askBuyTabOnClick(View v) {

        if (SharePrefer.getUserId(this).isEmpty()) {
            jumpActivity(this, LoginActivity.class, null);
        } else {
            switchTab(MainActivity.TAG_ASK_BUY);
            if (askBuyFragment != null) {
                addFragment(askBuyFragment, MainActivity.TAG_ASK_BUY);
            } else {
                askBuyFragment = new AskBuyFragment();
                addFragment(askBuyFragment, MainActivity.TAG_ASK_BUY);
            }
        }
    }

    /**
     * Same login check; creates ShoppingCartFragment on first use.
     */
    @OnClick({R.id.shoppingCartTab})
    private void shoppingCartTabOnClick(View v) {

        if (SharePrefer.getUserId(this).isEmpty()) {
            jumpActivity(this, LoginActivity.class, null);
        } else {

            switchTab(MainActivity.TAG_SHOPPING_CART);
            if (shoppingCartFragment != null) {
                addFragment(shoppingCartFragment, MainActivity.TAG_SHOPPING_CART);
            } else {
                shoppingCartFragment = new ShoppingCartFragment();
                addFragment(shoppingCartFragment, MainActivity.TAG_SHOPPING_CART);
            }
        }
    }

    /**
     * Same login check; creates UserCenterFragment on first use.
     */
    @OnClick({R.id.userCenterTab})
    private void userCenterTabOnClick(View v) {

        if (SharePrefer.getUserId(this).isEmpty()) {
            jumpActivity(this, LoginActivity.class, null);
        } else {

            switchTab(MainActivity.TAG_USER_CENTER);
            if (userCenterFragment != null) {
                addFragment(userCenterFragment, MainActivity.TAG_USER_CENTER);
            } else {
                userCenterFragment = new UserCenterFragment();
                addFragment(userCenterFragment, MainActivity.TAG_USER_CENTER);
            }
        }
    }

    /**
     * Only recolours the bar and does not switch fragments; callers pair it with addFragment. All
     * five tabs go back to a white background with gray text, then the tab matching clickTabName
     * gets the blue background and white text. An unknown name leaves every tab plain.
     */
    private void switchTab(String clickTabName) {

        //恢复所有tab
        homeTab.setBackgroundColor(getResources().getColor(R.color.white));
        homeTabIcon.setTextColor(getResources().getColor(R.color.gray_100));
        homeTabLabel.setTextColor(getResources().getColor(R.color.gray_100));

        focusTab.setBackgroundColor(getResources().getColor(R.color.white));
        focusTabIcon.setTextColor(getResources().getColor(R.color.gray_100));
        focusTabLabel.setTextColor(getResources().getColor(R.color.gray_100));

        askBuyTab.setBackgroundColor(getResources().getColor(R.color.white));
        askBuyTabIcon.setTextColor(getResources().getColor(R.color.gray_100));
        askBuyTabLabel.setTextColor(getResources().getColor(R.color.gray_100));

        shoppingCartTab.setBackgroundColor(getResources().getColor(R.color.white));
        shoppingCartTabIcon.setTextColor(getResources().getColor(R.color.gray_100));
        shoppingCartTabLabel.setTextColor(getResources().getColor(R.color.gray_100));

        userCenterTab.setBackgroundColor(getResources().getColor(R.color.white));
        userCenterTabIcon.setTextColor(getResources().getColor(R.color.gray_100));
        userCenterTabLabel.setTextColor(getResources().getColor(R.color.gray_100));


        if (clickTabName.equals(TAG_HOME)) {
            homeTab.setBackgroundColor(getResources().getColor(R.color.translucent_80_blue));
            homeTabIcon.setTextColor(getResources().getColor(R.color.white));
            homeTabLabel.setTextColor(getResources().getColor(R.color.white));

        } else if (clickTabName.equals(TAG_FOCUS)) {
            focusTab.setBackgroundColor(getResources().getColor(R.color.translucent_80_blue));
            focusTabIcon.setTextColor(getResources().getColor(R.color.white));
            focusTabLabel.setTextColor(getResources().getColor(R.color.white));


        } else if (clickTabName.equals(TAG_ASK_BUY)) {
            askBuyTab.setBackgroundColor(getResources().getColor(R.color.translucent_80_blue));
            askBuyTabIcon.setTextColor(getResources().getColor(R.color.white));
            askBuyTabLabel.setTextColor(getResources().getColor(R.color.white));

        } else if (clickTabName.equals(TAG_SHOPPING_CART)) {
            shoppingCartTab.setBackgroundColor(getResources().getColor(R.color.translucent_80_blue));
            shoppingCartTabIcon.setTextColor(getResources().getColor(R.color.white));
            shoppingCartTabLabel.setTextColor(getResources().getColor(R.color.white));

        } else if (clickTabName.equals(TAG_USER_CENTER)) {

            userCenterTab.setBackgroundColor(getResources().getColor(R.color.translucent_80_blue));
            userCenterTabIcon.setTextColor(getResources().getColor(R.color.white));
            userCenterTabLabel.setTextColor(getResources().getColor(R.color.white));

        }


    }

    /**
     * Only replaces what getIntent returns for later reads; push extras are read in onCreate
     * alone, so a push in a new intent is not handled here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }
}

/*
 * Splash screen that fades in the logo, performs one-time setup of the app's storage folder and,
 * after a short pause on a background thread, picks the next screen. It opens the guide if it has
 * not been read yet. Otherwise it opens MainActivity when a last-used phone number is stored, or
 * LoginActivity when none is, and forwards any incoming extras such as a push message. initApp
 * finishes before the timer thread starts.
 */
package com.evdatra.hydra.buyer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.evdatra.hydra.buyer.common.AppConfig;
import com.evdatra.hydra.buyer.common.LogOut;
import com.evdatra.hydra.buyer.common.SharePrefer;
import com.evdatra.hydra.buyer.utils.FileUtility;

import java.io.File;
import java.io.IOException;

/**
 * 欢迎界面(开机界面) 功能:显示程序开机画面
 * 
 * 
 */
public class WelcomeActivity extends BaseActivity {
	private static final String TAG = "WelcomeActivity";
	
	// 欢迎界面逗留时间,单位:秒
	private static final int WELCOME_PAUSE_TIME_SECOND = 2;
	public static Handler pushMsgProcessHandler;

	@ViewInject(R.id.logoImageView)
	ImageView logoImageView;
	
	Bundle bundle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		ViewUtils.inject(this);
		
		// 初始化视图
		initView();
		
		initApp();
		
		// 开启计时线程
		jumpTimer();
	}
	
	private void initView() {
		logoImageView.setAnimation(AnimationUtils.loadAnimation(WelcomeActivity.this,R.anim.fade));
		logoImageView.setVisibility(View.VISIBLE);
	}
	
	// 启动计时器
	private void jumpTimer() {
		// Sleeps one second per pass until sec exceeds WELCOME_PAUSE_TIME_SECOND, so a value of 2
		// gives two sleeps, about 2 s. An interrupt skips the increment, so that second is
		// repeated. doJump then runs on this background thread.
		new Thread() {
			public void run() {
				// 设置逗留时间
				int sec = 1;
				
				while (sec <= WELCOME_PAUSE_TIME_SECOND) {
					try {
						Thread.sleep(1000);
						sec++;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// 执行跳转
				doJump();
			};
		}.start();
	}
	
	// 执行跳转
	private void doJump() {
		// 用户已按返回键离开欢迎界面,不再跳转
		if (isFinishing()) {
			// Pressing back during the pause finishes the activity, and this check stops a screen
			// from opening afterwards.
			return;
		}
		if (!SharePrefer.getGudieReadState(this)) {
			startActivity(new Intent(this, GuideActivity.class));
			this.finish();
			return;
		}
		LogOut.info(TAG, "已阅读过引导页面,跳转到主屏");
		//检测是否登录
		bundle = getIntent().getExtras();
		
		// A non-empty stored phone number is treated as a logged-in user.
		if(!SharePrefer.getLastUsePhone(this).equals("")){
			LogOut.info(TAG, "用户已登录");
			Intent intent = new Intent(this, MainActivity.class);
			// 已存在的界面移到前台
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);	
			// Extras such as push_msg and push_custom_key from NotificationActivity are passed on
			// to the next screen.
			if (bundle != null) {
				intent.putExtras(bundle);	
			}
			startActivity(intent);
		}else {
			LogOut.info(TAG, "用户未登录");
			Intent intent = new Intent(this, LoginActivity.class);
			// 已存在的界面移到前台
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);	
			if (bundle != null) {
				intent.putExtras(bundle);	
			}
			startActivity(intent);
		}
		
		// 关闭当前界面
		this.finish();
	}
	
	/**
	 * 初始化APP运行相关参数
	 */
	public void initApp() {
		LogOut.debug(TAG, "初始化APP.");
		// 检测应用是否已初始化
		if (!SharePrefer.getAppInitState(this)) {
			LogOut.debug(TAG, "应用未初始化,正在初始化.");
			// Setup runs only while the stored init flag is false.
			File srcFolder = new File(AppConfig.FILE_STORE_BASE_PATH);

			// 检测APP的资源文件夹是否存在
			if (!srcFolder.exists()) {
				LogOut.debug(TAG, "APP资源文件夹不存在,创建");
				// 如果有外部存储并且已挂载
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					// 检测.nomedia标记文件是否存在
					File nomediaFile = new File(AppConfig.FILE_STORE_BASE_PATH + ".nomedia");
					// 如果文件不存在创建
					if (!nomediaFile.exists()) {
						try {
							// 写入一个空标记文件,防止其它APP扫描APP资源文件夹
							FileUtility.writeFile(AppConfig.FILE_STORE_BASE_PATH + ".nomedia", "");
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				// Stores whether the folder exists after the attempt, so a failed setup leaves the
				// flag false and is retried on the next launch.
				SharePrefer.setAppInitState(this, srcFolder.exists());
				LogOut.debug(TAG, "APP资源文件夹创建完毕.");
			} else {
				LogOut.debug(TAG, "APP资源文件夹已存在.");
			}

		} else {
			Log.d(TAG, "应用已初始化过了.");
		}
	}
}

package com.evdatra.hydra.buyer.common;

import android.os.Environment;

/**
 * 应用配置
 */
public class AppConfig {

    /**
     * APP文件存储目录(外部存储),以"/"结尾
     */
    public static final String FILE_STORE_BASE_PATH =
            Environment.getExternalStorageDirectory().getPath() + "/hydrabuyer/";
}

/*
 * Static file helpers: write a string as UTF-8, create directories, and copy one file to another
 * with an 8 KB buffer. writeFile throws IOException to its caller, while copyFile logs the failure
 * and returns false.
 */
package com.evdatra.hydra.buyer.utils;

import com.evdatra.hydra.buyer.common.LogOut;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class FileUtility {

    private static final String TAG = "FileUtility";

    /**
     * 写入文本文件(UTF-8),父目录不存在时创建
     */
    public static void writeFile(String path, String content) throws IOException {
        File file = new File(path);
        // The mkdirs result is ignored because it is false when the folders already exist. An
        // existing file at path is overwritten.
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(content.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /**
     * 创建目录(含上级目录)
     */
    public static boolean createPath(String path) {
        // Returns true only if this call created the directory, so a path that already exists
        // gives false.
        return new File(path).mkdirs();
    }

    /**
     * 复制文件,成功返回true
     */
    public static boolean copyFile(File src, File dst) {
        try {
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buffer = new byte[8192];
                int len;
                // read returns -1 at end of file. Only len bytes are written per chunk, since the
                // last read can fill the buffer partly.
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in.close();
                out.close();
            }
            return true;
        } catch (IOException e) {
            LogOut.info(TAG, "复制文件失败:" + src + " -> " + dst + " " + e);
            return false;
        }
    }
}

/*
 * Shrinks an image file in place. A bounds-only decode reads its height, and images at or under
 * maxHeight are left untouched. Larger ones are decoded at a power-of-two sample size, scaled to
 * exactly maxHeight with the aspect ratio kept, and written back as JPEG at quality 90. IO errors
 * are logged rather than thrown.
 */
package com.evdatra.hydra.buyer.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evdatra.hydra.buyer.common.LogOut;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片工具
 */
public class ImageUtility {

    private static final String TAG = "ImageUtility";

    /**
     * 等比例缩小图片到不超过maxHeight像素高,以JPEG写回原文件
     */
    public static void compressImage(String path, int maxHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(path, options);
            if (options.outHeight <= maxHeight) {
                return;
            }
            // 先按2的倍数采样,减少内存占用
            int sampleSize = 1;
            // Doubles only while the sampled height would stay at or above maxHeight. For example,
            // height 4000 with maxHeight 1000 ends at sampleSize 4, a decode about 1000 pixels
            // high.
            while (options.outHeight / (sampleSize * 2) >= maxHeight) {
                sampleSize *= 2;
            }
            // Fresh options, so inJustDecodeBounds is false and the pixels are actually decoded.
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            Bitmap bitmap = decode(path, options);
            // Keeps the aspect ratio: a 750x1000 decode with maxHeight 500 gives width 375. The
            // floor of 1 prevents a zero width for very narrow images.
            int width = Math.max(1, bitmap.getWidth() * maxHeight / bitmap.getHeight());
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, maxHeight, true);
            OutputStream out = new FileOutputStream(path);
            try {
                scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            LogOut.info(TAG, "压缩图片失败:" + path + " " + e);
        }
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}

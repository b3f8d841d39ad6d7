/*
 * Computes the MD5 digest of raw bytes and renders it as 32 lowercase hex characters.
 */
package com.evdatra.hydra.buyer.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要
 */
public class MD5Utility {

    /**
     * 返回小写十六进制的MD5
     */
    public static String getMD5(byte[] source) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(source);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte such as -1 into 255, written as "ff", so
                // every byte yields exactly two digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to support MD5, so this checked exception is
            // rethrown as an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Encodes the string in the given charset, hashes the bytes with MD5 and returns 32 lowercase hex
 * characters. The same text under different charsets can give different hashes.
 */
package com.evdatra.hydra.buyer.wxapi;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5编码
 */
public class MD5Util {

    /**
     * 按charsetName编码后取MD5,返回小写十六进制
     */
    public static String MD5Encode(String origin, String charsetName) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(origin.getBytes(charsetName));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Checks phone numbers against a mainland mobile format.
 */
package com.evdatra.hydra.buyer.utils;

/**
 * 格式校验
 */
public class VerificationUtility {

    /**
     * 中国大陆手机号:11位,1开头,第二位3-9
     */
    public static boolean isMobilePhone(String phone) {
        // Whole-string match: "13800000000" passes, while twelve digits fail.
        return phone.matches("1[3-9]\\d{9}");
    }
}

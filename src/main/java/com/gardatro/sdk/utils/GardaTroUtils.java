/*
 * Small string helpers; md5 only forwards to CommonUtils.md5.
 */
package com.gardatro.sdk.utils;

import com.bririrex.ad.util.CommonUtils;

public class GardaTroUtils {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    // 11 位、1 开头的手机号
    public static boolean isPhoneVaild(String phone) {
        // The whole string must match: "12345678901" passes, while ten digits or a leading 2 fail.
        return phone != null && phone.matches("1\\d{10}");
    }

    public static String md5(String s) {
        return CommonUtils.md5(s);
    }
}

/*
 * Static format check for phone numbers.
 */
package com.lanrero.phone.util;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneUtils {

    /**
     * 验证手机号码是否合法,这里只是部分正则验证规则,自行琢磨吧
     *
     * @param phone 手机号码
     * @return 是否合法
     */
    public static boolean isValidPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        // Every alternative is 1 followed by a digit, so the pattern accepts any 11-digit string
        // starting with 1. For example, "13000000000" passes and the 10-digit "1300000000" fails.
        String regex = "^((1[0-9])|(1[^4,\\D])|(1[^4,\\D])|(1[0-9]))\\d{9}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(phone);
        return matcher.matches();
    }

}

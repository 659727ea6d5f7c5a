/*
 * Holds static checks shared across the SDK. Input strings are matched whole against precompiled
 * patterns, the default locale's language is mapped to a numeric code, and client apps are
 * detected by asking the package manager for their package info. All the pattern checks go through
 * one helper that treats null as not matching. Both client checks go through one helper that turns
 * a missing package into false.
 */
package com.syverel.manysdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 通用的判断: 字符串格式校验, 语言环境, 第三方客户端是否安装
 */
public class Utils {
    //中国大陆手机号: 1 开头的 11 位数字
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1\\d{10}$");
    //密码: 6-20 位字母、数字或下划线
    private static final Pattern PASSWORD_PATTERN = Pattern.compile("^\\w{6,20}$");
    //短信验证码: 4-6 位数字
    private static final Pattern VERIFICATION_CODE_PATTERN = Pattern.compile("^\\d{4,6}$");
    //邮箱地址: name@domain.tld
    private static final Pattern EMAIL_PATTERN = Pattern.compile(
            "^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String WEIXIN_PACKAGE = "com.tencent.mm";

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isPhoneNumber(String str) {
        return matches(PHONE_PATTERN, str);
    }

    public static boolean isPassword(String str) {
        return matches(PASSWORD_PATTERN, str);
    }

    public static boolean isVerificationCode(String str) {
        return matches(VERIFICATION_CODE_PATTERN, str);
    }

    public static boolean isEmailAddress(String str) {
        return matches(EMAIL_PATTERN, str);
    }

    /**
     * 当前语言环境
     *
     * @return 1 - 中文; 2 - 其他语言
     */
    public static int getCurrentLocal() {
        // Only the language part of the locale counts, so any zh locale gives 1 whatever its
        // country, and an English locale gives 2.
        return "zh".equals(Locale.getDefault().getLanguage()) ? 1 : 2;
    }

    /**
     * 判断是否安装了 QQ 客户端
     */
    public static boolean isQQClientAvailable(Context context) {
        return isInstalled(context, QQ_PACKAGE);
    }

    /**
     * 判断是否安装了微信客户端
     */
    public static boolean isWeixinAvilible(Context context) {
        return isInstalled(context, WEIXIN_PACKAGE);
    }

    private static boolean matches(Pattern pattern, String str) {
        // A null string gives false instead of throwing. matches() needs the entire string to fit,
        // so a twelve-digit "138000000001" fails the phone pattern even though its first eleven
        // digits would fit.
        return str != null && pattern.matcher(str).matches();
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra detail; only whether this call throws
            // NameNotFoundException decides the answer.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

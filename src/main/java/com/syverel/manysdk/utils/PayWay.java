/*
 * Holds string constants that name each supported payment method.
 */
package com.syverel.manysdk.utils;

public class PayWay {
    public final static String _WeChatAndAlipay = "WeChatAndAlipay";    //微信和支付宝支付
    public final static String _Google = "Google";    //谷歌支付
}

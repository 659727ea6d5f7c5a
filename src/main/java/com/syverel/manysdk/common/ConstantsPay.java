package com.syverel.manysdk.common;

/**
 * 支付相关
 */
public class ConstantsPay {
    // 普通支付
    public final static int PAY_TYPE_NORMAL = 1;
    // 小包支付
    public final static int PAY_TYPE_MESSAGE = 2;

    // 微信支付渠道
    public final static int PAY_CHANNEL_WEIXIN = 2;
    // 支付宝支付渠道
    public final static int PAY_CHANNEL_ALIPAY = 5;
    // 谷歌支付渠道
    public final static int PAY_CHANNEL_GOOGLEPAY = 31;
}

package com.syverel.manysdk.channel;

import com.syverel.manysdk.listener.PayListener;
import com.syverel.manysdk.model.PayInfo;

/**
 * 支付接口
 */
interface IPay {

    /**
     * 是否支持支付
     * 
     * @return true:支持，false:不支持
     */
    boolean isSupportPay();

    /**
     * 支付功能
     * 
     * @param payInfo 支付参数
     * @param payListener 支付后返回的信息
     */
    void pay(PayInfo payInfo, PayListener payListener);
    
    /**
     * PGC 充值支付
     * 
     * @param payInfo 支付参数
     * @param payListener 支付后返回的信息
     */
    void payPGC(PayInfo payInfo, PayListener payListener);
}

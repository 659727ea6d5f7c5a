/*
 * Payment component: runs one payment described by PayInfo and reports the outcome to PayListener.
 */
package com.syverel.manysdk.component;

import com.syverel.manysdk.listener.PayListener;
import com.syverel.manysdk.model.PayInfo;

/**
 * 支付组件
 */
public interface IComponentPay extends IComponent {

    void pay(PayInfo payInfo, PayListener payListener);
}

package com.syverel.manysdk.listener;

import com.syverel.manysdk.model.ErrorInfo;
import com.syverel.manysdk.model.PayResult;

/**
 * Result of a payment: a PayResult on success, an ErrorInfo otherwise.
 */
public interface PayListener {
    /**
     * 支付成功
     */
    void onPaySuccess(PayResult payResult);

    /**
     * 支付失败
     */
    void onPayFailure(ErrorInfo errorInfo);
}

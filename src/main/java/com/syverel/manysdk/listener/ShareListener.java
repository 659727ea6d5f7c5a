package com.syverel.manysdk.listener;

import com.syverel.manysdk.model.ErrorInfo;

/**
 * Result of a share: the platform shared to on success, an ErrorInfo otherwise.
 */
public interface ShareListener {
    /**
     * 分享成功
     */
    void onShareSuccess(String platform);

    /**
     * 分享失败
     */
    void onShareFailure(ErrorInfo errorInfo);
}

package com.syverel.manysdk.listener;

import com.syverel.manysdk.model.ErrorInfo;

/**
 * Result of playing an ad.
 */
public interface AdsListener {
    /**
     * 广告播放成功
     */
    void onPlaySuccess();

    /**
     * 广告播放失败
     */
    void onPlayFailure(ErrorInfo errorInfo);
}

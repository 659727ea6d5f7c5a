package com.syverel.manysdk.channel;

import com.syverel.manysdk.listener.AdsListener;

/**
 * 广告接口
 */
interface IAds {

    /**
     * 是否支持广告
     */
    boolean isSupportAds();

    /**
     * 播放广告
     */
    void playAds(String platform, String showType, AdsListener adsListener);
}

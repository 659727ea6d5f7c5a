package com.syverel.manysdk.channel;

import com.syverel.manysdk.listener.ShareListener;
import com.syverel.manysdk.model.ShareInfo;

/**
 * 分享接口
 */
interface IShare {

    /**
     * 是否支持分享
     * 
     * @return true:支持，false:不支持
     */
    boolean isSupportShare();

    /**
     * 分享功能
     * 
     * @param platform 分享的平台
     * @param shareInfo 分享的参数
     * @param shareListener 分享后返回的信息
     */
    void share(String platform, ShareInfo shareInfo, ShareListener shareListener);
}

/*
 * Share component that targets one platform or, through shareOneKey, several at once.
 */
package com.syverel.manysdk.component;

import com.syverel.manysdk.listener.ShareListener;
import com.syverel.manysdk.model.ShareInfo;

/**
 * 分享组件
 */
public interface IComponentShare extends IComponent {

    /**
     * Shares the ShareInfo to a single named platform; the outcome goes to shareListener.
     */
    void share(String platform, ShareInfo shareInfo, ShareListener shareListener);

    /**
     * 一键分享到多个平台
     */
    void shareOneKey(String[] platforms, ShareInfo shareInfo, ShareListener shareListener);
}

package com.syverel.manysdk.component;

import com.syverel.manysdk.listener.AuthListener;

import java.util.List;

/**
 * 第三方授权组件
 */
public interface IComponentAuth extends IComponent {

    /**
     * 在指定平台授权，结果交给 listener
     */
    void authorize(String platform, AuthListener listener);

    /**
     * 支持的平台
     */
    List<String> getPlatforms();
}

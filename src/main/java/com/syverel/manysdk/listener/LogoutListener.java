package com.syverel.manysdk.listener;

import com.syverel.manysdk.model.ErrorInfo;

/**
 * Result of a logout.
 */
public interface LogoutListener {
    /**
     * 登出成功
     */
    void onLogoutSuccess();

    /**
     * 登出失败
     */
    void onLogoutFailure(ErrorInfo errorInfo);
}

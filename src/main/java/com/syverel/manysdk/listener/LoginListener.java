package com.syverel.manysdk.listener;

import com.syverel.manysdk.model.ErrorInfo;
import com.syverel.manysdk.model.UserInfo;

/**
 * Result of a login: the signed-in UserInfo on success, an ErrorInfo otherwise.
 */
public interface LoginListener {
    /**
     * 登录成功
     */
    void onLoginSuccess(UserInfo userInfo);

    /**
     * 登录失败
     */
    void onLoginFailure(ErrorInfo errorInfo);
}

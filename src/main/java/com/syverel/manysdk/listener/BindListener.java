package com.syverel.manysdk.listener;

import com.syverel.manysdk.model.ErrorInfo;
import com.syverel.manysdk.model.UserInfo;

/**
 * Result of binding an account: the bound UserInfo on success, an ErrorInfo otherwise.
 */
public interface BindListener {
    /**
     * 绑定成功
     */
    void onBindSuccess(UserInfo userInfo);

    /**
     * 绑定失败
     */
    void onBindFailure(ErrorInfo errorInfo);
}

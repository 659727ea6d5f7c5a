package com.syverel.manysdk.listener;

import com.syverel.manysdk.model.ErrorInfo;
import com.syverel.manysdk.model.UserInfo;

/**
 * Result of a third-party authorization: the platform's UserInfo on success, an ErrorInfo otherwise.
 */
public interface AuthListener {
    /**
     * 授权成功
     */
    void onAuthSuccess(UserInfo userInfo);

    /**
     * 授权失败
     */
    void onAuthFailure(ErrorInfo errorInfo);
}

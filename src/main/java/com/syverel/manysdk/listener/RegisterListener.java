package com.syverel.manysdk.listener;

import com.syverel.manysdk.model.ErrorInfo;
import com.syverel.manysdk.model.UserInfo;

/**
 * Result of a registration: the new UserInfo on success, an ErrorInfo otherwise.
 */
public interface RegisterListener {
    /**
     * 注册成功
     */
    void onRegisterSuccess(UserInfo userInfo);

    /**
     * 注册失败
     */
    void onRegisterFailure(ErrorInfo errorInfo);
}

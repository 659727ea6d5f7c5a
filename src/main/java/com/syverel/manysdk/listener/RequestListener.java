package com.syverel.manysdk.listener;

import com.syverel.manysdk.model.ErrorInfo;

import java.util.Map;

/**
 * Result of a server request: the response's data map on success, an ErrorInfo otherwise.
 */
public interface RequestListener {
    /**
     * 请求成功
     */
    void onSuccess(Map<String, Object> mapResult);

    /**
     * 请求失败
     */
    void onFailure(ErrorInfo errorInfo);
}

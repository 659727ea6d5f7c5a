/*
 * Callback pair for an announcement request: a list of maps on success, or an ErrorInfo on
 * failure.
 */
package com.syverel.manysdk.listener;

import com.syverel.manysdk.model.ErrorInfo;

import java.util.List;
import java.util.Map;

public interface AnnouncementListener {
    /**
     * 获取公告成功
     */
    void onSuccess(List<Map<String, Object>> response);

    /**
     * 获取公告失败
     */
    void onFailure(ErrorInfo errorInfo);
}

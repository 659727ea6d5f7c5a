/*
 * Callback pair for an ad request, which receives an AdInfo on success or an ErrorInfo otherwise.
 */
package com.syverel.manysdk.listener;

import com.syverel.manysdk.model.AdInfo;
import com.syverel.manysdk.model.ErrorInfo;

public interface GetAdListener {
    /**
     * 获取广告成功
     */
    void onSuccess(AdInfo response);

    /**
     * 获取广告失败
     */
    void onFailure(ErrorInfo errorInfo);
}

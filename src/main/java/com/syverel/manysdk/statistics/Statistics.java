/*
 * Reports custom events to the server through RequestAPI.trackEvent; the outcome is only logged,
 * and nothing is returned to the caller.
 */
package com.syverel.manysdk.statistics;

import com.syverel.manysdk.listener.RequestListener;
import com.syverel.manysdk.model.ErrorInfo;
import com.syverel.manysdk.model.EventInfo;
import com.syverel.manysdk.request.RequestAPI;
import com.syverel.manysdk.utils.LogUtils;

import java.util.Map;

/**
 * 统计：自定义事件上报到服务器
 */
public class Statistics {
    /**
     * Created lazily on the first getInstance call and reused after that.
     */
    private static Statistics _instance;

    public static Statistics getInstance() {
        if (_instance == null) {
            _instance = new Statistics();
        }
        return _instance;
    }

    private Statistics() {
    }

    /**
     * 上报自定义事件
     */
    public void customEvent(EventInfo eventInfo) {
        // Each event gets a new anonymous listener: success logs a debug line and failure logs the
        // error message.
        RequestAPI.getInstance().trackEvent(eventInfo, new RequestListener() {
            @Override
            public void onSuccess(Map<String, Object> mapResult) {
                LogUtils.d("customEvent success");
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                LogUtils.e("customEvent failure:" + errorInfo.getMessage());
            }
        });
    }
}

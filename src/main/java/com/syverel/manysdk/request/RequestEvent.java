/*
 * Posts one tracked event to the event endpoint: its ID, label, count and extra info. The request
 * carries the base accept and Content-Type headers plus appid, and the outcome reaches the
 * listener through RequestBase.
 */
package com.syverel.manysdk.request;

import android.os.Build;
import android.util.ArrayMap;

import com.syverel.manysdk.common.DataManager;
import com.syverel.manysdk.listener.RequestListener;
import com.syverel.manysdk.model.EventInfo;
import com.syverel.manysdk.utils.ContextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户行为统计请求类
 */
class RequestEvent extends RequestBase {

    static final String URL_EVENT = "/gameapps/trackEvent";

    /**
     * 用户行为统计
     *
     * @param requestListener
     */
    public void trackEvent(EventInfo eventInfo,  RequestListener requestListener) {
        //构建请求参数
        Map<String, Object> mapParams;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mapParams = new ArrayMap<>();
        } else {
            mapParams = new HashMap<>();
        }
        // The eventInfo fields are copied as they are. A null eventInfo throws here, before any
        // request is made.
        mapParams.put("event_id",eventInfo.eventID);
        mapParams.put("event_label",eventInfo.eventLabel);
        mapParams.put("event_count",eventInfo.eventCount);
        mapParams.put("event_info",eventInfo.eventInfo);
        this.generateData(mapParams);
        // 构建请求头
        this.generateHeader(null);

        // 异步请求
        this._requestListener = requestListener;
        ContextUtils.runOnMainLooper(new Runnable() {
            @Override
            public void run() {
                String url = "https://account.service.example/api" + URL_EVENT;
                RequestEvent.this.post(url);
            }
        });
    }

    @Override
    protected void generateHeader(Map<String, String> headerMap) {
        // The base runs first so the default headers are in place, then appid is added. In the
        // reverse order the base's clear would wipe the appid entry.
        super.generateHeader(headerMap);

        String appID = DataManager.getInstance().getAppID();
        if (appID != null) {
            _requestHeaders.put("appid", appID);
        }
    }
}

/*
 * Posts the channel to the announcement endpoint and leaves the reply to RequestBase, which passes
 * it to the stored listener. Parameters and headers are written into the instance's maps before
 * the POST is queued on the main looper.
 */
package com.syverel.manysdk.request;

import android.os.Build;
import android.util.ArrayMap;

import com.syverel.manysdk.common.DataManager;
import com.syverel.manysdk.listener.RequestListener;
import com.syverel.manysdk.utils.ContextUtils;
import com.syverel.manysdk.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 公告请求类
 */
public class RequestAnnouncement extends RequestBase {

    static final String URL_AN = "/game/getAnnouncement";

    /**
     * 请求公告
     */
    public void requestAnnouncement(String channel, RequestListener requestListener) {
        //构建请求参数
        Map<String, Object> mapParams;
        // android.util.ArrayMap is available only from API 19 (KITKAT), so older versions fall
        // back to HashMap. The base constructor makes the same choice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mapParams = new ArrayMap<>();
        } else {
            mapParams = new HashMap<>();
        }
        mapParams.put("channel", channel);
        this.generateData(mapParams);
        // 构建请求头
        this.generateHeader(null);

        // 异步请求
        this._requestListener = requestListener;
        ContextUtils.runOnMainLooper(new Runnable() {
            @Override
            public void run() {
                String url = "https://account.service.example/api" + URL_AN;
                RequestAnnouncement.this.post(url);
            }
        });
    }

    @Override
    protected void generateHeader(Map<String, String> headerMap) {
        // 清空请求头
        _requestHeaders.clear();
        String appID = DataManager.getInstance().getAppID();
        // 基本请求头
        LogUtils.i("appId是什么" + appID);
        // All three headers depend on appID. With no app ID the request goes out with no headers
        // at all, because this override does not call the base version that adds the defaults.
        if (appID != null) {
            _requestHeaders.put("appid", appID);
             _requestHeaders.put("accept", "application/vnd.bluefir.v1+json");
            _requestHeaders.put("Content-Type", "application/json");
        }

    }
}

/*
 * Fetches ad data with a GET that carries only an appid header. The header override never adds the
 * base accept and Content-Type entries, and this class never fills the parameter map.
 */
package com.syverel.manysdk.request;

import com.syverel.manysdk.common.DataManager;
import com.syverel.manysdk.listener.RequestListener;
import com.syverel.manysdk.utils.ContextUtils;
import com.syverel.manysdk.utils.LogUtils;

import java.util.Map;

/**
 * 广告请求类
 */
public class RequestAd extends RequestBase {

    static final String URL_AD = "/extension/getExtensionGame";

    /**
     * 请求广告
     */
    public void requestAd(RequestListener requestListener) {
        // 构建请求头
        this.generateHeader(null);

        // 异步请求
        this._requestListener = requestListener;

        // The GET runs later on the main looper. The listener is stored first because the base
        // class reads it from the field when the response comes back.
        ContextUtils.runOnMainLooper(new Runnable() {
            @Override
            public void run() {
                String url = "https://account.service.example/api" + URL_AD;
                RequestAd.this.get(url);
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
        if (appID != null) {
            _requestHeaders.put("appid", appID);
        }

    }
}

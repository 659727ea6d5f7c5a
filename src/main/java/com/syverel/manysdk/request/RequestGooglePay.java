/*
 * Reports a Google Play purchase to the server. The order ID, purchase data and signature are
 * posted to the Google Play notice endpoint, and the server's reply reaches the listener through
 * RequestBase. Unlike RequestPay, no Authorization header is added.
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
 * Google Play 支付上报请求类
 */
public class RequestGooglePay extends RequestBase {

    static final String URL_AN = "/pays/payNotice/googleplay";

    /**
     * 上报 Google Play 支付结果
     */
    public void requestGooglePay(String order_id, String purchase_data,String signature, RequestListener requestListener) {
        //构建请求参数
        Map<String, Object> mapParams;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mapParams = new ArrayMap<>();
        } else {
            mapParams = new HashMap<>();
        }
        mapParams.put("order_id",order_id);
        mapParams.put("purchase_data",purchase_data);
        mapParams.put("signature",signature);
        this.generateData(mapParams);
        // 构建请求头
        this.generateHeader(null);

        // 异步请求
        this._requestListener = requestListener;
        // Parameters, headers and the listener are all set before queueing. The POST itself runs
        // later on the main looper, and the listener is read only when the reply comes.
        ContextUtils.runOnMainLooper(new Runnable() {
            @Override
            public void run() {
                String url = "https://account.service.example/api" + URL_AN;
                RequestGooglePay.this.post(url);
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
        // The header set mirrors RequestAnnouncement: without an app ID nothing is added, not even
        // Content-Type.
        if (appID != null) {
            _requestHeaders.put("appid", appID);
             _requestHeaders.put("accept", "application/vnd.bluefir.v1+json");
            _requestHeaders.put("Content-Type", "application/json");
        }
    }
}

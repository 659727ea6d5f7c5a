/*
 * Creates a top-up order on the server. The PayInfo fields are copied into request parameters, the
 * base headers get appid and a bearer token, and the POST runs on the main looper. The outcome is
 * delivered to the listener by RequestBase.
 */
package com.syverel.manysdk.request;

import android.os.Build;
import android.util.ArrayMap;

import com.syverel.manysdk.common.DataManager;
import com.syverel.manysdk.listener.RequestListener;
import com.syverel.manysdk.model.PayInfo;
import com.syverel.manysdk.utils.ContextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付请求类
 */
class RequestPay extends RequestBase {

    static final String URL_CREATE_ORDER = "/pays/createPayOrder";

    /**
     * 创建充值订单号
     *
     * @param payInfo         订单信息
     * @param requestListener
     */
    public void createOrder(PayInfo payInfo, RequestListener requestListener) {
        //构建请求参数
        Map<String, Object> mapParams;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mapParams = new ArrayMap<>();
        } else {
            mapParams = new HashMap<>();
        }
        // Parameter names differ from the PayInfo field names; for example productPrice goes out
        // as amount and customInfo as ext. Values are passed unchanged, nulls included.
        mapParams.put("order_type", payInfo.payType);
        mapParams.put("pay_channel", payInfo.payChannel);
        mapParams.put("amount", payInfo.productPrice);
        mapParams.put("product_id", payInfo.productID);
        mapParams.put("server_id", payInfo.serverID);
        mapParams.put("channel",payInfo.channel);
        mapParams.put("ext", payInfo.customInfo);
        mapParams.put("private_ext", payInfo.extendInfo);
        mapParams.put("callback_url", payInfo.callbackURL);
        this.generateData(mapParams);
        // 构建请求头
        this.generateHeader(null);

        // 异步请求
        this._requestListener = requestListener;
        ContextUtils.runOnMainLooper(new Runnable() {
            @Override
            public void run() {
                String url = "https://account.service.example/api" + URL_CREATE_ORDER;
                RequestPay.this.post(url);
            }
        });
    }

    @Override
    protected void generateHeader(Map<String, String> headerMap) {
        super.generateHeader(headerMap);

        String appID = DataManager.getInstance().getAppID();
        if (appID != null) {
            _requestHeaders.put("appid", appID);
        }
        // The token comes from DataManager's current user, which the login, registration and
        // bindThird paths in RequestAPI set. With no user the order is sent without Authorization,
        // and a user whose openToken is null produces the header value Bearer null.
        if (DataManager.getInstance().userInfo != null){
            _requestHeaders.put("Authorization", "Bearer " + DataManager.getInstance().userInfo.openToken);
        }
    }
}

/*
 * Requests a verification code for a phone number or email. It fills the data map, builds headers
 * with an added appid, stores the listener, and then queues the post on the main looper. Because
 * runOnMainLooper always posts, the request starts on a later main-loop turn even when sendVerify
 * is called from the main thread.
 */
package com.syverel.manysdk.request;

import android.os.Build;
import android.util.ArrayMap;

import com.syverel.manysdk.common.DataManager;
import com.syverel.manysdk.listener.RequestListener;
import com.syverel.manysdk.utils.ContextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 验证码请求类
 */
class RequestVerify extends RequestBase {

    static final String URL_SEND_VERIFY = "/users/sendVerification";

    /**
     * 向手机号或邮箱发送验证码
     *
     * @param username        手机号或邮箱
     * @param requestListener
     */
    public void sendVerify(String username, RequestListener requestListener) {
        Map<String, Object> dataMap;
        // android.util.ArrayMap exists only from API 19 (KITKAT), so older releases use a HashMap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dataMap = new ArrayMap<>();
        } else {
            dataMap = new HashMap<>();
        }
        dataMap.put("username", username);
        generateData(dataMap);
        generateHeader(null);
        _requestListener = requestListener;
        ContextUtils.runOnMainLooper(new Runnable() {
            @Override
            public void run() {
                RequestVerify.this.post("https://ucenter.example/api" + URL_SEND_VERIFY);
            }
        });
    }

    @Override
    protected void generateHeader(Map<String, String> headerMap) {
        super.generateHeader(headerMap);

        String appID = DataManager.getInstance().getAppID();
        // When DataManager has no app ID, no appid header is added.
        if (appID != null) {
            _requestHeaders.put("appid", appID);
        }
    }
}

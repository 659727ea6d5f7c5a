/*
 * Provides the shared engine of the request classes. A subclass fills _requestParams and
 * _requestHeaders through generateData and generateHeader, stores its listener, then calls get or
 * post, which hand the maps to BFHttpClient. The callback from BFHttpClient is routed into
 * handlingSuccess or handlingFailure, which turn the HTTP outcome into either a data map or an
 * ErrorInfo for the listener. The maps and listener belong to the instance and are rewritten by
 * each call, so an instance reflects only its latest request.
 */
package com.syverel.manysdk.request;

import android.os.Build;
import android.util.ArrayMap;
import android.util.Log;

import com.syverel.manysdk.listener.BindListener;
import com.syverel.manysdk.listener.RequestListener;
import com.syverel.manysdk.model.ErrorInfo;
import com.syverel.manysdk.network.BFHttpClient;
import com.syverel.manysdk.network.core.BFRequest;
import com.syverel.manysdk.network.core.BFRequestCallBack;
import com.syverel.manysdk.network.core.BFResponse;
import com.syverel.manysdk.utils.JsonUtils;
import com.syverel.manysdk.utils.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 请求基类
 */
class RequestBase {
    private static final String TAG = "RequestBase";
    // 请求头
    protected Map<String, String> _requestHeaders = null;

    // 请求参数
    protected Map<String, Object> _requestParams = null;

    protected RequestListener _requestListener = null;
    protected BindListener _bindListener = null;

    /**
     * Both maps are created once here; the shown subclasses only clear and refill them and never
     * replace them.
     */
    RequestBase() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            _requestHeaders = new ArrayMap<>();
            _requestParams = new ArrayMap<>();
        } else {
            _requestHeaders = new HashMap<>();
            _requestParams = new HashMap<>();
        }
    }


    protected void get(String url) {
        request("GET", url);
    }

    protected void post(String url) {
        request("POST", url);
    }

    private void request(String method , String url) {
        // The request is built from the header and parameter maps as they are when get or post
        // runs, which in the subclasses is inside the task posted to the main looper.
        BFRequest request = new BFRequest(method, _requestHeaders, _requestParams);
        // 只记录请求头和请求参数的键，避免把 Authorization 令牌和密码写入日志
        Log.i(TAG, "url : " + url+", "+_requestHeaders.keySet().toString() + " , " + _requestParams.keySet().toString());
        BFHttpClient httpClient = BFHttpClient.builder().url(url).request(request);

        httpClient.execute(new BFRequestCallBack() {

            @Override
            public void success(BFResponse response) {
                Log.i(TAG, response.getCode() + ": " + response.getBody());
                RequestBase.this.handlingSuccess(response.getCode(), response.getBody());
            }

            @Override
            public void error(BFResponse response) {
                // A null response is reported as status 0 with a one-space body; handlingFailure
                // then yields the same network error as any other failure.
                if (response == null){
                    RequestBase.this.handlingFailure(0, " ");
                }else {

                    RequestBase.this.handlingFailure(response.getCode(), response.getBody());
                }
            }
        });

    }

    protected void generateData(Map<String, Object> paramsMap) {
        // 清空所有请求参数
        _requestParams.clear();

        if (paramsMap != null) {
            _requestParams.putAll(paramsMap);
        }
    }

    protected void generateHeader(Map<String, String> headerMap) {
        // 清空所有请求头
        _requestHeaders.clear();

        // 基本请求头
        _requestHeaders.put("accept", "application/vnd.bluefir.v1+json");
        _requestHeaders.put("Content-Type", "application/json");

        // 自定义参数
        if (headerMap != null) {
            _requestHeaders.putAll(headerMap);
        }
    }

    /**
     * Status and body are only logged; every failure reaches the listener as the generic network
     * error.
     */
    protected void handlingFailure(int status, String response) {
        LogUtils.d("handlingFailure:" + status + ":" + response);
        if (_requestListener != null) {
            ErrorInfo errorInfo = ErrorInfo.getNetworkError();
            _requestListener.onFailure(errorInfo);
        }
    }

    /**
     * The HTTP status is not inspected here. Success is decided by the body's result field,
     * compared ignoring case, so both OK and ok pass.
     */
    protected void handlingSuccess(int status, String response) {
        LogUtils.d("handlingSuccess:" + status + ":" + response);
        Log.e("devtrace", "1");

        if (_requestListener != null) {
            Log.e("devtrace", "2");
            Map<String, Object> responseMap = JsonUtils.jsonStringToMap(response);
            Log.e("devtrace", "3");
            if (responseMap != null) {
                Log.e("devtrace", "4");
                String result = (String) responseMap.get("result");
                Log.e("devtrace", "5");
                if (result != null && result.equalsIgnoreCase("ok")) {
                    Log.e("devtrace", "6");
                    Map<String, Object> retMap;
                    try{
                        Log.e("devtrace", "7");
                        // A list under data is wrapped, so {"result":"ok","data":[a,b]} reaches
                        // the listener as {data=[a,b]}. A map under data is passed on as it is,
                        // and a missing data becomes an empty map.
                        if( responseMap.get("data") instanceof List<?>) {
                            Log.e("devtrace", "8");
                            retMap = new HashMap<>();
                            retMap.put("data", responseMap.get("data"));
                        }else {
                            // If data is another type, such as a string, this cast to Map throws
                            // and the catch below substitutes an empty map.
                            retMap = (Map<String, Object>) responseMap.get("data");
                            if(retMap == null)
                                retMap = new HashMap<>();
                            Log.e("devtrace", "9");
                        }
                    }catch (Exception e){
                        retMap = new HashMap<>();
                        Log.e("devtrace", "10");
                    }

                    Log.e("devtrace", "11");
                    if (retMap != null) {
                        Log.e("devtrace", "12");
                        _requestListener.onSuccess(retMap);
                    }
                } else {
                    // Any other result, including a missing one, becomes a custom error built from
                    // the result and message fields.
                    String message = (String) responseMap.get("message");
                    ErrorInfo errorInfo = ErrorInfo.getCustomError(result, message);
                    _requestListener.onFailure(errorInfo);
                }
            } else {
                // When jsonStringToMap returns null, the listener gets a parse error instead.
                ErrorInfo errorInfo = ErrorInfo.getParsError();
                _requestListener.onFailure(errorInfo);
            }
        }
    }
}

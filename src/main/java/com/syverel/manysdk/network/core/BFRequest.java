/*
 * Holds the method, headers and parameters of one request exactly as given; BFHttpProxy reads
 * them, treating a null method as GET and null headers or params as none.
 */
package com.syverel.manysdk.network.core;

import java.util.Map;

/**
 * 请求报文：请求方法、请求头和请求参数
 */
public class BFRequest {
    private String method;
    private Map<String, String> headers;
    private Map<String, Object> params;

    public BFRequest(String method, Map<String, String> headers, Map<String, Object> params) {
        this.method = method;
        this.headers = headers;
        this.params = params;
    }

    public String getMethod() {
        return method;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}

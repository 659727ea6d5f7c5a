package com.syverel.manysdk.network.core;

/**
 * 返回报文：HTTP状态码和报文内容
 */
public class BFResponse {
    private int code;
    private String body;

    public BFResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }
}

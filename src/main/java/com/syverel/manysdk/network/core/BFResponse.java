/*
 * Status code and raw body bytes of one response, as built by BFHttpProxy.
 */
package com.syverel.manysdk.network.core;

import java.nio.charset.StandardCharsets;

/**
 * 返回报文：HTTP状态码和报文内容
 */
public class BFResponse {
    private int code;
    private byte[] data;

    public BFResponse(int code, byte[] data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    /**
     * 报文内容（UTF-8 文本）
     */
    public String getBody() {
        // Always decodes as UTF-8, whatever charset the server declared.
        return new String(data, StandardCharsets.UTF_8);
    }

    /**
     * 报文的原始字节，如图片
     */
    public byte[] getBytes() {
        // Returns the stored array itself, so changes to it also show in later getBody calls.
        return data;
    }
}

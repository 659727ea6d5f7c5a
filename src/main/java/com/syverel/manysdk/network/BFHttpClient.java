/*
 * Builder-style wrapper that stores a URL and a request, then hands both to the proxy obtained in
 * the constructor. Call url and request before either execute form, or the proxy receives a null
 * for the part that was not set.
 */
package com.syverel.manysdk.network;

import com.syverel.manysdk.network.core.BFHttpProxy;
import com.syverel.manysdk.network.core.BFRequest;
import com.syverel.manysdk.network.core.BFRequestCallBack;
import com.syverel.manysdk.network.core.BFResponse;

/**
 * HTTP请求客户端
 */
public class BFHttpClient {
    /**
     * 真正的请求代理
     */
    private BFHttpProxy proxy;

    /**
     * URL地址
     */
    private String url;

    /**
     * 请求报文
     */
    private BFRequest request;

    /**
     * 私有构造器
     */
    private BFHttpClient() {
        this.proxy = BFHttpProxy.getInstance();
    }

    /**
     * 初始化HTTP请求客户端
     */
    public static BFHttpClient builder() {
        return new BFHttpClient();
    }

    /**
     * 设置url
     */
    public BFHttpClient url(String url) {
        this.url = url;
        return this;
    }

    /**
     * 设置请求报文
     */
    public BFHttpClient request(BFRequest request) {
        this.request = request;
        return this;
    }

    /**
     * 同步请求方法
     */
    public BFResponse execute() {
        return proxy.execute(url, request);
    }

    /**
     * 异步请求方法
     */
    public void execute(BFRequestCallBack callBack) {
        // Takes the same inputs as the synchronous form, but the outcome comes back through the
        // callback's success or error method instead of as a return value.
        proxy.execute(url, request, callBack);
    }

}

package com.syverel.manysdk.network.core;

/**
 * 请求回调接口；
 */
public interface BFRequestCallBack {

    /**
     * 成功调用此方法
     * @param response  返回报文
     */
    public void success(BFResponse response);

    /**
     * 失败调用此方法
     * @param response  返回报文
     */
    public void error(BFResponse response);
}

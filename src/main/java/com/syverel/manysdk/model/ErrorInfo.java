/*
 * Error value made of a code, a message and an optional detail, with no setters. Static factories
 * build the fixed SDK errors, and each call returns a new instance.
 */
package com.syverel.manysdk.model;

/**
 * 错误信息：错误码、提示信息和可选的详情
 */
public class ErrorInfo {
    /**
     * Error code as text; the fixed factories use six-digit strings, and getCustomError passes
     * through whatever code the caller gives.
     */
    private String _error;
    private String _message;
    /**
     * Optional extra text; it has no getter and shows only through toString.
     */
    private String _detail;

    public ErrorInfo(String error, String message) {
        this(error, message, null);
    }

    public ErrorInfo(String error, String message, String detail) {
        _error = error;
        _message = message;
        _detail = detail;
    }

    public String getError() {
        return _error;
    }

    public String getMessage() {
        return _message;
    }

    @Override
    public String toString() {
        // Example: new ErrorInfo("100004", "支付失败", "x") prints as error:100004 message:支付失败
        // detail:x, and with a null detail the detail part is left off.
        return "error:" + _error + " message:" + _message + (_detail != null ? " detail:" + _detail : "");
    }

    /**
     * 网络请求失败
     */
    public static ErrorInfo getNetworkError() {
        return new ErrorInfo("100001", "网络请求失败");
    }

    /**
     * 返回数据解析失败
     */
    public static ErrorInfo getParsError() {
        return new ErrorInfo("100002", "数据解析失败");
    }

    /**
     * 服务器返回的错误码和信息
     */
    public static ErrorInfo getCustomError(String error, String message) {
        return new ErrorInfo(error, message);
    }

    public static ErrorInfo getLoginFailedError() {
        return new ErrorInfo("100003", "登录失败");
    }

    public static ErrorInfo getPayFailedError() {
        return new ErrorInfo("100004", "支付失败");
    }

    /**
     * Same code and message as the no-argument variant; only the detail is added, and it is
     * visible only in toString.
     */
    public static ErrorInfo getPayFailedError(String detail) {
        return new ErrorInfo("100004", "支付失败", detail);
    }

    public static ErrorInfo getPayCancelError() {
        return new ErrorInfo("100005", "支付取消");
    }

    public static ErrorInfo getShareFailedError() {
        return new ErrorInfo("100006", "分享失败");
    }

    public static ErrorInfo getAdsFailedError() {
        return new ErrorInfo("100007", "广告播放失败");
    }
}

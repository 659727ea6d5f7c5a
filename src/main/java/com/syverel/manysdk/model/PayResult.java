/*
 * Immutable result of a payment. It can be built only through getPaySuccessResult, which fixes
 * code "20" and a success message for the given order ID.
 */
package com.syverel.manysdk.model;

public class PayResult {
    public static final String KEY_CODE = "code";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTENSION = "extension";

    private String _code = "";
    private String _message = "";

    private String _orderID = "";

    private PayResult(String code, String message, String orderID) {
        _code = code;
        _message = message;
        _orderID = orderID;
    }

    public static PayResult getPaySuccessResult(String orderID) {
        return new PayResult("20", "支付成功", orderID);
    }

    public String getCode() {
        return _code;
    }

    public String getMessage() {
        return _message;
    }

    public String getOrderID() {
        return _orderID;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    public String toJsonString() {
        // Built by string concatenation from the code and message only; the order ID is read
        // through getOrderID instead.
        return "{\"code\":\"" + _code + "\"," + "\"message\":\"" + _message + "\"}";
    }
}

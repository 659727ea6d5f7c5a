/*
 * Carries a payment order: product and server details set by the caller, plus channel, type,
 * status and order data. Object2Json writes the string fields into a map and then into JSON, and
 * Json2Object reads such JSON back into a new instance. Only ten string fields take part in this
 * round trip. payChannel, payType, payStatus, orderID, orderInfo and appName are neither written
 * nor read, so they come back at their defaults.
 */
package com.syverel.manysdk.model;

import android.os.Build;
import android.util.ArrayMap;

import com.syverel.manysdk.utils.JsonUtils;
import com.syverel.manysdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 类名 PayInfo
 */
public class PayInfo {

    public String productID;
    public String productName;
    public String productBody;
    public String productPrice;
    public String callbackURL;
    public String serverID;
    public String customInfo;
    public String extendInfo;


    public int payChannel; //支付服务商
    public int payType; //支付类型
    public int payStatus; //支付状态
    public String orderID; //订单号
    public String channel; //渠道


    public Object orderInfo; //支付数据
    public String payWay;//支付方式
    public String appName;  //app名称


    public static String Object2Json(PayInfo info) {
        Map<String, Object> map;
        // android.util.ArrayMap exists only from KITKAT on, so older devices fall back to HashMap.
        // Either way, the key order in the JSON follows the chosen map, not the order of the puts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            map = new ArrayMap<>();
        } else {
            map = new HashMap<>();
        }

        // Any field for which Utils.isNullOrEmpty holds is left out of the JSON entirely. For
        // example, if productPrice is skipped here, Json2Object later leaves it null.
        if (!Utils.isNullOrEmpty(info.productID)) {
            map.put("productID", info.productID);
        }

        if (!Utils.isNullOrEmpty(info.productBody)) {
            map.put("productBody", info.productBody);
        }

        if (!Utils.isNullOrEmpty(info.productName)) {
            map.put("productName", info.productName);
        }

        if (!Utils.isNullOrEmpty(info.productPrice)) {
            map.put("productPrice", info.productPrice);
        }

        if (!Utils.isNullOrEmpty(info.callbackURL)) {
            map.put("callbackURL", info.callbackURL);
        }

        if (!Utils.isNullOrEmpty(info.serverID)) {
            map.put("serverID", info.serverID);
        }

        if (!Utils.isNullOrEmpty(info.customInfo)) {
            map.put("customInfo", info.customInfo);
        }

        if (!Utils.isNullOrEmpty(info.extendInfo)) {
            map.put("extendInfo", info.extendInfo);
        }

        if (!Utils.isNullOrEmpty(info.channel)) {
            map.put("channel", info.channel);
        }
        if (!Utils.isNullOrEmpty(info.payWay)) {
            map.put("payWay", info.payWay);
        }


        return JsonUtils.mapToJsonString(map);
    }

    /**
     * Starts from a blank PayInfo and copies only the keys present in the map. Each value is cast
     * to String, so a key parsed as a number or as a nested object makes the cast throw
     * ClassCastException.
     */
    public static PayInfo Json2Object(String json) {
        Map<String, Object> map = JsonUtils.jsonStringToMap(json);
        PayInfo info = new PayInfo();

        if (map.containsKey("productID"))
            info.productID = (String) map.get("productID");

        if (map.containsKey("productBody"))
            info.productBody = (String) map.get("productBody");

        if (map.containsKey("productName"))
            info.productName = (String) map.get("productName");

        if (map.containsKey("productPrice"))
            info.productPrice = (String) map.get("productPrice");

        if (map.containsKey("callbackURL"))
            info.callbackURL = (String) map.get("callbackURL");

        if (map.containsKey("serverID"))
            info.serverID = (String) map.get("serverID");

        if (map.containsKey("customInfo"))
            info.customInfo = (String) map.get("customInfo");

        if (map.containsKey("extendInfo"))
            info.extendInfo = (String) map.get("extendInfo");

        if (map.containsKey("channel"))
            info.channel = (String) map.get("channel");

        if (map.containsKey("payWay"))
            info.payWay = (String) map.get("payWay");
        return info;
    }

    @Override
    public String toString() {
        // Lists every field, including those the JSON methods ignore.
        return "PayInfo{" +
                "productID='" + productID + '\'' +
                ", productName='" + productName + '\'' +
                ", productBody='" + productBody + '\'' +
                ", productPrice='" + productPrice + '\'' +
                ", callbackURL='" + callbackURL + '\'' +
                ", serverID='" + serverID + '\'' +
                ", customInfo='" + customInfo + '\'' +
                ", extendInfo='" + extendInfo + '\'' +
                ", payChannel=" + payChannel +
                ", payType=" + payType +
                ", payStatus=" + payStatus +
                ", orderID='" + orderID + '\'' +
                ", channel=" + channel +
                ", orderInfo=" + orderInfo +
                ", payWay=" + payWay +
                '}';
    }
}

/*
 * Describes a signed-in user: identity, access token and its expiry, profile fields and login
 * channel. loadMap copies a response map into the fields, and Json2Object feeds it from a JSON
 * string. toJsonString writes back only openID, openToken, nickName, headURL and sexType. Channel
 * 0 takes its display name from the phone or email, while any non-zero channel counts as
 * third-party.
 */
package com.syverel.manysdk.model;

import android.os.Build;
import android.util.ArrayMap;

import com.syverel.manysdk.utils.JsonUtils;
import com.syverel.manysdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class UserInfo {

    //用户ID
    public String openID; //(string)

    //用户 token 与有效期 (token|expire)
    public String openToken;
    public String openTokenSecret; //第三方授权的 token secret
    public int timestamp;

    //用户信息
    public String userName;  //(string)
    public String passWord;  //(string)
    public String nickName;  //(string)
    public String realName;  //(string)
    public String headURL;   //(url)
    public String sexType;   //(string)
    public String address;   //(string)
    public String email;     //(string)
    public String idCard;    //(string)
    public String phone; //手机号

    public String deviceID; //设备ID


    public int channel; //用户渠道


    /**
     * @return true:授权过期 false:授权有效
     * @brief 判断是否过期
     */
    public boolean isExpire() {
        // timestamp is compared in seconds since the epoch. With timestamp 1000 the user counts as
        // expired once the clock passes 1000 seconds, and an unset timestamp of 0 always reads as
        // expired.
        long currentTime = System.currentTimeMillis() / 1000;
        return currentTime > timestamp;
    }

    public boolean isGuest() {
        return !Utils.isNullOrEmpty(deviceID);
    }

    public boolean isThird() {
        return channel != 0;
    }


    public String getDisplayName() {
        String displayName;
        if (channel == 0) {
            if (!Utils.isNullOrEmpty(phone)) {
                displayName = phone;
            } else if (!Utils.isNullOrEmpty(email)) {
                displayName = email;
            } else {
                displayName = "Guest";
            }
        } else {
            displayName = nickName;
        }
        return displayName;
    }


    public UserInfo loadMap(Map<String, Object> dic) {
        // Overwrites every listed field and sets any absent key to null; openTokenSecret and
        // channel keep their current values.
        openID = (String) dic.get("open_id");
        openToken = (String) dic.get("access_token");
        // expires must be present as an Integer. A missing key makes the unboxing throw
        // NullPointerException, and any other numeric type makes the cast throw.
        timestamp = (int) dic.get("expires");
        System.out.println(timestamp + "tester");
        userName = (String) dic.get("username");
        passWord = (String) dic.get("password");
        nickName = (String) dic.get("nickname");  //昵称
        realName = (String) dic.get("realname");
        headURL = (String) dic.get("header"); //头像
        sexType = (String) dic.get("sex");
        phone = (String) dic.get("phone_num");
        email = (String) dic.get("email");
        idCard = (String) dic.get("id_card");
        deviceID= (String) dic.get("device_id");
        return this;
    }

    @Override
    public String toString() {
        return "openID:" + openID + "openToken:" + openToken + "nickName:"
                + nickName + "headURL:" + headURL + "sexType:" + sexType;
    }

    public String toJsonString() {
        Map<String, Object> map;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            map = new ArrayMap<>();
        } else {
            map = new HashMap<>();
        }

        map.put("openID", openID);
        map.put("openToken", openToken);
        map.put("nickName", nickName);
        map.put("headURL", headURL);
        map.put("sexType", sexType);
        return JsonUtils.mapToJsonString(map);
    }

    public static String Object2Json(UserInfo info) {
        return info.toJsonString();
    }

    public static UserInfo Json2Object(String json) {
        Map<String, Object> map = JsonUtils.jsonStringToMap(json);
        UserInfo info = new UserInfo();
        return info.loadMap(map);
    }
}

/*
 * Builds and sends the user-account requests to the user-center API: password, guest and
 * third-party login, login check, logout, registration, account binding, password reset and
 * profile edits. Each public method follows the same sequence. It fills a parameter map, hands it
 * to generateData, rebuilds the headers with generateHeader, and stores the caller's listener in
 * the inherited _requestListener field. It then schedules post with the full URL through
 * ContextUtils.runOnMainLooper. The body, headers and listener are all set on the instance before
 * post is scheduled, and post itself receives only the URL.
 */
package com.syverel.manysdk.request;

import android.os.Build;
import android.util.ArrayMap;

import com.syverel.manysdk.channel.ChannelAPI;
import com.syverel.manysdk.common.DataManager;
import com.syverel.manysdk.listener.RequestListener;
import com.syverel.manysdk.model.UserInfo;
import com.syverel.manysdk.utils.ContextUtils;
import com.syverel.manysdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class RequestUser extends RequestBase {

    /**
     * Endpoint paths are appended to the fixed base URL inside each post call. Only URL_REGISTER
     * is package-visible; the other paths are private.
     */
    private static final String URL_LOGIN_USER = "/users/login";
    private static final String CHECK_LOGIN = "/users/checkLogin";
    private static final String URL_LOGIN_GUEST = "/users/implicitLogin";
    private static final String URL_LOGIN_THIRD = "/users/thirdLogin";


    private static final String URL_LOGOUT = "/users/logout";
    static final String URL_REGISTER = "/users/register";
    private static final String URL_BIND = "/users/bindAccount";
    private static final String URL_BIND_THIRD = "/users/bindThirdAccount";
    private static final String URL_CHANGE_PASSWORD = "/users/resetPassword";
    private static final String URL_CHANGE_USERINFO = "/users/modifyUserInfo";

    /**
     * Adds the app ID and a Bearer token, taken from the cached user's openToken, to the base
     * headers. Each header is skipped when its source is null, so a request made while
     * DataManager.userInfo is null carries no Authorization header.
     */
    @Override
    protected void generateHeader(Map<String, String> headerMap) {
        super.generateHeader(headerMap);
        String appID = DataManager.getInstance().getAppID();
        if (appID != null) {
            _requestHeaders.put("appid", appID);
        }
        // The result of getInstance is discarded here; userInfo is then read as a static field of
        // DataManager.
        DataManager.getInstance();
        UserInfo userInfo = DataManager.userInfo;
        if (userInfo != null) {
            _requestHeaders.put("Authorization", "Bearer " + userInfo.openToken);
        }
    }

    /**
     * Sends the username, the password and the current channel ID for password login.
     */
    public void loginUser(String userName, String password, RequestListener requestListener) {
        Map<String, Object> dataMap;
        // ArrayMap is used from KitKat (API 19) on and HashMap below that; both are filled in
        // exactly the same way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dataMap = new ArrayMap<>();
        } else {
            dataMap = new HashMap<>();
        }
        dataMap.put("username", userName);
        dataMap.put("password", password);
        dataMap.put("channel", ChannelAPI.getInstance().getChannelID());


        // The body is built before the headers and the listener are set, and all three are in
        // place before the post is queued.
        generateData(dataMap);
        generateHeader(null);
        _requestListener = requestListener;

        // The post runs through ContextUtils.runOnMainLooper rather than directly on the calling
        // thread.
        ContextUtils.runOnMainLooper(new Runnable() {

            @Override
            public void run() {
                RequestUser.this.post("https://ucenter.example/api" + URL_LOGIN_USER);
            }
        });
    }



    /**
     * Sends an empty body. The only per-user data travels in the Authorization header that
     * generateHeader adds when a user is cached.
     */
    public void checkLogin(RequestListener requestListener) {
        Map<String, Object> dataMap;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dataMap = new ArrayMap<>();
        } else {
            dataMap = new HashMap<>();
        }

        generateData(dataMap);
        generateHeader(null);
        _requestListener = requestListener;

        ContextUtils.runOnMainLooper(new Runnable() {

            @Override
            public void run() {
                RequestUser.this.post("https://ucenter.example/api" + CHECK_LOGIN);
            }
        });
    }

    /**
     * Guest login identifies the caller only by device ID plus the channel ID.
     */
    public void loginGuest(String deviceID, RequestListener requestListener) {
        Map<String, Object> dataMap;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dataMap = new ArrayMap<>();
        } else {
            dataMap = new HashMap<>();
        }
        dataMap.put("device_id", deviceID);
        dataMap.put("channel", ChannelAPI.getInstance().getChannelID());

        generateData(dataMap);
        generateHeader(null);
        _requestListener = requestListener;
        ContextUtils.runOnMainLooper(new Runnable() {
            @Override
            public void run() {
                RequestUser.this.post("https://ucenter.example/api" + URL_LOGIN_GUEST);
            }
        });
    }

    /**
     * The numeric loginChannel is sent as login_channel and openTokenSecret as access_secret, next
     * to the partner uid and token.
     */
    public void loginThird(String openID, String openToken, String openTokenSecret, int loginChannel, RequestListener requestListener) {
        Map<String, Object> dataMap;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dataMap = new ArrayMap<>();
        } else {
            dataMap = new HashMap<>();
        }
        dataMap.put("partner_uid", openID);
        dataMap.put("partner_token", openToken);
        dataMap.put("login_channel", loginChannel);
        dataMap.put("access_secret", openTokenSecret);
        dataMap.put("channel", ChannelAPI.getInstance().getChannelID());

        generateData(dataMap);
        generateHeader(null);
        _requestListener = requestListener;
        ContextUtils.runOnMainLooper(new Runnable() {
            @Override
            public void run() {
                RequestUser.this.post("https://ucenter.example/api" + URL_LOGIN_THIRD);
            }
        });
    }

    /**
     * Passes null to generateData rather than an empty map as checkLogin does, so the request
     * depends on whatever the base class does with a null body and on the headers.
     */
    public void logout(RequestListener requestListener) {
        generateData(null);
        generateHeader(null);
        _requestListener = requestListener;
        ContextUtils.runOnMainLooper(new Runnable() {
            @Override
            public void run() {
                RequestUser.this.post("https://ucenter.example/api" + URL_LOGOUT);
            }
        });
    }

    /**
     * Unlike the login methods, registration sends no channel ID, only the credentials and the
     * verification code.
     */
    public void registerUser(String userName, String password, String verificationCode, RequestListener requestListener) {
        Map<String, Object> dataMap;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dataMap = new ArrayMap<>();
        } else {
            dataMap = new HashMap<>();
        }
        dataMap.put("username", userName);
        dataMap.put("password", password);
        dataMap.put("verification_code", verificationCode);

        generateData(dataMap);
        generateHeader(null);
        _requestListener = requestListener;
        ContextUtils.runOnMainLooper(new Runnable() {
            @Override
            public void run() {
                RequestUser.this.post("https://ucenter.example/api" + URL_REGISTER);
            }
        });
    }

    /**
     * Sends the same three fields as registerUser, but to the bind endpoint.
     */
    public void bind(String userName, String password, String verificationCode, RequestListener requestListener) {
        Map<String, Object> dataMap;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dataMap = new ArrayMap<>();
        } else {
            dataMap = new HashMap<>();
        }
        dataMap.put("username", userName);
        dataMap.put("password", password);
        dataMap.put("verification_code", verificationCode);

        generateData(dataMap);
        generateHeader(null);
        _requestListener = requestListener;
        ContextUtils.runOnMainLooper(new Runnable() {
            @Override
            public void run() {
                RequestUser.this.post("https://ucenter.example/api" + URL_BIND);
            }
        });
    }

    /**
     * token4Ucenter is sent under access_secret, the same key loginThird uses for the platform
     * token secret.
     */
    public void bindThird(String userName, String token4Ucenter, String openID, String openToken, int loginChannel, RequestListener requestListener) {
        Map<String, Object> dataMap;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dataMap = new ArrayMap<>();
        } else {
            dataMap = new HashMap<>();
        }
        dataMap.put("partner_uid", openID);
        dataMap.put("partner_token", openToken);
        dataMap.put("login_channel", loginChannel);
        dataMap.put("channel", ChannelAPI.getInstance().getChannelID());
        dataMap.put("access_secret", token4Ucenter);

        generateData(dataMap);
        generateHeader(null);
        _requestListener = requestListener;
        ContextUtils.runOnMainLooper(new Runnable() {
            @Override
            public void run() {
                RequestUser.this.post("https://ucenter.example/api" + URL_BIND_THIRD);
            }
        });

    }

    /**
     * The new password goes under new_password rather than password, alongside username and
     * verification_code.
     */
    public void changePassword(String userName, String newPassword, String verificationCode, RequestListener requestListener) {
        Map<String, Object> dataMap;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dataMap = new ArrayMap<>();
        } else {
            dataMap = new HashMap<>();
        }
        dataMap.put("username", userName);
        dataMap.put("new_password", newPassword);
        dataMap.put("verification_code", verificationCode);

        generateData(dataMap);
        generateHeader(null);
        _requestListener = requestListener;
        ContextUtils.runOnMainLooper(new Runnable() {
            @Override
            public void run() {
                RequestUser.this.post("https://ucenter.example/api" + URL_CHANGE_PASSWORD);
            }
        });
    }

    /**
     * Each field is added only when Utils.isNullOrEmpty rejects it as blank. For example, nickName
     * "Kai" with sex and headerUrl null produces a body containing only nickname=Kai.
     */
    public void changeUserInfo(String nickName, String sex, String headerUrl, RequestListener requestListener) {
        Map<String, Object> dataMap;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dataMap = new ArrayMap<>();
        } else {
            dataMap = new HashMap<>();
        }
        if (!Utils.isNullOrEmpty(nickName)) {
            dataMap.put("nickname", nickName);
        }
        if (!Utils.isNullOrEmpty(sex)) {
            dataMap.put("sex", sex);
        }
        if (!Utils.isNullOrEmpty(headerUrl)) {
            dataMap.put("header", headerUrl);
        }
        generateData(dataMap);
        generateHeader(null);
        _requestListener = requestListener;
        ContextUtils.runOnMainLooper(new Runnable() {
            @Override
            public void run() {
                RequestUser.this.post("https://ucenter.example/api" + URL_CHANGE_USERINFO);
            }
        });
    }

}

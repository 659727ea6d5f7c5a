/*
 * Gives the SDK one entry point for its server calls. Each public method forwards to one of the
 * per-feature request objects built once in the private constructor. For loginUser, loginGuest,
 * loginThird, registerUser and bindThird, the returned map becomes a UserInfo, which is stored as
 * DataManager's current user and persisted before the caller's listener is told. Results always
 * arrive through listeners; every public method returns void. The wrapping callbacks check for a
 * null listener, while pass-through methods hand the listener on unchanged. Announcements are
 * saved into DataManager instead of being reported.
 */
package com.syverel.manysdk.request;

import android.util.Log;

import com.syverel.manysdk.common.DataManager;
import com.syverel.manysdk.listener.BindListener;
import com.syverel.manysdk.listener.GetAdListener;
import com.syverel.manysdk.listener.LoginListener;
import com.syverel.manysdk.listener.LogoutListener;
import com.syverel.manysdk.listener.RegisterListener;
import com.syverel.manysdk.listener.RequestListener;
import com.syverel.manysdk.model.AdInfo;
import com.syverel.manysdk.model.ErrorInfo;
import com.syverel.manysdk.model.EventInfo;
import com.syverel.manysdk.model.PayInfo;
import com.syverel.manysdk.model.UserInfo;
import com.syverel.manysdk.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 网络请求API类
 */
public class RequestAPI {
    /**
     * getInstance creates this on its first call, so there is one RequestAPI and the request
     * objects below are shared by all callers.
     */
    private static RequestAPI _instance = null;

    // 请求类定义
    private RequestPay _payRequest = null;
    private RequestUser _userRequest = null;
    private RequestVerify _verifyRequest = null;
    private RequestEvent _eventRequest = null;
    private RequestAd _adRequest = null;
    private RequestAnnouncement _announcementRequest = null;
    private RequestGooglePay _requestGooglePay = null;

    public static RequestAPI getInstance() {
        if (_instance == null) {
            _instance = new RequestAPI();
        }
        return _instance;
    }

    /**
     * Builds one handler per feature. Each handler keeps its listener and its header and parameter
     * maps in fields, so two calls of the same kind go through the same handler state.
     */
    private RequestAPI() {
        _payRequest = new RequestPay();
        _userRequest = new RequestUser();
        _verifyRequest = new RequestVerify();
        _eventRequest = new RequestEvent();
        _adRequest = new RequestAd();
        _announcementRequest = new RequestAnnouncement();
        _requestGooglePay = new RequestGooglePay();
    }

    /**
     * 用户登录
     *
     * @param username
     * @param password
     * @param loginListener
     */
    public void loginUser(final String username, final String password, final LoginListener loginListener) {
        // Tries the locally saved users first, so a still-valid record logs in without contacting
        // the server. A null or empty array falls straight through to the network call.
        UserInfo[] users = DataManager.getInstance().query();
        if (users != null && users.length != 0) {
            for (UserInfo user : users) {
                // The timestamp is compared with the current time in seconds (milliseconds divided
                // by 1000), so it acts as an expiry in epoch seconds. For example, a timestamp of
                // the current second plus 3600 keeps the record usable for one hour.
                if (user.userName == username && user.passWord.equals(password)
                        && user.timestamp > System.currentTimeMillis() / 1000) {
                    // 信息存在、密码相同且未过期，直接登录成功
                    DataManager.getInstance().userInfo = user;
                    if (loginListener != null) {
                        loginListener.onLoginSuccess(user);
                    }
                    // Returning here stops at the first record that passes and skips the server
                    // request entirely.
                    return;
                }
            }
        }
        // No usable saved record, so the server is asked; on success a fresh UserInfo is built
        // from the response map.
        _userRequest.loginUser(username, password, new RequestListener() {

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                if (loginListener != null) {
                    loginListener.onLoginFailure(errorInfo);
                }

            }

            @Override
            public void onSuccess(Map<String, Object> mapResult) {
                UserInfo userInfo = new UserInfo();
                userInfo.loadMap(mapResult);
                DataManager.getInstance().userInfo = userInfo;
                // Name and password are written after loadMap and before update, so the persisted
                // record carries the credentials that the saved-user check at the top of this
                // method compares against next time.
                userInfo.userName = username;
                userInfo.passWord = password;
                Log.i("infotest02", "user info loaded: " + userInfo.userName);
                DataManager.getInstance().update(userInfo);
                Log.i("infotest02", "user info updated: " + DataManager.getInstance().userInfo.userName);
                Log.i("xyz-userinfo", "" + userInfo.timestamp);
                if (loginListener != null) {
                    loginListener.onLoginSuccess(userInfo);
                }

            }

        });
    }
    /**
     * 登录验证
     *
     * @param loginListener
     */
    public void checkLogin(final String userName, final LoginListener loginListener) {


        _userRequest.checkLogin(new RequestListener() {

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                if (loginListener != null) {
                    loginListener.onLoginFailure(errorInfo);
                }

            }

            @Override
            public void onSuccess(Map<String, Object> mapResult) {
                // The response map is ignored on success. The caller gets the user DataManager
                // already holds, which is whatever the last login, registration or bind stored
                // there.
                UserInfo userInfo = DataManager.getInstance().userInfo;

                if (loginListener != null) {
                    loginListener.onLoginSuccess(userInfo);
                }

            }

        });
    }

    /**
     * 用户游客登录
     *
     * @param loginListener
     */
    public void loginGuest(final String guest_name, String deviceID, final LoginListener loginListener) {
        // Only the device ID is sent to the server; guest_name is applied locally once the
        // response arrives.
        _userRequest.loginGuest(deviceID, new RequestListener() {

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                if (loginListener != null) {
                    loginListener.onLoginFailure(errorInfo);
                }

            }

            @Override
            public void onSuccess(Map<String, Object> mapResult) {
                UserInfo userInfo = new UserInfo();
                userInfo.loadMap(mapResult);
                // Assigned after loadMap, so the caller's guest name replaces any userName the
                // response filled in, and the persisted record carries it.
                userInfo.userName = guest_name;
                DataManager.getInstance().userInfo = userInfo;
                DataManager.getInstance().update(userInfo);
                Log.i("guest", "openToken received: " + (userInfo.openToken != null));
                if (loginListener != null) {
                    loginListener.onLoginSuccess(userInfo);
                }
            }

        });
    }


    public void loginThird(final String userName,String uid, String token, String tokenSecret, final int loginChannel, final LoginListener loginListener) {


        // userName stays local; uid, token, tokenSecret and the channel go to the server.
        _userRequest.loginThird(uid, token, tokenSecret, loginChannel, new RequestListener() {

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                if (loginListener != null) {
                    loginListener.onLoginFailure(errorInfo);
                }

            }

            @Override
            public void onSuccess(Map<String, Object> mapResult) {
                UserInfo userInfo = new UserInfo();
                userInfo.loadMap(mapResult);
                userInfo.userName = userName;

                // The channel comes from the argument, not the response, and is assigned after
                // loadMap so it overrides any channel value loadMap set.
                userInfo.channel = loginChannel;
                DataManager.getInstance().userInfo = userInfo;
                DataManager.getInstance().update(userInfo);
                if (loginListener != null) {
                    loginListener.onLoginSuccess(userInfo);

                    System.out.println("successdev");
                }

            }

        });

    }

    public void logout(final LogoutListener logoutListener) {
        // Logout only relays the outcome; nothing here clears DataManager's current user.
        _userRequest.logout(new RequestListener() {

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                if (logoutListener != null) {
                    logoutListener.onLogoutFailure(errorInfo);
                }

            }

            @Override
            public void onSuccess(Map<String, Object> mapResult) {
                if (logoutListener != null) {
                    logoutListener.onLogoutSuccess();
                }

            }

        });
    }

    /**
     * 注册用户
     *
     * @param username         用户名
     * @param password         密码
     * @param verifcode        验证码
     * @param registerListener
     */
    public void registerUser(String username, String password, String verifcode, final RegisterListener registerListener) {
        // Unlike loginUser, the entered name and password are not copied into the stored UserInfo,
        // so the record holds only what loadMap read from the response.
        _userRequest.registerUser(username, password, verifcode, new RequestListener() {

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                if (registerListener != null) {
                    registerListener.onRegisterFailure(errorInfo);
                }
            }

            @Override
            public void onSuccess(Map<String, Object> mapResult) {
                UserInfo userInfo = new UserInfo();
                userInfo.loadMap(mapResult);
                DataManager.getInstance().userInfo = userInfo;
                DataManager.getInstance().update(userInfo);
                if (registerListener != null) {
                    registerListener.onRegisterSuccess(userInfo);
                }
            }

        });
    }

    /**
     * 发送验证码
     *
     * @param username        用户名
     * @param requestListener
     */
    public void sendVerify(String username, RequestListener requestListener) {
        // Pass-through: the caller's listener goes to the handler as given, null included, and
        // nothing is stored in DataManager.
        _verifyRequest.sendVerify(username, requestListener);
    }

    /**
     * 创建充值订单号
     *
     * @param payInfo         订单信息
     * @param requestListener
     */
    public void createOrder(PayInfo payInfo, RequestListener requestListener) {
        _payRequest.createOrder(payInfo, requestListener);
    }

    /**
     * 修改密码
     *
     * @param username
     * @param newPassword
     * @param verifcode
     * @param requestListener
     */
    public void changePassword(String username, String newPassword, String verifcode, RequestListener requestListener) {
        _userRequest.changePassword(username, newPassword, verifcode, requestListener);
    }

    /**
     * 用户信息修改
     *
     * @param nickName
     * @param sex
     * @param avatar
     * @param requestListener
     */
    public void changeUserInfo(String nickName, String sex, String avatar, RequestListener requestListener) {
        _userRequest.changeUserInfo(nickName, sex, avatar, requestListener);
    }

    /**
     * 用户行为统计
     *
     * @param eventInfo
     * @param requestListener
     */
    public void trackEvent(EventInfo eventInfo, RequestListener requestListener) {
        _eventRequest.trackEvent(eventInfo, requestListener);
    }

    /**
     * 游客绑定正式账号
     *
     * @param username
     * @param password
     * @param verifcode
     * @param requestListener
     */
    public void bind(String username, String password, String verifcode, RequestListener requestListener) {
        // Unlike bindThird, this passes the listener straight on and leaves DataManager's current
        // user untouched on success.
        _userRequest.bind(username, password, verifcode, requestListener);
    }

    public void bindThird(final String userName, String acessTokenString, String uid, String token, final int loginChannel, final BindListener bindListener) {
        // userName is sent to the server here and is also written into the stored record, together
        // with the channel argument.
        _userRequest.bindThird(userName, acessTokenString, uid, token, loginChannel, new RequestListener() {

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                if (bindListener != null) {
                    bindListener.onBindFailure(errorInfo);

                    System.out.println("falsedev");
                }

            }

            @Override
            public void onSuccess(Map<String, Object> mapResult) {
                UserInfo userInfo = new UserInfo();
                userInfo.loadMap(mapResult);
                userInfo.userName = userName;

                userInfo.channel = loginChannel;
                DataManager.getInstance().userInfo = userInfo;
                DataManager.getInstance().update(userInfo);
                if (bindListener != null) {
                    bindListener.onBindSuccess(userInfo);

                    System.out.println("successdev");
                }

            }

        });

    }

    /**
     * 请求广告
     */
    public void requestAd(final GetAdListener getAdListener) {
        // 获取广告内容
        LogUtils.i("开始请求广告");

        // On success the response map is converted with AdInfo.Json2Object, so the caller receives
        // an AdInfo, not the raw map.
        _adRequest.requestAd(new RequestListener() {
            @Override
            public void onFailure(ErrorInfo errorInfo) {
                LogUtils.i("调用监听器的失败");
                if (getAdListener != null) {
                    getAdListener.onFailure(errorInfo);
                }
            }

            @Override
            public void onSuccess(Map<String, Object> mapResult) {
                LogUtils.i("调用监听器的成功");
                AdInfo adInfo = new AdInfo();
                adInfo.Json2Object(mapResult);
                if (getAdListener != null) {
                    getAdListener.onSuccess(adInfo);
                }
            }
        });
    }

    /**
     * 请求公告
     */
    public void requestAnnouncement(String channel) {
        LogUtils.i("开始请求公告");
        // No listener is taken. A failure is only logged, and on success the filtered announcement
        // list is saved in DataManager.
        _announcementRequest.requestAnnouncement(channel, new RequestListener() {
            @Override
            public void onFailure(ErrorInfo errorInfo) {
                LogUtils.i("调用监听器的失败");
            }

            @Override
            public void onSuccess(Map<String, Object> mapResult) {
                LogUtils.i("调用监听器的成功");
                // The list sits under data because RequestBase wraps a list-valued data field as a
                // one-entry map with that key.
                List<Map<String, Object>> list = (List<Map<String, Object>>) mapResult.get("data");
                List< Map<String, Object>> resultList = new ArrayList<>();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                try {
                    // If data is missing, iterating the null list throws and is caught, which
                    // leaves an empty list. An end_time that fails to parse also ends the loop,
                    // keeping only the items accepted before it.
                    for (Map<String, Object> map : list) {
                        Date endTime = dateFormat.parse(String.valueOf(map.get("end_time")));//将字符转成时间格式
                        // The current time is formatted and parsed back so it loses its
                        // milliseconds and matches the second precision of end_time. An item whose
                        // end_time is the current second is therefore still kept.
                        Date currentdate = dateFormat.parse(dateFormat.format(new Date()));//将字符串预设的时间格式

                        if(endTime.getTime() >= currentdate.getTime())//如果当前时间在结束时间之前或者就是结束时间,添加到新的数据源
                            resultList.add(map);
                    }
                }catch (Exception exception){
                }
                // The list is handed to updateAnnouncement even when no item survived the filter.
                if(resultList.size() >= 0)
                    DataManager.getInstance().updateAnnouncement(resultList);
            }
        });
    }

    /**
     * 先上报google play
     * @param order_id
     * @param purchase_data
     * @param signature
     * @param requestListener
     */
    public void checkGooglePay(String order_id, String purchase_data,String signature, RequestListener requestListener) {
        // Forwards the order ID, purchase data and signature to the Google Play report request
        // along with the caller's listener.
        _requestGooglePay.requestGooglePay(order_id, purchase_data,signature, requestListener);
    }
}

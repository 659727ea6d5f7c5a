/*
 * Provides third-party platform login, account binding and sharing through a lazily created
 * singleton. Each platform login or bind method passes a Third constant to authorizeAndLogin or
 * authorizeAndBind. Those methods ask the auth component from ComponentManager to authorize by
 * platform name. On success they forward the returned UserInfo fields and the platform's numeric
 * channel to RequestAPI. Share calls go straight to the share component. When a component is
 * absent, login and bind report failure to their listener, getPlatforms returns null, and the
 * share methods do nothing.
 */
package com.syverel.manysdk.third;

import com.syverel.manysdk.component.ComponentManager;
import com.syverel.manysdk.component.IComponentAuth;
import com.syverel.manysdk.component.IComponentShare;
import com.syverel.manysdk.listener.AuthListener;
import com.syverel.manysdk.listener.BindListener;
import com.syverel.manysdk.listener.LoginListener;
import com.syverel.manysdk.listener.ShareListener;
import com.syverel.manysdk.model.ErrorInfo;
import com.syverel.manysdk.model.ShareInfo;
import com.syverel.manysdk.model.UserInfo;
import com.syverel.manysdk.request.RequestAPI;
import com.syverel.manysdk.utils.LogUtils;

import java.util.List;

public class ThirdAPI {
    private static ThirdAPI _instance;

    /**
     * Pairs the numeric channel sent to the server with the platform name given to the auth
     * component. For example, CHANNEL_WB authorizes as "SinaWeibo" and then logs in with channel
     * 7.
     */
    enum Third {

        CHANNEL_QQ(1, "QQ"),
        CHANNEL_WX(2, "Wechat"),
        CHANNEL_WB(7, "SinaWeibo"),
        CHANNEL_FB(10, "Facebook"),
        CHANNEL_TW(11, "Twitter");


        private String _channelName;
        private int _channel;

        Third(int channel, String channelName) {
            _channel = channel;
            _channelName = channelName;
        }

        public int channel() {
            return _channel;
        }

        /**
         * Logs the name on every call, so each authorize request writes a log line.
         */
        public String channelName() {
            LogUtils.i("渠道名："+_channelName);
            return _channelName;
        }
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards, logging
     * only at creation.
     */
    public static ThirdAPI getInstance() {
        if (_instance == null) {
            _instance = new ThirdAPI();
            LogUtils.i("新产生的实例：" + _instance);
        }
        return _instance;
    }


    /**
     * Returns null, not an empty list, when no auth component is registered.
     */
    public List<String> getPlatforms() {
        IComponentAuth _authImpl = ComponentManager.getInstance().getAuthComponent();
        if (_authImpl != null) {
            return _authImpl.getPlatforms();
        }
        return null;
    }

    /**
     * The closing log line runs once authorize returns, whether or not either callback has fired
     * by then.
     */
    private void authorizeAndLogin(final Third channel, final LoginListener loginListener) {
        LogUtils.i("难道不是到这里来授权吗");
        IComponentAuth _authImpl = ComponentManager.getInstance().getAuthComponent();
        LogUtils.i("此时的授权组建是"+_authImpl);
        if (_authImpl != null) {
            _authImpl.authorize(channel.channelName(), new AuthListener() {

                @Override
                public void onAuthSuccess(UserInfo userInfo) {
                    // login by third platform
                    LogUtils.i("违心的授权成功");
                    // Passes userName, openID, openToken, openTokenSecret and the enum's numeric
                    // channel to RequestAPI. The login result reaches loginListener from there.
                    RequestAPI.getInstance().loginThird(userInfo.userName, userInfo.openID, userInfo.openToken, userInfo.openTokenSecret, channel.channel(), loginListener);
                }

                // The platform's ErrorInfo is dropped and replaced with the generic login-failed
                // error. A null listener gets no notice at all.
                @Override
                public void onAuthFailure(ErrorInfo errorInfo) {
                    LogUtils.i("违心的授权失败");
                    if (loginListener != null) {
                        loginListener.onLoginFailure(ErrorInfo.getLoginFailedError());
                    }
                }
            });
        } else {
            // With no auth component, failure is reported immediately and no authorization is
            // attempted.
            if (loginListener != null) {
                loginListener.onLoginFailure(ErrorInfo.getLoginFailedError());
            }
        }
        LogUtils.i("授权完成");
    }

    /**
     * Mirrors authorizeAndLogin, but sends the authorized account to bindThird instead of logging
     * in.
     */
    private void authorizeAndBind(final Third channel, final BindListener bindListener) {

        IComponentAuth _authImpl = ComponentManager.getInstance().getAuthComponent();
        LogUtils.i("授权并绑定-----------------------------------------------------");
        if (_authImpl != null) {
            _authImpl.authorize(channel.channelName(), new AuthListener() {

                // openTokenSecret is passed second, ahead of openID and openToken, which follows
                // bindThird's parameter order rather than loginThird's.
                @Override
                public void onAuthSuccess(UserInfo userInfo) {
                    // bind the third platform account
                    RequestAPI.getInstance().bindThird(userInfo.userName, userInfo.openTokenSecret, userInfo.openID, userInfo.openToken, channel.channel(), bindListener);
                }

                // Bind failures also report ErrorInfo.getLoginFailedError, and the platform's own
                // error is discarded.
                @Override
                public void onAuthFailure(ErrorInfo errorInfo) {
                    if (bindListener != null) {
                        bindListener.onBindFailure(ErrorInfo.getLoginFailedError());
                    }
                }

            });
        } else {
            if (bindListener != null) {
                bindListener.onBindFailure(ErrorInfo.getLoginFailedError());
            }
        }
    }

    /**
     * The login and bind pairs below differ only in the Third constant they pass.
     */
    public void loginQQ(LoginListener loginListener) {
        LogUtils.i("马上到达授权登录了---------------------------------");
        authorizeAndLogin(Third.CHANNEL_QQ, loginListener);
    }

    public void bindQQ(BindListener bindListener) {
        authorizeAndBind(Third.CHANNEL_QQ, bindListener);
    }

    public void loginWX(LoginListener loginListener) {
        LogUtils.i("又一次进入了违心的登录");
        authorizeAndLogin(Third.CHANNEL_WX, loginListener);
    }

    public void bindWX(BindListener bindListener) {
        authorizeAndBind(Third.CHANNEL_WX, bindListener);
    }

    public void loginWB(LoginListener loginListener) {
        authorizeAndLogin(Third.CHANNEL_WB, loginListener);
    }

    public void bindWB(BindListener bindListener) {
        authorizeAndBind(Third.CHANNEL_WB, bindListener);
    }

    public void loginFB(LoginListener loginListener) {
        authorizeAndLogin(Third.CHANNEL_FB, loginListener);
    }

    public void bindFB(BindListener bindListener) {
        authorizeAndBind(Third.CHANNEL_FB, bindListener);
    }

    public void loginTW(LoginListener loginListener) {
        authorizeAndLogin(Third.CHANNEL_TW, loginListener);
    }

    public void bindTW(BindListener bindListener) {
        authorizeAndBind(Third.CHANNEL_TW, bindListener);
    }

    /**
     * 第三方分享
     */
    public void share(String platform, ShareInfo shareInfo, ShareListener shareListener) {
        // If no share component is registered, the call returns without ever invoking
        // shareListener.
        IComponentShare componentShare = ComponentManager.getInstance().getShareComponent();
        if (componentShare != null) {
            componentShare.share(platform, shareInfo, shareListener);
        }
    }

    /**
     * Hands the platform array unchanged to shareOneKey, and returns silently in the same way when
     * no share component exists.
     */
    public void oneKeyShare(String[] platforms, ShareInfo shareInfo, ShareListener shareListener) {
        IComponentShare componentShare = ComponentManager.getInstance().getShareComponent();
        if (componentShare != null) {
            componentShare.shareOneKey(platforms, shareInfo, shareListener);
        }
    }

}

/*
 * Built-in channel installed when registerChannel receives null. Its login, bind and pay open
 * screens through UIManager instead of creating server orders, logout clears DataManager, and exit
 * finishes the current Activity. Guest login, exit and the UI screens all use the Activity, so
 * onCreate(Activity) must run before them.
 */
package com.syverel.manysdk.channel;

import android.app.Activity;

import com.syverel.manysdk.R;
import com.syverel.manysdk.common.DataManager;
import com.syverel.manysdk.listener.BindListener;
import com.syverel.manysdk.listener.ExitListener;
import com.syverel.manysdk.listener.LoginListener;
import com.syverel.manysdk.listener.LogoutListener;
import com.syverel.manysdk.listener.PayListener;
import com.syverel.manysdk.listener.ShareListener;
import com.syverel.manysdk.model.ErrorInfo;
import com.syverel.manysdk.model.PayInfo;
import com.syverel.manysdk.model.ShareInfo;
import com.syverel.manysdk.request.RequestAPI;
import com.syverel.manysdk.third.ThirdAPI;
import com.syverel.manysdk.ui.UIManager;
import com.syverel.manysdk.utils.ContextUtils;
import com.syverel.manysdk.utils.LogUtils;

/**
 * 官方渠道 <br>
 * 该渠道官方提供，或者官网的渠道包使用<br>
 * 此渠道不需要额外进行任何操作，使用SDK SDK中有核心代码
 */
class ChannelSyverel extends ChannelBase {

    @Override
    public int getChannelID() {
        return 0;
    }

    @Override
    public String getChannelKey() {
        return "syverel";
    }

    public String getSdkVersion() {
        return "1.0.1";
    }

    @Override
    public void exit(ExitListener exitListener) {
        super.exit(exitListener);
        // super only stores the listener; the Activity is then finished and the listener is not
        // called here.
        _activity.finish();
    }

    @Override
    public void guest(final LoginListener loginListener) {
        // Same guest request as ChannelBase: it runs on the main looper using the guest name
        // resource and the device ID.
        _loginListener = loginListener;
        ContextUtils.runOnMainLooper(new Runnable() {
            @Override
            public void run() {
                RequestAPI.getInstance().loginGuest(
                        _activity.getResources().getString(R.string.guest_name),
                        DataManager.getInstance().getDeviceID(), _loginListener);
            }
        });
    }

    @Override
    public void login(LoginListener loginListener) {
        super.login(loginListener);
        // super stores the listener, then the same listener is handed to the login UI.
        UIManager.getInstance().showUserUi(loginListener);
    }

    @Override
    public void bind(BindListener bindListener) {
        super.bind(bindListener);
        UIManager.getInstance().showBindUi(bindListener);
    }

    @Override
    public void logout(LogoutListener logoutListener) {
        super.logout(logoutListener);
        // After clearing, DataManager holds no user, so isLogin returns false; the logout listener
        // is stored but not called here.
        DataManager.getInstance().clean();
    }

    @Override
    public void prePay(PayInfo payInfo, PayListener payListener) {
        LogUtils.d("prePay");
        if (payInfo == null) {
            LogUtils.d("prePay:payInfo == null");
        } else {
            if (payListener == null) {
                LogUtils.d("prePay:payListener == null");
        	}else{
        		_payInfo = payInfo;
                _payListener = payListener;
                LogUtils.i("现在的用户信息是"+ DataManager.getInstance().userInfo);
                // Fields are stored before this check, so even a rejected payment replaces the
                // previous _payInfo and _payListener.
                if (DataManager.getInstance().userInfo==null) {
                	LogUtils.i("是用的这里的prepay吗");
                	LogUtils.e("未登录状态不能进行支付");
                	_payListener.onPayFailure(ErrorInfo.getPayFailedError());
                	return;
                }
                LogUtils.i("程序在这里执行了吗");
                UIManager.getInstance().showPayUi(payInfo, payListener);
			}
        }
    }

    @Override
    public void share(String platform, ShareInfo shareInfo, ShareListener shareListener) {
        // super reports the failure when no share component exists; with one, ThirdAPI hands the
        // share to it, so the listener hears once.
        if (!isSupportShare()) {
            super.share(platform, shareInfo, shareListener);
        } else if (platform != null) {
            ThirdAPI.getInstance().share(platform, shareInfo, shareListener);
        } else {
            ThirdAPI.getInstance().oneKeyShare(null, shareInfo, shareListener);
        }
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        // UIManager receives the Activity only after super has stored it.
        UIManager.getInstance().onCreate(activity);
    }

}

/*
 * Holds the SDK's UI state as a lazily created singleton: the host Activity stored by
 * onCreate(Activity), plus the most recent listener and pay info for each flow. The show methods
 * store their listener, then launch an Activity or a view singleton; if no Activity has been
 * stored yet, they only log an error. The views and the ad screen read the listeners back through
 * the getters to report their results, so onCreate(Activity) must run before any show call.
 */
package com.syverel.manysdk.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.syverel.manysdk.ad.AdActivity;
import com.syverel.manysdk.listener.AdsListener;
import com.syverel.manysdk.listener.BindListener;
import com.syverel.manysdk.listener.LoginListener;
import com.syverel.manysdk.listener.PayListener;
import com.syverel.manysdk.model.ErrorInfo;
import com.syverel.manysdk.model.PayInfo;
import com.syverel.manysdk.utils.ContextUtils;
import com.syverel.manysdk.utils.LogUtils;
import com.syverel.manysdk.utils.Utils;

import java.util.Map;

/**
 * UI管理类，在此处集中处理广告和登陆界面
 *
 */
public class UIManager {
    /**
     * Created on first use by getInstance, which also writes a log line on every call.
     */
    private static UIManager _instance = null;

    public static UIManager getInstance() {
        LogUtils.i("获取UImanager的实例");
        if (_instance == null)
            _instance = new UIManager();
        return _instance;
    }

    /**
     * Set only by onCreate(Activity). It is the context for every screen this class opens, and a
     * later call replaces it.
     */
    private Activity _activity;
    private LoginListener _loginListener;
    private BindListener _bindListener;
    private PayListener _payListener;
    private PayInfo _payInfo;
    private AdsListener _adsListener;

    /**
     * The listener is stored before the initialization check, so it is replaced even when nothing
     * is shown. The Activity is started on the main looper.
     */
    public void showAd(AdsListener listener) {
        _adsListener = listener;
        if (_activity == null) {
            LogUtils.e("没有初始化");
        } else {
            ContextUtils.runOnMainLooper(new Runnable() {
                @Override
                public void run() {
                    _activity.startActivity(new Intent(_activity, AdActivity.class));
                }
            });
        }
    }

    /**
     * Unlike showAd, this starts BindActivity directly on the calling thread.
     */
    public void showBindUi(BindListener listener) {
        _bindListener = listener;
        if (_activity == null) {
            LogUtils.e("没有初始化");
        } else {
            Intent intent = new Intent(_activity,BindActivity.class);
            _activity.startActivity(intent);

        }
    }

    public void showUserUi(LoginListener listener) {
        _loginListener = listener;
        if (_activity == null) {
            LogUtils.e("没有初始化");
        } else {
            // A getCurrentLocal() value of 1 selects LoginView; any other value selects
            // LoginViewEn.
            if(Utils.getCurrentLocal()==1){
                LoginView loginView = LoginView.Instance(_activity);
                loginView.ShowView();
            }else{
                LoginViewEn loginViewEn = LoginViewEn.Instance(_activity);
                loginViewEn.ShowView();
            }


        }
    }

    public void showPayUi(PayInfo payInfo, PayListener listener) {
        _payInfo = payInfo;
        _payListener = listener;
        LogUtils.i("进入调用支付UI的地方");
        if (_activity == null) {
            LogUtils.e("没有初始化");
            LogUtils.i("活动没有初始化");
        } else {
            // A null payInfo fails at once on the caller's thread, and only when a listener was
            // given; with no Activity stored, no failure is reported at all.
            if (payInfo == null) {
                LogUtils.e("支付信息为空");
                LogUtils.i("支付信息为空");
                if (listener != null) {
                    listener.onPayFailure(ErrorInfo.getPayFailedError());
                }
            } else {
                ContextUtils.runOnMainLooper(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.i("应该到不了这里");
                        LogUtils.e("pay--activity");
                        // A null payWay falls back to PayView. A payWay that matches neither
                        // string shows nothing and is reported as a failure, as above.
                        if(payInfo.payWay != null){
                            if(payInfo.payWay.equals("WeChatAndAlipay")){
                                PayView.Instance(_activity).ShowView();
                            }else if(payInfo.payWay.equals("Google")){
                                PayViewEn.Instance(_activity).ShowView();
                            }else if(listener != null){
                                listener.onPayFailure(ErrorInfo.getPayFailedError());
                            }
                        }else{
                            PayView.Instance(_activity).ShowView();
                        }
                    }
                });
            }
        }
    }

    /**
     * Package-private getters for the views in this package; each returns whatever the last
     * matching show call stored, which may be null.
     */
    LoginListener getLoginListener() {
        return _loginListener;
    }
    BindListener getBindListener() {
        return _bindListener;
    }
    PayInfo getPayInfo() {
        return _payInfo;
    }
    PayListener getPayListener() {
        return _payListener;
    }
    /**
     * Public because AdActivity, which tells this listener the ad's result, is in another package.
     */
    public AdsListener getAdsListener() {
        return _adsListener;
    }

    public void onCreate(Application application) {

    }

    /**
     * Must run before any show method; the Activity passed here is used to start every screen and
     * view.
     */
    public void onCreate(Activity activity) {
        _activity = activity;
    }

    public void onStart() {

    }

    public void onRestart() {

    }

    public void onResume() {

    }

    public void onPause( ) {

    }

    public void onStop() {

    }

    public void onDestroy() {

    }

    /**
     * 进入游戏
     */
    public void onEnterGame(Map<String, Object> param) {

    }

    /**
     * 退出游戏
     */
    public void onExitGame(Map<String, Object> param) {

    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }
}

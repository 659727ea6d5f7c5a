/*
 * Keeps one process-wide instance that forwards every IChannel call to a single registered
 * ChannelBase. Until registerChannel runs, each action does nothing and each query returns a
 * default: 0, null, false or an empty list. Passing null to registerChannel installs
 * ChannelSyverel. pay is routed to the channel's prePay rather than its pay. The lifecycle
 * callbacks must reach the channel after registration so that it stores the Application and
 * Activity it later relies on.
 */
package com.syverel.manysdk.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.syverel.manysdk.listener.AdsListener;
import com.syverel.manysdk.listener.BindListener;
import com.syverel.manysdk.listener.ExitListener;
import com.syverel.manysdk.listener.LoginListener;
import com.syverel.manysdk.listener.LogoutListener;
import com.syverel.manysdk.listener.PayListener;
import com.syverel.manysdk.listener.ShareListener;
import com.syverel.manysdk.listener.VipInfoListener;
import com.syverel.manysdk.model.PayInfo;
import com.syverel.manysdk.model.ShareInfo;
import com.syverel.manysdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 渠道接口 <br>
 * 当前只使用一个渠道进行操作
 */
public class ChannelAPI implements IChannel {
    /**
     * Created on the first getInstance call and reused afterwards, so every caller shares the same
     * registered channel.
     */
    private static ChannelAPI _Instance = null;

    /**
     * 获得渠道实例
     * 
     * @return 渠道实例
     */
    public static ChannelAPI getInstance() {
        if (null == _Instance) {
            _Instance = new ChannelAPI();
        }
        return _Instance;
    }

    /**
     * Target of every forwarded call; it stays null until registerChannel, which is why each
     * method below checks it first.
     */
    private ChannelBase _currChannel = null;

    private ChannelAPI() {
    }

    /**
     * 注册当前渠道
     * <p>
     * 如果传入的是null，则渠道会使用官方渠道
     * 
     * @param channel 当前渠道对象
     */
    public void registerChannel(ChannelBase channel) {
        // A null argument selects the built-in channel, whose getChannelKey returns "syverel". A
        // second call replaces the earlier channel, and this class sends no onDestroy to the
        // replaced one.
        if (null == channel) {
            _currChannel = new ChannelSyverel();
        }
        else {
            _currChannel = channel;
        }
    }

    @Override
    public int getChannelID() {
        // With no channel registered, the result is 0, which ChannelSyverel also returns, so an ID
        // of 0 alone does not show whether a channel is registered.
        return _currChannel != null ? _currChannel.getChannelID() : 0;
    }

    @Override
    public String getChannelKey() {
        return _currChannel != null ? _currChannel.getChannelKey() : null;
    }

    @Override
    public int getPayChannelID() {
        return _currChannel != null ? _currChannel.getPayChannelID() : 0;
    }

    @Override
    public int getPayChannelType() {
        return _currChannel != null ? _currChannel.getPayChannelType() : 0;
    }

    @Override
    public boolean isLogin() {
        // Without a channel this is false even if DataManager holds a user, because the
        // DataManager check lives in ChannelBase.isLogin.
        return _currChannel != null ? _currChannel.isLogin() : false;
    }

    @Override
    public boolean isGuestLogin() {
        return _currChannel != null ? _currChannel.isGuestLogin() : false;
    }

    @Override
    public void guest(LoginListener loginListener) {
        if (_currChannel != null) {
            _currChannel.guest(loginListener);
        }
    }

    @Override
    public void login(LoginListener loginListener) {
        if (_currChannel != null) {
            _currChannel.login(loginListener);
        }
    }

    @Override
    public void bind(BindListener bindListener) {
        if (_currChannel != null) {
            _currChannel.bind(bindListener);
        }
    }

    @Override
    public void silentLogin(LoginListener loginListener) {
        // The channel decides between guest and account login from the stored user records;
        // nothing happens when no channel is registered.
        if (_currChannel != null) {
            _currChannel.silentLogin(loginListener);
        }
    }

    @Override
    public void logout(LogoutListener logoutListener) {
        if (_currChannel != null) {
            _currChannel.logout(logoutListener);
        }
    }

    @Override
    public void exit(ExitListener exitListener) {
        if (_currChannel != null) {
            _currChannel.exit(exitListener);
        }
    }

    @Override
    public void onEnterGame(Map<String, Object> mapParams) {
        if (_currChannel != null) {
            _currChannel.onEnterGame(mapParams);
        }
    }

    @Override
    public void onExitGame(Map<String, Object> mapParams) {
        if (_currChannel != null) {
            _currChannel.onExitGame(mapParams);
        }
    }

    @Override
    public void sendEmail(String address, String title, String content) {
        if (_currChannel != null) {
            _currChannel.sendEmail(address, title, content);
        }
    }

    @Override
    public void getVipInfo(VipInfoListener vipInfoListener) {
        if (_currChannel != null) {
            _currChannel.getVipInfo(vipInfoListener);
        }
    }

    @Override
    public void onCreate(Application application) {
        // Must run after registerChannel, or the Application never reaches the channel;
        // ChannelBase.setQuickLoginInfo reads that stored Application.
        if (_currChannel != null) {
            _currChannel.onCreate(application);
        }
    }

    @Override
    public void onCreate(Activity activity) {
        // Must run after registerChannel; the stored Activity is used by guest login, sendEmail
        // and ChannelSyverel.exit.
        if (_currChannel != null) {
            _currChannel.onCreate(activity);
        }
    }

    @Override
    public void onDestroy() {
        if (_currChannel != null) {
            _currChannel.onDestroy();
        }
    }

    @Override
    public void onPause() {
        if (_currChannel != null) {
            _currChannel.onPause();
        }
    }

    @Override
    public void onRestart() {
        if (_currChannel != null) {
            _currChannel.onRestart();
        }
    }

    @Override
    public void onResume() {
        if (_currChannel != null) {
            _currChannel.onResume();
        }
    }

    @Override
    public void onStart() {
        if (_currChannel != null) {
            _currChannel.onStart();
        }
    }

    @Override
    public void onStop() {
        if (_currChannel != null) {
            _currChannel.onStop();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (_currChannel != null) {
            _currChannel.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (_currChannel != null) {
            _currChannel.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (_currChannel != null) {
            _currChannel.onNewIntent(intent);
        }
    }

    @Override
    public boolean isSupportAds() {
        return _currChannel != null ? _currChannel.isSupportAds() : false;
    }

    @Override
    public void playAds(String platform, String showType, AdsListener adsListener) {
        if (_currChannel != null) {
            _currChannel.playAds(platform, showType, adsListener);
        }
    }

    @Override
    public boolean isSupportPay() {
        // In ChannelBase this only reports whether ComponentManager has a pay component; it does
        // not affect whether pay proceeds.
        return _currChannel != null ? _currChannel.isSupportPay() : false;
    }

    /**
     * Goes through prePay, not pay, so the channel can check login and prepare the order first.
     * ChannelBase.prePay creates a server order and only calls pay once it succeeds.
     * ChannelSyverel.prePay shows the pay UI instead.
     */
    @Override
    public void pay(PayInfo payInfo, PayListener payListener) {
        if (_currChannel != null) {
        	LogUtils.i("这里开始支付前的准备当前的渠道为"+_currChannel);
            _currChannel.prePay(payInfo, payListener);
            LogUtils.i("准备支付之后的代码");
        }
    }

    @Override
    public void payPGC(PayInfo payInfo, PayListener payListener){
    	if (_currChannel!=null) {
    		// Goes straight to payPGC with no login check and no server order, unlike pay.
    		_currChannel.payPGC(payInfo, payListener);
		}
    }
    
    @Override
    public boolean isSupportShare() {
        return _currChannel != null ? _currChannel.isSupportShare() : false;
    }

    @Override
    public void share(String platform, ShareInfo shareInfo, ShareListener shareListener) {
        if (_currChannel != null) {
            _currChannel.share(platform, shareInfo, shareListener);
        }
    }
   
  //联网获取数据
    public void updateAnnouncement(String channel){
    	if (null != _currChannel) {
    		// Only starts the request; getAnnouncement later reads what DataManager holds, not a
    		// result from this call.
    		_currChannel.updateAnnouncement(channel);
		}
    }
    
    public void setQuickLoginInfo(String info){
    	if (null != _currChannel) {
    		_currChannel.setQuickLoginInfo(info);
		}
    }
    
    public List<Map<String, Object>> getAnnouncement(){
    	// With no channel it returns a new empty list rather than null, so callers can iterate
    	// without a null check.
    	return  _currChannel != null ? _currChannel.getAnnouncement() : new ArrayList<Map<String,Object>>();
    	
    }

	@Override
	public void createRole(String zoneId) {
		if (null != _currChannel) {
			_currChannel.createRole(zoneId);
		}
	}

	@Override
	public void enterGame(String zoneId) {
		if (null != _currChannel) {
			// The zone ID is passed on unchanged; ChannelBase leaves both createRole and enterGame
			// empty for subclasses to fill in.
			_currChannel.enterGame(zoneId);
		}
	}
}

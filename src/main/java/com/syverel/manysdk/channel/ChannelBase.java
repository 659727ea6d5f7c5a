/*
 * Default channel behaviour that concrete channels override. Login state comes from
 * DataManager.userInfo, guest login and order creation go through RequestAPI, and ads and share
 * are handed to ComponentManager components, while most lifecycle hooks only log. Listeners and
 * the current PayInfo sit in protected fields, so async callbacks and subclasses can reach them,
 * and each new call replaces the earlier listener of its kind. Payment runs in two steps: prePay
 * checks login, stamps the pay channel, creates a server order, and calls pay on the main looper
 * only after the server replies.
 */
package com.syverel.manysdk.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.syverel.manysdk.R;
import com.syverel.manysdk.common.DataManager;
import com.syverel.manysdk.component.ComponentManager;
import com.syverel.manysdk.component.IComponentAds;
import com.syverel.manysdk.component.IComponentShare;
import com.syverel.manysdk.listener.AdsListener;
import com.syverel.manysdk.listener.AnnouncementListener;
import com.syverel.manysdk.listener.BindListener;
import com.syverel.manysdk.listener.ExitListener;
import com.syverel.manysdk.listener.LoginListener;
import com.syverel.manysdk.listener.LogoutListener;
import com.syverel.manysdk.listener.PayListener;
import com.syverel.manysdk.listener.RequestListener;
import com.syverel.manysdk.listener.ShareListener;
import com.syverel.manysdk.listener.VipInfoListener;
import com.syverel.manysdk.model.ErrorInfo;
import com.syverel.manysdk.model.PayInfo;
import com.syverel.manysdk.model.ShareInfo;
import com.syverel.manysdk.model.UserInfo;
import com.syverel.manysdk.request.RequestAPI;
import com.syverel.manysdk.utils.ContextUtils;
import com.syverel.manysdk.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 渠道基类 <br>
 * 当前类均为空实现，需在各个渠道的子类中自行实现相应功能
 */
public class ChannelBase implements IChannel {

    /**
     * Set by onCreate(Activity); guest reads the guest name resource through it and sendEmail
     * starts the mail activity with it, so both need onCreate first.
     */
    protected Activity _activity = null;
    /**
     * Set by onCreate(Application); setQuickLoginInfo opens SharedPreferences through it.
     */
    protected Application _application = null;
    /**
     * Holds only one order at a time. prePay sets it, and the server reply fills in orderID and
     * orderInfo before pay runs, so a second prePay before the first reply replaces the object the
     * first reply fills.
     */
    protected PayInfo _payInfo = null;

    /**
     * Each field holds the listener from the latest call of its kind; most base methods only store
     * it, leaving the reporting to subclasses or request callbacks.
     */
    protected ExitListener _exitListener = null;
    protected LoginListener _loginListener = null;
    protected LogoutListener _logoutListener = null;
    protected BindListener _bindListener = null;
    protected PayListener _payListener = null;
    protected VipInfoListener _vipInfoListener = null;
    protected AnnouncementListener _announcementListener = null;
    
    @Override
    public int getChannelID() {
        return 0;
    }

    @Override
    public String getChannelKey() {
        return null;
    }
    
    @Override
    public int getPayChannelID() {
    	return 0;
    }
    @Override
    public int getPayChannelType() {
    	// prePay copies this value into payInfo.payType before the order is created, so subclasses
    	// change the order's pay type by overriding it.
    	return 1;
    }
    
    @Override
    public boolean isLogin() {
        LogUtils.d("isLogin");
        // Logged in simply means DataManager holds a UserInfo; no server check is made.
        return DataManager.getInstance().userInfo!=null;
    }

    @Override
    public boolean isGuestLogin() {
        LogUtils.d("isGuestLogin");
        return DataManager.getInstance().userInfo != null && DataManager.getInstance().userInfo.isGuest();
    }

    @SuppressWarnings("unused")
	@Override
    public void guest(final LoginListener loginListener) {
        _loginListener = loginListener;
        // The request runs later on the main looper and reads _loginListener at that time, so a
        // login call made in between changes which listener gets the result.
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
        _loginListener = loginListener;
    }

    @Override
    public void bind(BindListener bindListener) {
        _bindListener = bindListener;
    }

    @Override
    public void silentLogin(LoginListener loginListener) {
       _loginListener = loginListener;
       // Order of choice: the user in memory first, then the first stored record from
       // DataManager.query(), otherwise a guest login. For example, with no user in memory and a
       // first stored record that is not a guest, login(listener) runs; here that only stores the
       // listener, while ChannelSyverel shows its login UI.
       UserInfo lastUserInfo = DataManager.getInstance().userInfo; 
       if(lastUserInfo == null){
    	   UserInfo[] userInfos = DataManager.getInstance().query();
    	   if(userInfos!=null&&userInfos.length>0){
    		   if(userInfos[0].isGuest()){
					  guest(loginListener);
			 	  }else{
				      login(loginListener);
			 	  }
    	   }else{
    		   // No stored record at all falls back to guest login with the device ID.
    		   guest(loginListener);
    	   }
       }else{
		 if(lastUserInfo.isGuest()){
			  guest(loginListener);
	 	  }else{
		      login(loginListener);
	 	  }
       }
    }

    @Override
    public void logout(LogoutListener logoutListener) {
        _logoutListener = logoutListener;
    }

    @Override
    public void exit(ExitListener exitListener) {
        LogUtils.d("exit");
        _exitListener = exitListener;
    }

    @Override
    public void onEnterGame(Map<String, Object> mapParams) {

    }

    @Override
    public void onExitGame(Map<String, Object> mapParams) {

    }

    @Override
    public void sendEmail(String address, String title, String content) {
        // ACTION_SENDTO with a mailto URI restricts the choice to email apps, and startActivity
        // throws ActivityNotFoundException when none is installed.
        Intent i = new Intent(Intent.ACTION_SENDTO);
        i.setData(Uri.parse("mailto:" + address));
        i.putExtra(Intent.EXTRA_SUBJECT, title);
        i.putExtra(Intent.EXTRA_TEXT, content);
        _activity.startActivity(i);
    }

    @Override
    public void getVipInfo(VipInfoListener vipInfoListener) {
        _vipInfoListener = vipInfoListener;
    }

    @Override
    public void createRole(String zoneId) {

    }

    @Override
    public void enterGame(String zoneId) {

    }

    @Override
    public void onCreate(Application application) {
        _application = application;
    }

    @Override
    public void onCreate(Activity activity) {
        _activity = activity;
    }

    @Override
    public void onDestroy() {
        LogUtils.d("onDestroy");
    }

    @Override
    public void onPause() {
        LogUtils.d("onPause");
    }

    @Override
    public void onRestart() {
        LogUtils.d("onRestart");
    }

    @Override
    public void onResume() {
        LogUtils.d("onStart");
    }

    @Override
    public void onStart() {
        LogUtils.d("onStart");
    }

    @Override
    public void onStop() {
        LogUtils.d("onStop");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        LogUtils.d("onWindowFocusChanged");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d("onActivityResult");
    }

    @Override
    public void onNewIntent(Intent intent) {
        LogUtils.d("onNewIntent");
    }

    @Override
    public boolean isSupportAds() {
        return ComponentManager.getInstance().getAdsComponent() != null;
    }

    @Override
    public void playAds(String platform,String showType, AdsListener adsListener) {
        IComponentAds adsComponent = ComponentManager.getInstance().getAdsComponent();
        // Without an ads component the listener hears onPlayFailure at once; with a null listener
        // the call is silent.
        if (adsComponent != null) {
            adsComponent.playAds(platform,showType, adsListener);
        } else {
            if (adsListener != null) {
                adsListener.onPlayFailure(ErrorInfo.getAdsFailedError());
            }
        }
    }

    @Override
    public boolean isSupportPay() {
        return ComponentManager.getInstance().getPayComponent() != null;
    }

    @Override
    public void pay(PayInfo payInfo, PayListener payListener) {
        // Only logs; subclasses do the real payment, reached through prePay after the order
        // exists.
        LogUtils.d("pay");
    }

    @Override
    public boolean isSupportShare() {
        return ComponentManager.getInstance().getShareComponent() != null;
    }

    @Override
    public void share(String platform, ShareInfo shareInfo, ShareListener shareListener) {
        IComponentShare shareComponent = ComponentManager.getInstance().getShareComponent();
        // Mirrors playAds: with no share component, failure is reported immediately when a
        // listener is given.
        if (shareComponent == null) {
            if (shareListener != null) {
                shareListener.onShareFailure(ErrorInfo.getShareFailedError());
            }
        } else {
            shareComponent.share(platform, shareInfo, shareListener);
        }
    }

    public void updateAnnouncement(String channel){
    	RequestAPI.getInstance().requestAnnouncement(channel);
    }
    
    public void setQuickLoginInfo(String info){
    	SharedPreferences sp = _application.getSharedPreferences("quicklogininfo", Context.MODE_PRIVATE);
    	// Stores a single value under key "info" in the private "quicklogininfo" file; commit
    	// writes synchronously and replaces any earlier value.
    	sp.edit().putString("info", info).commit();
    }
    
    public List<Map<String, Object>> getAnnouncement() {
    	
    	// If this returns null, the for-each below throws inside the try, and the method returns
    	// an empty list.
    	List<Map<String, Object>> list = DataManager.getInstance().queryAnnouncement();
    	
    	//返回的数据列表，只返回满足条件的列表
    	List<Map<String, Object>> resultList = new ArrayList<Map<String,Object>>();
    	// end_time values must match this pattern to parse.
    	SimpleDateFormat dateFormat  = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
    	
    	try {
    		for (Map<String, Object> map : list) {
				
    			Date endTime = dateFormat.parse(String.valueOf(map.get("end_time")));
				// The current time is formatted and parsed again to drop milliseconds, so an
				// announcement ending in the current second still counts as valid.
				Date currentdate = dateFormat.parse(dateFormat.format(new Date()));
				
				// Keeps entries whose end time is now or later; no start time is checked.
				if (endTime.getTime()>=currentdate.getTime()) {
					resultList.add(map);
				}
			}
		} catch (Exception e) {
		}
    	
		// Any failure, such as a missing end_time parsed as "null", stops the whole loop, so only
		// matches found before the bad entry are returned.
		return resultList;
	}
    
    public void prePay(PayInfo payInfo, PayListener payListener) {
		LogUtils.i("判断登录之前的代码");
    	// Login is checked before payInfo, so a logged-out user gets a failure callback and no
    	// order is created.
    	if (!isLogin()) {
    		LogUtils.i("还没有登录所以不能支付");
    		payListener.onPayFailure(ErrorInfo.getPayFailedError());
    		return;
		}
    	LogUtils.i("没有登录就没有往下执行吗");
        // A null payInfo is only logged; no listener is told.
        if (payInfo == null) {
            LogUtils.d("prePay:payInfo == null");
        } else {
            if (payListener == null) {
                LogUtils.d("prePay:payListener == null");
            }
            _payInfo = payInfo;
            _payListener = payListener;
            // Replaces the caller's channel and type with this channel's values before the order
            // is sent, so the server order records the paying channel.
            _payInfo.payChannel = getPayChannelID();
            _payInfo.payType = getPayChannelType();
            RequestListener requestListener = new RequestListener() {
                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    _payListener.onPayFailure(ErrorInfo.getPayFailedError());
                }

                @Override
                public void onSuccess(Map<String, Object> mapResult) {
                    // On a non-null reply, order_id and order_info are copied only when present,
                    // and absent keys leave earlier values in place; a null reply reports failure
                    // instead of paying.
                    if (mapResult != null) {
                        if (mapResult.containsKey("order_id")) {
                            _payInfo.orderID = (String) mapResult.get("order_id");
                        }
                        if (mapResult.containsKey("order_info")) {
                            _payInfo.orderInfo = mapResult.get("order_info");
                        }
                        // pay runs on the main looper rather than on the thread that delivered the
                        // reply.
                        ContextUtils.runOnMainLooper(new Runnable() {
                            @Override
                            public void run() {
                                pay(_payInfo, _payListener); 
                            }
                        });
                    } else {
                        _payListener.onPayFailure(ErrorInfo.getPayFailedError());
                    }
                }
            };

            // Sends the same object stored in _payInfo, so the stamped channel fields go to the
            // server.
            RequestAPI.getInstance().createOrder(payInfo, requestListener);
        }
    }
    
    @Override
    public void payPGC(PayInfo payInfo, PayListener payListener){  
    	// Only stores the listener; subclasses perform the PGC payment.
    	_payListener = payListener;
    }

    public void loginThird(String userName,String uid,String token,String tokenSecret,int loginChannel,final LoginListener loginListener){
    	LogUtils.d("loginThird");
    	// The listener goes straight to RequestAPI and is not stored in _loginListener.
    	RequestAPI.getInstance().loginThird(userName, uid, token, tokenSecret, loginChannel, loginListener);
    }
}

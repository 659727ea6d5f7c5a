/*
 * Gives the game a single entry point to the SDK. Most methods pass the call unchanged to another
 * singleton: ChannelAPI for login, binding, payment, sharing, mail and session events; DataManager
 * for device details; and Statistics for custom events. Ads go to ComponentManager's ads component
 * or to UIManager. The lifecycle hooks fan out to ChannelAPI and then ComponentManager so that
 * channel and component code see the host's callbacks. Only the onCreate hooks also notify
 * DataManager, and they do so first.
 */
package com.syverel.manysdk.api;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.syverel.manysdk.channel.ChannelAPI;
import com.syverel.manysdk.channel.ChannelBase;
import com.syverel.manysdk.common.DataManager;
import com.syverel.manysdk.component.ComponentManager;
import com.syverel.manysdk.component.IComponentAds;
import com.syverel.manysdk.component.IComponentShare;
import com.syverel.manysdk.listener.AdsListener;
import com.syverel.manysdk.listener.BindListener;
import com.syverel.manysdk.listener.ExitListener;
import com.syverel.manysdk.listener.LoginListener;
import com.syverel.manysdk.listener.LogoutListener;
import com.syverel.manysdk.listener.PayListener;
import com.syverel.manysdk.listener.ShareListener;
import com.syverel.manysdk.listener.VipInfoListener;
import com.syverel.manysdk.model.EventInfo;
import com.syverel.manysdk.model.PayInfo;
import com.syverel.manysdk.model.ShareInfo;
import com.syverel.manysdk.statistics.Statistics;
import com.syverel.manysdk.ui.UIManager;
import com.syverel.manysdk.utils.LogUtils;

import java.util.List;
import java.util.Map;

public class GameAPI {

    /**
     * Public orientation codes for callers: 1 portrait, 2 landscape, 0 undefined.
     */
    public static final int ORIENTATION_PORTRAIT = 1;

    public static final int ORIENTATION_LANDSCAPE = 2;

    public static final int ORIENTATION_UNDEFINED = 0;

    /**
     * Created on the first getInstance call and reused afterwards; the private constructor stops
     * callers from making other instances.
     */
    private static GameAPI _instance = null;

    public static GameAPI getInstance(){
        if (_instance == null){
            _instance = new GameAPI();
        }
        return _instance;
    }

    private GameAPI(){}

    /**
     * 设置第三方渠道的实例
     * @param thirdChannel 第三方渠道实例
     * */
    public void initChannel(ChannelBase thirdChannel) {
        ChannelAPI.getInstance().registerChannel(thirdChannel);
    }

    /**
     * @Description:获取uuid
     * @return uuid
     */
    public String getUUID(){
        // Returns the same DataManager device ID as getDeviceID; no separate UUID is produced
        // here.
        return DataManager.getInstance().getDeviceID();
    }
    /**
     * @Description:获取deviceID
     * @return 设备id
     */
    public String getDeviceID(){
        return DataManager.getInstance().getDeviceID();
    }

    /**
     * @Description:获取设备ip地址
     * @return 设备ip地址
     */
    public String getIPAddress(){ return DataManager.getInstance().getIpAddress(); }

    /**
     * @Description:获取手机号码
     */
    public String getPhoneNumber(){ return DataManager.getInstance().getPhoneNumber(); }

    /**
     * @Description:获取运营商类型
     */
    public String getCarrierType(){return DataManager.getInstance().getCarrierType();}

    /**
     * @Description:获取手机的分辨率和系统版本
     */
    public String getPhoneInfo(){return  DataManager.getInstance().getPhoneInfo();};

    /**
     * @Description:是否支持支付
     * @return 是否支持支付
     */
    public static boolean isSupportPay(){return ChannelAPI.getInstance().isSupportPay();}

    /**
     * @Description:是否支持分享
     * @return 是否支持分享
     */
    public static boolean isSupportShare(){return ChannelAPI.getInstance().isSupportShare();}

    /**
     * 登录
     * @param loginListener 登录结果接口回调
     * */
    public void login(LoginListener loginListener){
    	ChannelAPI.getInstance().login(loginListener);
    }


    /**
     * 绑定账号
     * @param bindListener 绑定结果接口回调
     * */
    public void Bind(BindListener bindListener){
            ChannelAPI.getInstance().bind(bindListener);
        }

    /**
     * 游客登录
     * @Param loginListener 登录结果接口回调
     *
     * */
    public void guest(LoginListener loginListener){ ChannelAPI.getInstance().guest(loginListener);}
    /*
    * 发送邮件
    * @Param address email 地址
    * @Param title  title
    * @Param content 内容
    * */
    public void sendEmail(String address,String title,String content)
    {
        ChannelAPI.getInstance().sendEmail(address,title,content);
    }
    /**
     * @Description:创建角色
     * @param serverId
     */
    public void createRole(String serverId){
        ChannelAPI.getInstance().createRole(serverId);
    }

    /**
     * @Description:进入游戏
     * @param serverId
     */
    public void enterGame(String serverId){
        ChannelAPI.getInstance().enterGame(serverId);
    }

    /**
     * @Description:登出
     * @Param logoutListener
     */
    public void logout(LogoutListener logoutListener){
        ChannelAPI.getInstance().logout(logoutListener);
    }

    /**
     * @Description:退出
     */
    public void exit(ExitListener exitListener){
        ChannelAPI.getInstance().exit(exitListener);
    }

    /**
     * @Description:是否是游客登录
     */
    public boolean isGuestLogin(){
        return ChannelAPI.getInstance().isGuestLogin();
    }

    /**
     * 设置第三方渠道登录信息
     * @Param info 第三方登录信息
     * */
    public void setQuickLoginInfo(String info){
        // Null or empty info is dropped here, so ChannelAPI only receives non-empty strings.
        if(info != null && info.length() > 0){
            ChannelAPI.getInstance().setQuickLoginInfo(info);
        }
    }

    /**
     * @Description:更新公告
     */
    public void updateAnnouncement(String channel){
        ChannelAPI.getInstance().updateAnnouncement(channel);
    }

    /**
     * @Description:获取公告
     */
    public List<Map<String,Object>> getAnnouncement(){
        // The list comes straight from ChannelAPI, so callers see whatever it last holds after
        // updateAnnouncement.
        return  ChannelAPI.getInstance().getAnnouncement();
    }

    /**
     * 支付
     * @param payInfo  支付信息
     * @param payListener 支付结果接口回调
     * */
    public void pay(PayInfo payInfo, PayListener payListener){ChannelAPI.getInstance().pay(payInfo,payListener);}
    /**
     * Takes the same arguments as pay but routes them to ChannelAPI.payPGC.
     */
    public void payPGC(PayInfo payInfo, PayListener payListener){ChannelAPI.getInstance().payPGC(payInfo,payListener);}

    /**
     * @Description:获取vip
     * @param listener 查看vip的回调
     */
    public void getVipLevel(VipInfoListener listener){
    	ChannelAPI.getInstance().getVipInfo(listener);
	}


    /**
     * @Description:分享调用方法
     * @param platform 分享平台
     * @param shareInfo 分享内容实例
     * @param shareListener 分享结果接口回调
     */
    public void share(String platform, ShareInfo shareInfo, ShareListener shareListener){
        // The share component is fetched only to log it. The share itself always goes to
        // ChannelAPI, whether or not a component exists.
        IComponentShare c = ComponentManager.getInstance().getShareComponent();
        LogUtils.i("分享组建现在有吗"+c);
            ChannelAPI.getInstance().share(platform,shareInfo,shareListener);
    }

    /**
     * 静默登录
     * @param loginListener 登录结果接口回调
     * */
    public void silentLogin(LoginListener loginListener){ChannelAPI.getInstance().silentLogin(loginListener); }

    /**
     * 自定义统计
     * @param eventInfo 事件信息
     * */
    public void statistic(EventInfo eventInfo){ Statistics.getInstance().customEvent(eventInfo); }

    /**
     * 播放广告
     * @param platform 广告平台
     * @param showType 广告展示类型
     * @param adsListener 广告结果接口回调
     * */
    public void playAds(String platform,String showType,AdsListener adsListener) {
        IComponentAds c = ComponentManager.getInstance().getAdsComponent();
        LogUtils.i("广告组件是"+ c);
        // Without an ads component the request is only logged, and adsListener gets no callback,
        // even for the shared platform.
        if (c != null){
            // The platform value "shared" is handled by UIManager.showAd instead of the component.
            // platform must be non-null because equals is called on it.
            if (platform.equals("shared")){
                UIManager.getInstance().showAd(adsListener);
            }else {
                c.playAds(platform,showType,adsListener);
            }
        }else {
            LogUtils.e("no ads component!");
        }
    }

    /**
     * 进入游戏
     * @param mapParams 级别等参数
     * */
    public void onEnterGame(Map<String,Object> mapParams){ ChannelAPI.getInstance().onEnterGame(mapParams); };

    /**
     * 退出游戏
     * @param mapParams 级别等参数
     * */
    public void onExitGame(Map<String,Object> mapParams){ ChannelAPI.getInstance().onExitGame(mapParams); }

    /**
     * Application-level setup in a fixed order, so ChannelAPI and ComponentManager start only
     * after DataManager has received the application.
     */
    public void onCreate(Application application) {
        DataManager.getInstance().onCreate(application);
        ChannelAPI.getInstance().onCreate(application);
        ComponentManager.getInstance().onCreate(application);
    }

    /**
     * Activity overload, used by GameActivity.onCreate; it follows the same order as the
     * application version.
     */
    public void onCreate(Activity activity){
        DataManager.getInstance().onCreate(activity);
        ChannelAPI.getInstance().onCreate(activity);
        ComponentManager.getInstance().onCreate(activity);
    }

    /**
     * Unlike onCreate, this does not notify DataManager; only the channel and the components are
     * told.
     */
    public void onDestroy(){
        ChannelAPI.getInstance().onDestroy();
        ComponentManager.getInstance().onDestroy();
    }

    public void onPause(){
        ChannelAPI.getInstance().onPause();
        ComponentManager.getInstance().onPause();
    }

    public void onResume(){
        ChannelAPI.getInstance().onResume();
        ComponentManager.getInstance().onResume();
    }

    public void onRestart(){
        ChannelAPI.getInstance().onRestart();
        ComponentManager.getInstance().onRestart();
    }

    public void onStart(){
        ChannelAPI.getInstance().onStart();
        ComponentManager.getInstance().onStart();
    }

    public void onStop(){
        ChannelAPI.getInstance().onStop();
        ComponentManager.getInstance().onStop();
    }

    public void onWindowFocusChanged(boolean hasFocus){
        ChannelAPI.getInstance().onWindowFocusChanged(hasFocus);
        ComponentManager.getInstance().onWindowFocusChanged(hasFocus);
    }

    /**
     * Logs under the dev tag, then passes the result to the channel first and the components
     * second.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        Log.e("dev","GameAPI");
        ChannelAPI.getInstance().onActivityResult(requestCode,resultCode,data);
        ComponentManager.getInstance().onActivityResult(requestCode,resultCode,data);
    }

    public void onNewIntent(Intent intent){
        ChannelAPI.getInstance().onNewIntent(intent);
        ComponentManager.getInstance().onNewIntent(intent);
    }

    /**
     * Back presses go only to the components; ChannelAPI is not told.
     */
    public void onBackPressed(){
        ComponentManager.getInstance().onBackPressed();
    }
}

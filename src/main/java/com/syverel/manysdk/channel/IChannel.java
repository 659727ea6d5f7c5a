package com.syverel.manysdk.channel;

import com.syverel.manysdk.listener.BindListener;
import com.syverel.manysdk.listener.ExitListener;
import com.syverel.manysdk.listener.LoginListener;
import com.syverel.manysdk.listener.LogoutListener;
import com.syverel.manysdk.listener.VipInfoListener;

import java.util.Map;

/**
 * 渠道接口
 */
interface IChannel extends IActivity, IPay, IAds, IShare {

    /**
     * 获得渠道ID（只读）
     */
    int getChannelID();

    /**
     * 获得渠道Key（只读）
     */
    String getChannelKey();

    /**
     * 获得支付渠道ID（只读）
     */
    int getPayChannelID();

    /**
     * 获得支付渠道类型（只读）
     */
    int getPayChannelType();

    /**
     * 判断当前是否登录
     * 
     * @return true:已登录，false:未登录
     */
    boolean isLogin();

    /**
     * 判断当前是否是游客登录
     * 
     * @return true:游客登录，false:正常登录
     */
    boolean isGuestLogin();

    /**
     * 游客登录
     * 
     * @param loginListener 登录后返回的信息
     */
    void guest(LoginListener loginListener);

    /**
     * 登录
     * 
     * @param loginListener 登录后返回的信息
     */
    void login(LoginListener loginListener);

    /**
     * 绑定账户
     * 
     * @param bindListener 绑定后返回的信息
     */
    void bind(BindListener bindListener);

    /**
     * 使用上次的记录自动登录
     * 
     * @param loginListener 登录后返回的信息
     */
    void silentLogin(LoginListener loginListener);

    /**
     * 登出
     * 
     * @param logoutListener 登出后返回的信息
     */
    void logout(LogoutListener logoutListener);

    /**
     * 退出游戏
     * 
     * @param exitListener 退出后返回的信息
     */
    void exit(ExitListener exitListener);

    /**
     * 进入游戏后调用此方法
     * 
     * @param mapParams 必要参数
     */
    void onEnterGame(Map<String, Object> mapParams);

    /**
     * 退出游戏后调用此方法
     * 
     * @param mapParams 必要参数
     */
    void onExitGame(Map<String, Object> mapParams);

    /**
     * 发送邮件
     * 
     * @param address 邮件地址
     * @param title 邮件标题
     * @param content 邮件内容
     */
    void sendEmail(String address, String title, String content);

    /**
     * 获得VIP信息
     * 
     * @param vipInfoListener 获得后返回的信息
     */
    void getVipInfo(VipInfoListener vipInfoListener);

    /**
     * 角色创建
     * 
     * @param zoneId 服务器ID
     */
    void createRole(String zoneId);

    /**
     * 进入服务器
     * 
     * @param zoneId 服务器ID
     */
    void enterGame(String zoneId);
}

/*
 * Holds process-wide SDK state behind a lazily created singleton: the application and activity,
 * the app id and key from manifest meta-data, cached device details, and the two database helpers.
 * onCreate(Application) must run first because it builds the helpers and fills the ids. Until
 * then, the database methods fall back to false, 0 or null, and the getters return null.
 * onCreate(Activity) supplies the activity that getPhoneInfo reads device data from. The user and
 * announcement methods only guard against a missing helper and then forward to UserDBHelper or
 * AnnouncementDBHelper.
 */
package com.syverel.manysdk.common;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import com.syverel.manysdk.model.UserInfo;
import com.syverel.manysdk.utils.DeviceUtils;
import com.syverel.manysdk.utils.ResUtils;

import java.util.List;
import java.util.Map;

/**
 * 用于存储全局数据的对象
 */
public class DataManager {

    private Application _application;
    private Activity _mainActivity;

    private UserDBHelper _userDBHelper;
    private AnnouncementDBHelper _announcementDBHelper;

    private String _channel;
    private String _appID;
    private String _appKey;
    private String _deviceID;
    private String _phoneNumber;
    private String _carrierType;
    private String _ipAddress;

    /**
     * This field is static and public, so it is shared by all callers regardless of the instance;
     * in this class, only clean() resets it.
     */
    public static UserInfo userInfo;
    
    public int orientation;

    private static DataManager _instance;

    /**
     * 取得单例
     *
     * @return 单例对象
     */
    public static DataManager getInstance() {
        // The instance is created on the first call, and every later call returns that same
        // object.
        if (_instance == null) {
            _instance = new DataManager();
        }
        return _instance;
    }

    /**
     * 私有的构造函数
     */
    private DataManager() {
    }

    public Application getApplication() {
        return _application;
    }

    public Activity getMainActivity() {
        return _mainActivity;
    }

    /**
     * 取得appid
     *
     * @return appid
     */
    public String getAppID() {
        return _appID;
    }

    /**
     * 取得应用秘钥
     *
     * @return 应用秘钥
     */

    public String getAppKey() {
        return _appKey;
    }

    /**
     * 取得渠道ID
     *
     * @return 渠道ID
     */

    public String getChannel() {
        return _channel;
    }

    /**
     * 取得设备id
     *
     * @return 设备id
     */

    public String getDeviceID() {
        return _deviceID;
    }

    /**
     * 取得设备基本信息
     *
     * @return 设备信息
     */
    public String getPhoneInfo() {
        String hardware_type = android.os.Build.MODEL; // 手机型号
        String os_version = android.os.Build.VERSION.RELEASE; // 操作系统版本号
        DeviceUtils mDeviceUtils = new DeviceUtils();

        // Builds a JSON object by string concatenation and quotes every value as a string, so a
        // screen width of 1080 is written as "1080". glRender is always written as an empty
        // string.
        String phoneInfo = "{" + "\"hardwareType\"" + ":" + "\"" + hardware_type + "\"" + "," + "\"osVersion\""
                + ":" + "\"" + os_version + "\"" + "," + "\"networkType\"" + ":" + "\""
                + DeviceUtils.getNetworkType(_mainActivity) + "\"" + "," + "\"screenWidth\""
                + ":" + "\"" +

                mDeviceUtils.getScreen_width(_mainActivity) + "\"" + "," +

                "\"screenHeight\"" + ":" + "\"" + mDeviceUtils.screen_height(_mainActivity) + "\"" + "," +

                "\"screenScale\"" + ":" + "\"" + mDeviceUtils.desity(_mainActivity) + "\"" + "," + "\"cpu\""
                + ":" + "\"" + DeviceUtils.getCpuinfo() + "\"" + "," + "\"memory\""
                + ":" + "\"" + DeviceUtils.getRamMemroy(_mainActivity) + "\"" + "," + "\"glRender\""
                + ":" + "\"" + "\"" + "," + "\"glVersion\"" + ":" + "\"" +

                DeviceUtils.glVersion(_mainActivity) + "\"" + "," +

                "\"cpuGHz\"" + ":" + "\"" + DeviceUtils.getCurCpuFreq() + "\"" + "}";

        return phoneInfo;
    }

    /**
     * 取得ip地址
     *
     * @return ip地址
     */

    public String getIpAddress() {
        return _ipAddress;
    }

    /**
     * 取得手机号码
     *
     * @return 手机号码
     */
    public String getPhoneNumber() {
        return _phoneNumber;
    }

    public String getCarrierType() {
        return _carrierType;
    }

    /**
     * 清理资源
     */
    public void clean() {
        userInfo = null;
    }

    public void onCreate(Application application) {
        _application = application;
        _userDBHelper = new UserDBHelper(_application);
        _announcementDBHelper = new AnnouncementDBHelper(_application);

        // Device details are read once here and cached; the getters return these stored values and
        // do not query the device again.
        _deviceID = DeviceUtils.getDeviceId(_application);
        _ipAddress = DeviceUtils.getIPAddress(_application);
        _phoneNumber = DeviceUtils.getPhoneNumber(_application);
        _carrierType = DeviceUtils.getCarrierType(_application);

        // The app id and key come from the application's manifest meta-data under these two names;
        // a missing entry leaves the field null.
        Bundle data = ResUtils.getApplicationMetaData(application);
        _appID = data.getString("SYVEREL_APP_ID");
        _appKey = data.getString("SYVEREL_APP_KEY");
    }

    public void onCreate(Activity activity) {
        // Must run before getPhoneInfo, which passes this activity to the DeviceUtils calls that
        // need a context.
        _mainActivity = activity;
    }

    /**
     * 判断用户是否已经被记录了
     *
     * @return true - 存在; false - 不存在
     */
    public boolean exist(UserInfo userInfo) {
        // Returns false until onCreate(Application) has built the helper; after that, the helper
        // matches on the user's open id.
        if (_userDBHelper != null) {
            return _userDBHelper.exist(userInfo);
        }
        return false;
    }

    /**
     * 从数据库中移除一个记录
     */
    public void delete(UserInfo userInfo) {
        if (_userDBHelper != null) {
            _userDBHelper.delete(userInfo);
        }
    }

    /**
     * 更新数据库记录
     *
     * @param info 用户信息
     */
    public void update(UserInfo info) {
        if (_userDBHelper != null) {
            _userDBHelper.update(info);
        }
    }

    /**
     * 遍历数据库
     *
     * @return 记录的数组
     */
    public UserInfo[] query() {
        if (_userDBHelper != null) {
            return _userDBHelper.query();
        }
        // Returns null, not an empty array, when the helper is missing, so callers must handle
        // both cases.
        return null;
    }

    /**
     * 查询记录数量
     *
     * @return 记录数量
     */
    public int queryCount() {
        if (_userDBHelper != null) {
            return _userDBHelper.count();
        }
        return 0;
    }

    public UserInfo queryWithOpenID(String openID) {
        if (_userDBHelper != null) {
            return _userDBHelper.queryWithOpenID(openID);
        }
        return null;
    }

    public UserInfo queryWithUserName(String username) {
        if (_userDBHelper != null) {
            return _userDBHelper.queryWithUserName(username);
        }
        return null;
    }

    /**
     * 更新公告数据库记录
     *
     * @param list 更新列表
     */
    public void updateAnnouncement(List<Map<String, Object>> list) {
        if (_announcementDBHelper != null) {
            _announcementDBHelper.updateAnnounce(list);
        }
    }

    /**
     * 查询公告
     *
     * @return 公告列表
     */
    public List<Map<String, Object>> queryAnnouncement() {
        if (_announcementDBHelper != null) {
            return _announcementDBHelper.query();
        }
        // Returns null when the helper is missing, whereas the helper itself returns an empty list
        // when there are no rows or the query fails.
        return null;
    }
}

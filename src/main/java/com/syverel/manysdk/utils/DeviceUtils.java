/*
 * Reads device facts from system services, /proc and /sys files and the network interfaces, and
 * turns each failure into a logged message and a default value. getDeviceId falls back to a UUID
 * kept in the SDK's own SharedPreferences. getIPAddress calls getNetworkType, which calls
 * getActiveNetworkInfo, to choose between Wi‑Fi connection info and a scan of the interfaces. The
 * screen methods are instance methods and need an object; the rest are static.
 */
package com.syverel.manysdk.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * 设备信息: 设备id, 网络, 屏幕, CPU, 内存, OpenGL ES, IP, 手机号码, 运营商
 * <p/>
 * 取不到的信息 (缺少服务、文件或权限) 返回默认值, 不抛出异常.
 */
public class DeviceUtils {
    /**
     * SharedPreferences file and key that hold the fallback device id.
     */
    private static final String PREFS_NAME = "manysdk_device";
    private static final String KEY_DEVICE_ID = "device_id";
    //部分设备上所有机器都相同的 ANDROID_ID, 不能作为设备id
    private static final String BAD_ANDROID_ID = "9774d56d682e549c";

    /**
     * 取得设备id: 优先使用 ANDROID_ID, 取不到时使用首次生成并保存在 SharedPreferences 中的 UUID
     */
    public static String getDeviceId(Context context) {
        // Any exception from the settings lookup leaves androidId null, which sends the method to
        // the UUID path.
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            LogUtils.e("getDeviceId: " + e.getMessage());
        }
        if (!Utils.isNullOrEmpty(androidId) && !BAD_ANDROID_ID.equals(androidId)) {
            return androidId;
        }

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String uuid = prefs.getString(KEY_DEVICE_ID, null);
        // A UUID is created only when none is stored, so later calls on this path return the same
        // value; apply writes it in the background.
        if (Utils.isNullOrEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_DEVICE_ID, uuid).apply();
        }
        return uuid;
    }

    /**
     * 取得当前网络类型
     *
     * @return "WIFI", "MOBILE" 或 "NONE"
     */
    @SuppressWarnings("deprecation")
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // No active network, or one that is not connected, counts as NONE.
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        // Every connected type other than Wi‑Fi, such as Ethernet, is reported as MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }

    /**
     * 屏幕宽度 (像素)
     */
    public int getScreen_width(Activity activity) {
        // A null activity gives 0 instead of throwing, and the height and density methods do the
        // same.
        if (activity == null) {
            return 0;
        }
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度 (像素)
     */
    public int screen_height(Activity activity) {
        if (activity == null) {
            return 0;
        }
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 屏幕密度 (density)
     */
    public float desity(Activity activity) {
        if (activity == null) {
            return 0;
        }
        return activity.getResources().getDisplayMetrics().density;
    }

    /**
     * CPU 型号: /proc/cpuinfo 中 "Hardware" 或 "model name" 一行的值
     *
     * @return CPU 型号; 取不到时为空字符串
     */
    public static String getCpuinfo() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            // Returns the value of whichever of the two keys comes first. Example: for the line
            // "Hardware : X" the text before the colon trims to Hardware, and the result is X.
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                // Lines without a colon, including blank ones, are skipped.
                if (colon < 0) {
                    continue;
                }
                String key = line.substring(0, colon).trim();
                if (key.equals("Hardware") || key.equals("model name")) {
                    return line.substring(colon + 1).trim();
                }
            }
        } catch (IOException e) {
            LogUtils.e("getCpuinfo: " + e.getMessage());
        } finally {
            // Also runs after the early return inside the loop, so an opened file is closed on
            // every exit.
            close(reader);
        }
        return "";
    }

    /**
     * 总内存
     *
     * @return 总内存 (字节); 取不到时为 0
     */
    public static long getRamMemroy(Context context) {
        try {
            // totalMem is in bytes; a missing service or any exception gives 0.
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(memoryInfo);
                return memoryInfo.totalMem;
            }
        } catch (Exception e) {
            LogUtils.e("getRamMemroy: " + e.getMessage());
        }
        return 0;
    }

    /**
     * 设备支持的 OpenGL ES 版本, 例如 "2.0"
     *
     * @return 版本号; 取不到时为空字符串
     */
    public static String glVersion(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Gives the reported version string, or "" when the service or its configuration info
            // is missing.
            if (am != null && am.getDeviceConfigurationInfo() != null) {
                return am.getDeviceConfigurationInfo().getGlEsVersion();
            }
        } catch (Exception e) {
            LogUtils.e("glVersion: " + e.getMessage());
        }
        return "";
    }

    /**
     * CPU0 的当前频率 (kHz), 读自 scaling_cur_freq
     *
     * @return 频率; 取不到时为 "N/A"
     */
    public static String getCurCpuFreq() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                    new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq"));
            String line = reader.readLine();
            // A blank first line counts as unavailable and gives N/A, the same as a missing file.
            if (line != null && line.trim().length() > 0) {
                return line.trim();
            }
        } catch (IOException e) {
            LogUtils.e("getCurCpuFreq: " + e.getMessage());
        } finally {
            close(reader);
        }
        return "N/A";
    }

    /**
     * 设备的 IPv4 地址: 连着 WIFI 时取 WifiManager 的连接信息, 否则遍历网卡取第一个非回环的 IPv4 地址
     *
     * @return IP 地址; 取不到时为 null
     */
    @SuppressWarnings("deprecation")
    public static String getIPAddress(Context context) {
        // WifiManager is tried only on Wi‑Fi; if it yields no address or throws, the interface
        // scan below still runs.
        if ("WIFI".equals(getNetworkType(context))) {
            try {
                WifiManager wm = (WifiManager) context.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wm != null ? wm.getConnectionInfo() : null;
                if (wifiInfo != null && wifiInfo.getIpAddress() != 0) {
                    int ip = wifiInfo.getIpAddress();   //低字节在前
                    return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "."
                            + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
                }
            } catch (Exception e) {
                LogUtils.e("getIPAddress: " + e.getMessage());
            }
        }

        try {
            // The first non-loopback IPv4 address in the system's listing order wins. A null
            // enumeration makes Collections.list throw, and the catch turns that into null.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e("getIPAddress: " + e.getMessage());
        }
        return null;
    }

    /**
     * 本机手机号码 (SIM 卡上记录的)
     *
     * @return 手机号码; 没有权限或取不到时为 null
     */
    @SuppressWarnings("deprecation")
    public static String getPhoneNumber(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // The value is passed through as it is, so it can also be empty.
                return tm.getLine1Number();
            }
        } catch (Exception e) {
            //没有 READ_PHONE_STATE / READ_PHONE_NUMBERS 权限时抛出 SecurityException
            LogUtils.e("getPhoneNumber: " + e.getMessage());
        }
        return null;
    }

    /**
     * 运营商名称: 当前网络的运营商, 取不到时用 SIM 卡的运营商
     *
     * @return 运营商名称; 取不到时为 null
     */
    public static String getCarrierType(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // Tries the network operator name, then the SIM operator name, then the SIM's
                // numeric MCC+MNC code, and returns the first one that is not empty.
                String name = tm.getNetworkOperatorName();
                if (Utils.isNullOrEmpty(name)) {
                    name = tm.getSimOperatorName();
                }
                if (Utils.isNullOrEmpty(name)) {
                    name = tm.getSimOperator();
                }
                return Utils.isNullOrEmpty(name) ? null : name;
            }
        } catch (Exception e) {
            LogUtils.e("getCarrierType: " + e.getMessage());
        }
        return null;
    }

    @SuppressWarnings("deprecation")
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            return cm != null ? cm.getActiveNetworkInfo() : null;
        } catch (Exception e) {
            LogUtils.e("getNetworkType: " + e.getMessage());
            return null;
        }
    }

    /**
     * A failure to close is ignored, because by then the value has been read or the read has
     * already failed.
     */
    private static void close(BufferedReader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException ignored) {
            }
        }
    }
}

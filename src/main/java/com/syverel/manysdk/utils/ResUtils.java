/*
 * Resolves resource ids from a name plus a type through Resources.getIdentifier, and reads the
 * running package's manifest meta-data. Each typed getter passes its fixed type string to one
 * shared private helper.
 */
package com.syverel.manysdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 按名字查找资源 id, 以及读取 application 的 meta-data
 * <p/>
 * 资源在 manifest 的包名下查找; 找不到时返回 0.
 */
public class ResUtils {

    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getString(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getDrawable(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getAnim(Context context, String name) {
        return getIdentifier(context, name, "anim");
    }

    /**
     * 取得 application 节点下的 meta-data
     *
     * @return meta-data; 取不到或没有声明时为 null
     */
    public static Bundle getApplicationMetaData(Context context) {
        try {
            // GET_META_DATA is required here: without this flag the ApplicationInfo comes back
            // with no metaData bundle, even when the manifest declares entries.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e("getApplicationMetaData: " + e.getMessage());
            return null;
        }
    }

    private static int getIdentifier(Context context, String name, String type) {
        // The lookup uses the context's own package name. For example, getId(context,
        // "btn_pay_main_pay") resolves only an id resource of that name in that package, and gives
        // 0 when there is none.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}

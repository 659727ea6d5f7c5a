/*
 * Picks the SDK channel when the process starts. It reads the CLASS_ID meta-data, turns it into a
 * channel instance through GetClassByChannelId, and hands that to GameAPI before GameAPI.onCreate.
 * Lookup or instantiation failures are only printed.
 */
package com.syverel.lonner.lonner;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.syverel.manysdk.api.GameAPI;

public class MyApplication extends Application{

    private final static String TAG = "Loner";
    private int iChannel;

    public void onCreate() {
        super.onCreate();
        try {
            // A missing CLASS_ID reads as 0, which matches none of the channel ids 1 to 3, so the
            // official channel is used.
            iChannel = getPackageManager().
                    getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA).metaData.getInt("CLASS_ID");
            //iqiyi UC lenovo
            GetClassByChannelId channelLoader = new GetClassByChannelId();
            // initChannel must run before onCreate; if an exception is thrown above, neither call
            // runs.
            GameAPI.getInstance().initChannel(channelLoader.getClassByChinnalId(iChannel));
            GameAPI.getInstance().onCreate(this);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    protected void attachBaseContext(Context base) {
        Log.e(TAG, "attachBaseContext: "  );
        super.attachBaseContext(base);
    }
}

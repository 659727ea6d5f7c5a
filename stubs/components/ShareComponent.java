// A plain stand-in, written for this project, for a share service. share() "posts" the ShareInfo
// to a platform it serves and tells the listener on the main looper; another platform fails.
// shareOneKey() shares to each platform given, or to all it serves when none are given.
package components;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.syverel.manysdk.component.ComponentManager;
import com.syverel.manysdk.component.IComponentShare;
import com.syverel.manysdk.listener.ShareListener;
import com.syverel.manysdk.model.ErrorInfo;
import com.syverel.manysdk.model.ShareInfo;

import java.util.Arrays;
import java.util.List;

public class ShareComponent implements IComponentShare {
    private static final String TAG = "ShareComponent";
    private static final List<String> PLATFORMS = Arrays.asList(
            "QQ", "Wechat", "WechatMoments", "SinaWeibo", "Facebook", "Twitter");

    static {
        ComponentManager.getInstance().registerComponent(new ShareComponent());
    }

    @Override
    public void share(final String platform, final ShareInfo shareInfo, final ShareListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean served = PLATFORMS.contains(platform);
                Log.i(TAG, (served ? "shared to " : "cannot share to ") + platform + ": "
                        + (shareInfo != null ? shareInfo.title : null));
                if (listener == null) {
                    return;
                }
                if (served) {
                    listener.onShareSuccess(platform);
                } else {
                    listener.onShareFailure(ErrorInfo.getShareFailedError());
                }
            }
        });
    }

    @Override
    public void shareOneKey(String[] platforms, ShareInfo shareInfo, ShareListener listener) {
        for (String platform : platforms != null ? Arrays.asList(platforms) : PLATFORMS) {
            share(platform, shareInfo, listener);
        }
    }

    @Override
    public void onCreate(Application application) {
        Log.i(TAG, "onCreate(Application)");
    }

    @Override
    public void onCreate(Activity activity) {
        Log.i(TAG, "onCreate(Activity)");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }
}

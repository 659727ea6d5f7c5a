// A plain stand-in, written for this project, for the third-party sign-in services (QQ, WeChat,
// Weibo, Facebook and Twitter sign-in). authorize() lets the player sign in on a platform it serves
// and answers, on the main looper as a real SDK callback would, with a UserInfo whose user name,
// open id, token and token secret are made for this sign-in; any other platform fails.
package components;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.syverel.manysdk.component.ComponentManager;
import com.syverel.manysdk.component.IComponentAuth;
import com.syverel.manysdk.listener.AuthListener;
import com.syverel.manysdk.model.ErrorInfo;
import com.syverel.manysdk.model.UserInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class AuthComponent implements IComponentAuth {
    private static final String TAG = "AuthComponent";
    private static final List<String> PLATFORMS = Collections.unmodifiableList(
            Arrays.asList("QQ", "Wechat", "SinaWeibo", "Facebook", "Twitter"));

    static {
        ComponentManager.getInstance().registerComponent(new AuthComponent());
    }

    @Override
    public void authorize(final String platform, final AuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (!PLATFORMS.contains(platform)) {
                    Log.i(TAG, "no sign-in on " + platform);
                    listener.onAuthFailure(new ErrorInfo("auth_unsupported", "no sign-in on " + platform));
                    return;
                }
                String id = UUID.randomUUID().toString().replace("-", "");
                UserInfo userInfo = new UserInfo();
                userInfo.openID = platform + "-" + id.substring(0, 12);
                userInfo.userName = platform + " player " + id.substring(0, 6);
                userInfo.openToken = UUID.randomUUID().toString();
                userInfo.openTokenSecret = UUID.randomUUID().toString();
                Log.i(TAG, "signed in on " + platform + " as " + userInfo.openID);
                listener.onAuthSuccess(userInfo);
            }
        });
    }

    @Override
    public List<String> getPlatforms() {
        return PLATFORMS;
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

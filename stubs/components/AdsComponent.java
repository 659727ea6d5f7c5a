// A plain stand-in, written for this project, for an ad network. playAds() "plays" an ad of a
// platform it serves (yumi, chance) in the given show type and tells the listener on the main
// looper; an unknown or null platform fails. The back key closes the ad that is playing.
package components;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.syverel.manysdk.common.ConstantsAds;
import com.syverel.manysdk.component.ComponentManager;
import com.syverel.manysdk.component.IComponentAds;
import com.syverel.manysdk.listener.AdsListener;
import com.syverel.manysdk.model.ErrorInfo;

import java.util.Arrays;
import java.util.List;

public class AdsComponent implements IComponentAds {
    private static final String TAG = "AdsComponent";
    private static final List<String> PLATFORMS = Arrays.asList(
            ConstantsAds.ADS_YUMI_NAME, ConstantsAds.ADS_CHANCE_NAME);

    private boolean playing;

    static {
        ComponentManager.getInstance().registerComponent(new AdsComponent());
    }

    @Override
    public void playAds(final String platform, final String showType, final AdsListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!PLATFORMS.contains(platform)) {
                    Log.i(TAG, "no ads from " + platform);
                    if (listener != null) {
                        listener.onPlayFailure(ErrorInfo.getAdsFailedError());
                    }
                    return;
                }
                playing = true;
                Log.i(TAG, "playing a " + showType + " ad from " + platform);
                if (listener != null) {
                    listener.onPlaySuccess();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (playing) {
            playing = false;
            Log.i(TAG, "back key: ad closed");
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

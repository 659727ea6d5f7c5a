// A plain stand-in, written for this project, for the wallets (Alipay, WeChat Pay and Google Play
// billing). pay() answers on the main looper: unpaid (the player did not pay) unless a test has
// called setPlayerPays(true), then paid with the order id of the PayInfo. A pay channel that is
// none of these wallets fails.
package components;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.syverel.manysdk.common.ConstantsPay;
import com.syverel.manysdk.component.ComponentManager;
import com.syverel.manysdk.component.IComponentPay;
import com.syverel.manysdk.listener.PayListener;
import com.syverel.manysdk.model.ErrorInfo;
import com.syverel.manysdk.model.PayInfo;
import com.syverel.manysdk.model.PayResult;

public class PayComponent implements IComponentPay {
    private static final String TAG = "PayComponent";
    private static volatile boolean playerPays = false;

    static {
        ComponentManager.getInstance().registerComponent(new PayComponent());
    }

    /** For tests only: whether the player pays from now on (false, unpaid, by default). */
    public static void setPlayerPays(boolean pays) {
        playerPays = pays;
    }

    @Override
    public void pay(final PayInfo payInfo, final PayListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                int channel = payInfo.payChannel;
                if (channel != ConstantsPay.PAY_CHANNEL_ALIPAY && channel != ConstantsPay.PAY_CHANNEL_WEIXIN
                        && channel != ConstantsPay.PAY_CHANNEL_GOOGLEPAY) {
                    Log.i(TAG, "no wallet for pay channel " + channel);
                    listener.onPayFailure(ErrorInfo.getPayFailedError("no wallet for pay channel " + channel));
                } else if (playerPays) {
                    Log.i(TAG, "paid " + payInfo.productPrice + " on channel " + channel);
                    listener.onPaySuccess(PayResult.getPaySuccessResult(payInfo.orderID));
                } else {
                    Log.i(TAG, "not paid on channel " + channel);
                    listener.onPayFailure(ErrorInfo.getPayCancelError());
                }
            }
        });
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

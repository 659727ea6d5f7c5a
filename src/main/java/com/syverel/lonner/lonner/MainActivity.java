/*
 * Bridges the Unity player to the GameAPI SDK for logout, purchases and toasts. Purchase and
 * Logout start SDK calls, and the SDK's listeners answer back through CallUnity. CallUnity packs a
 * protocol code from ProtocolEnum and a result string into JSON for Unity.
 */
package com.syverel.lonner.lonner;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.syverel.manysdk.api.GameAPI;
import com.syverel.manysdk.listener.LogoutListener;
import com.syverel.manysdk.listener.PayListener;
import com.syverel.manysdk.model.ErrorInfo;
import com.syverel.manysdk.model.PayInfo;
import com.syverel.manysdk.model.PayResult;
import com.syverel.manysdk.utils.LogUtils;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {
    public static final String TAG = "Loner";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Passes the activity to GameAPI; MyApplication has already set the channel and passed the
        // application.
        GameAPI.getInstance().onCreate(this);

        Log.e(TAG, "Name: " +getLocalClassName()  + "; ");

    }

    /**
     * Codes are grouped by tens (10s account, 20s store, 30 ads, 40s achievements and saves);
     * CallUnity sends value() as a string in the "protocol" field.
     */
    public enum ProtocolEnum {
        Login(10),
        Logout(11),
        QueryVIP(12),
        PurchaseVIP(13),

        QueryProduct(20),
        Purchase(21),
        RestoreProducts(22),

        VideoAD(30),

        LoadAchievements(40),
        CompleteAchievement(41),
        RevealAchievement(42),

        UploadData(43),
        DownloadData(44);

        private int value = 0;
        private ProtocolEnum(int value) {
            this.value = value;
        }
        public int value() {
            return this.value;
        }
    }

    public static void Logout() {
        Log.e(TAG, "Logout");
        // Success ends the whole process with System.exit(0); a failure is ignored, so the game
        // keeps running and Unity is not told.
        GameAPI.getInstance().logout(new LogoutListener() {
            @Override
            public void onLogoutSuccess() {
                System.exit(0);
            }

            @Override
            public void onLogoutFailure(ErrorInfo errorInfo) {
            }
        });
    }

    /**
     * Only the two listed ids get a price, 0.01 or 6.00; any other id leaves productPrice as
     * PayInfo sets it. Name and app name are the same for every product.
     */
    public static void Purchase(String productID, String debugFlag) {
        final PayInfo payInfo = new PayInfo();
        if( "com.syverel.fly.test".equals(productID) ){
            payInfo.productPrice = "0.01";
        }
        else if("com.syverel.fly.zen6".equals(productID)){
            payInfo.productPrice = "6.00";
        }
        payInfo.productName = "金币";
        payInfo.appName = "lonner";
        LogUtils.i("商品信息是：" + payInfo.toString());

        //调用通用接口
        GameAPI.getInstance().payPGC(payInfo, new PayListener() {
            @Override
            public void onPayFailure(ErrorInfo errorInfo) {
                LogUtils.i("总的监听器监听失败" + errorInfo.getMessage());

                // Both outcomes report under protocol 21 with no data: "1" for failure, "0" for
                // success.
                CallUnity(ProtocolEnum.Purchase.value(), "1", null);
            }

            @Override
            public void onPaySuccess(PayResult payResult) {
                LogUtils.i("总的监听器监听成功");
                CallUnity(ProtocolEnum.Purchase.value(), "0", null);
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    /**
     * For a successful purchase this builds {"protocol":"21","result":"0"}; org.json drops a key
     * whose value is null, so "data" is absent when null is passed.
     */
    public static void CallUnity(int protocol, String result, JSONObject data) {
        JSONObject params = new JSONObject();
        try {
            params.put("protocol", String.valueOf(protocol));
            params.put("result", result);
            params.put("data", data);
        } catch (Exception e) {
            Log.e(TAG, "CallUnityFail:" + e.getMessage());
            e.printStackTrace();
        }

        // Sent even if building the JSON failed, so Unity may get a partial object; the target is
        // the GameObject "Platform" and its method "Callback".
        UnityPlayer.UnitySendMessage("Platform", "Callback", params.toString());
    }

    public void Toast(String Message, String RTLFlag) {
        final String string = Message;
        Log.e("TAG", "Toast: "  + string + "; " + RTLFlag  );
        // Toast.makeText needs the UI thread, so the toast is posted there; RTLFlag is only
        // logged.
        runOnUiThread(new Runnable() {public void run() {Toast t = Toast.makeText(MainActivity.this, string, Toast.LENGTH_LONG);t.show();}});
    }

}

// A plain stand-in for the UC game SDK, written for this project. initSdk, login, pay and exit
// answer by events, posted on the main thread to every registered receiver's @Subscribe methods:
// 1 init done, 2 init failed, 4 signed in (a new session id), 7 paid, 8 not paid, 15 exit
// confirmed, 16 the player goes on. The player never pays and always confirms the exit, unless a
// test calls setPlayerPays(true) or setPlayerContinues(true).
package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.uc.gamesdk.even.SDKEventReceiver;
import cn.uc.gamesdk.even.Subscribe;
import cn.uc.gamesdk.exception.AliLackActivityException;
import cn.uc.gamesdk.exception.AliNotInitException;
import cn.uc.gamesdk.open.GameParamInfo;
import cn.uc.gamesdk.param.SDKParams;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class UCGameSdk {
    private static final String TAG = "UCGameSdk";
    private static final UCGameSdk INSTANCE = new UCGameSdk();

    private final List<SDKEventReceiver> receivers = new ArrayList<SDKEventReceiver>();
    private boolean initialized = false;
    private boolean playerPays = false;
    private boolean playerContinues = false;

    private UCGameSdk() {
    }

    public static UCGameSdk defaultSdk() {
        return INSTANCE;
    }

    public synchronized void registerSDKEventReceiver(SDKEventReceiver receiver) {
        if (receiver != null && !receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public synchronized void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    /** For tests only: true makes pay answer paid (event 7). */
    public void setPlayerPays(boolean pays) {
        playerPays = pays;
    }

    /** For tests only: true makes the player go on at the exit dialog (event 16). */
    public void setPlayerContinues(boolean continues) {
        playerContinues = continues;
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException("initSdk: no activity");
        }
        Object gameParams = params == null ? null : params.get("gameParams");
        if (gameParams instanceof GameParamInfo && ((GameParamInfo) gameParams).getGameId() > 0) {
            initialized = true;
            post(1, null);
        } else {
            initialized = false;
            post(2, "initSdk: no game id above 0 in gameParams");
        }
    }

    public void login(Activity activity, SDKParams params)
            throws AliLackActivityException, AliNotInitException {
        check("login", activity);
        // Posts a made-up session id at once and shows nothing, where the real SDK's login opens
        // its own sign-in screen and answers only after the player acts.
        post(4, "sid-" + UUID.randomUUID().toString());
    }

    public void pay(Activity activity, SDKParams params)
            throws AliLackActivityException, AliNotInitException {
        check("pay", activity);
        if (params == null || params.get("order_amount") == null) {
            throw new IllegalArgumentException("pay: no order_amount");
        }
        // The outcome is set by the test flag alone and no payment screen appears, while the real
        // SDK opens its payment page and reports what the player did there.
        if (playerPays) {
            Bundle data = new Bundle();
            data.putString("response", params.toString());
            post(7, data);
        } else {
            post(8, "pay: the player did not pay");
        }
    }

    public void exit(Activity activity, SDKParams params)
            throws AliLackActivityException, AliNotInitException {
        check("exit", activity);
        // No exit dialog is shown here; the real SDK shows its own exit dialog and reports the
        // player's choice.
        if (playerContinues) {
            post(16, "exit: the player goes on");
        } else {
            post(15, "exit: the player confirmed");
        }
    }

    private void check(String call, Activity activity)
            throws AliLackActivityException, AliNotInitException {
        if (activity == null) {
            throw new AliLackActivityException(call + ": no activity");
        }
        if (!initialized) {
            throw new AliNotInitException(call + ": initSdk has not succeeded");
        }
    }

    private void post(final int event, final Object data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(event, data);
            }
        });
    }

    private void deliver(int event, Object data) {
        List<SDKEventReceiver> targets;
        synchronized (this) {
            targets = new ArrayList<SDKEventReceiver>(receivers);
        }
        for (SDKEventReceiver receiver : targets) {
            for (Class<?> c = receiver.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    Subscribe subscribe = method.getAnnotation(Subscribe.class);
                    if (subscribe != null && subscribe.event() == event) {
                        invoke(receiver, method, data);
                    }
                }
            }
        }
    }

    private void invoke(SDKEventReceiver receiver, Method method, Object data) {
        Class<?>[] types = method.getParameterTypes();
        try {
            method.setAccessible(true);
            if (types.length == 0) {
                method.invoke(receiver);
            } else if (types.length == 1 && !types[0].isPrimitive()) {
                method.invoke(receiver, types[0].isInstance(data) ? data : null);
            } else {
                Log.e(TAG, "cannot call " + method + ": it takes other parameters");
            }
        } catch (InvocationTargetException e) {
            Log.e(TAG, "subscriber " + method + " threw", e.getCause());
        } catch (IllegalAccessException e) {
            Log.e(TAG, "cannot call " + method, e);
        }
    }
}

/*
 * Drives MainActivity as Unity would, through the static Purchase and Logout and the instance
 * Toast method. Results are checked in two places: the toasts Robolectric records, and the
 * UnitySendMessage lines printed to System.out, which the @Before method captures into a buffer.
 * Most tests first bring the activity up and run the main looper so that channel init and login
 * have finished. The @After method restores System.out and resets the shared singletons through
 * forget. The UC SDK's test flags decide whether a purchase gets paid and whether a logout is
 * continued.
 */
package com.syverel.lonner.lonner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Toast;

import com.syverel.manysdk.api.GameAPI;
import com.syverel.manysdk.channel.ChannelAPI;
import com.syverel.manysdk.listener.LoginListener;
import com.syverel.manysdk.listener.ShareListener;
import com.syverel.manysdk.model.ErrorInfo;
import com.syverel.manysdk.model.ShareInfo;
import com.syverel.manysdk.model.UserInfo;

import cn.uc.gamesdk.UCGameSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app's jobs 1 to 4 as the program runs them: MyApplication from the manifest, then MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * These two callback lines differ only in the result field: "1" for UNPAID and "0" for PAID.
     */
    static final String UNPAID = "UnitySendMessage Platform.Callback {\"protocol\":\"21\",\"result\":\"1\"}";
    static final String PAID = "UnitySendMessage Platform.Callback {\"protocol\":\"21\",\"result\":\"0\"}";

    private ActivityController<MainActivity> controller;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream realOut;

    @Before
    public void captureUnity() {
        realOut = System.out;
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void cleanUp() {
        System.setOut(realOut);
        forget(controller);
    }

    /**
     * Undoes what a test leaves in the process-wide singletons, which Robolectric keeps from test
     * to test: the UC SDK's test flags, the channel's UC receiver (MainActivity does not pass
     * onDestroy on to GameAPI, so the channel never unregisters it) and the registered channel,
     * so that the next application must register its own.
     */
    public static void forget(ActivityController<?> controller) {
        UCGameSdk.defaultSdk().setPlayerPays(false);
        UCGameSdk.defaultSdk().setPlayerContinues(false);
        // controller is null when a test never built an activity. Only destroy() is skipped then;
        // the SDK and channel resets still run.
        if (controller != null) {
            controller.destroy();
        }
        GameAPI.getInstance().onDestroy();
        // Clearing the static _Instance by reflection drops the channel this test's application
        // registered.
        ReflectionHelpers.setStaticField(ChannelAPI.class, "_Instance", null);
    }

    @Test
    public void startInitsUcThenLogsIn() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        start();
        assertEquals(Arrays.asList("初始化成功", "用户登录成功"), toasts());
    }

    @Test
    public void withoutAKnownClassIdTheAppStartsOnTheOfficialChannel() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // Removing CLASS_ID from the installed package's meta-data and then running onCreate again
        // makes MyApplication pick its channel without that key. The assertion reads the private
        // _currChannel by reflection.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("CLASS_ID");
        app.onCreate();
        assertEquals("ChannelSyverel",
                ReflectionHelpers.getField(ChannelAPI.getInstance(), "_currChannel").getClass().getSimpleName());
    }

    @Test
    public void loginFromTheGameSignsInOnce() {
        start();
        final List<String> sessions = new ArrayList<String>();
        GameAPI.getInstance().login(new LoginListener() {
            @Override public void onLoginSuccess(UserInfo userInfo) { sessions.add(userInfo.openToken); }
            @Override public void onLoginFailure(ErrorInfo errorInfo) { sessions.add("failed"); }
        });
        idle();
        // Exactly one callback must arrive. A failure adds "failed", which then fails the sid-
        // prefix check.
        assertEquals(1, sessions.size());
        assertTrue(sessions.get(0).startsWith("sid-"));
    }

    @Test
    public void purchaseFromUnityReportsUnpaid() {
        start();
        // setPlayerPays is still false, so the purchase ends unpaid and Unity gets result 1.
        MainActivity.Purchase("com.syverel.fly.zen6", "");
        idle();
        assertEquals(Arrays.asList(UNPAID), unity());
    }

    @Test
    public void paidPurchaseReportsSuccess() {
        start();
        UCGameSdk.defaultSdk().setPlayerPays(true);
        MainActivity.Purchase("com.syverel.fly.test", "");
        idle();
        assertEquals(Arrays.asList(PAID), unity());
        assertTrue(toasts().contains("支付成功"));
    }

    @Test
    public void purchaseBeforeUcLoginFailsAndAsksForLogin() {
        // Only create() runs, not start and resume. The expected toasts carry a second login
        // message, which comes after the purchase and before the unpaid report.
        controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity.Purchase("com.syverel.fly.zen6", "");
        idle();
        assertEquals(Arrays.asList(UNPAID), unity());
        assertEquals(Arrays.asList("初始化成功", "用户登录成功", "用户登录成功"), toasts());
    }

    @Test
    public void unpricedProductIsRefused() {
        start();
        UCGameSdk.defaultSdk().setPlayerPays(true);
        MainActivity.Purchase("com.syverel.fly.unpriced", "");
        idle();
        assertEquals(Arrays.asList(UNPAID), unity());
        // The refusal is caught inside the channel, which goes on serving priced products.
        MainActivity.Purchase("com.syverel.fly.test", "");
        idle();
        assertEquals(Arrays.asList(UNPAID, PAID), unity());
    }

    @Test
    public void confirmedLogoutEndsProcess() {
        start();
        // setPlayerContinues is false by default, so the logout is confirmed and System.exit is
        // reached with status 0.
        assertEquals(Integer.valueOf(0), logout());
    }

    @Test
    public void continuedLogoutChangesNothing() {
        start();
        UCGameSdk.defaultSdk().setPlayerContinues(true);
        // null means System.exit was never reached. The purchase afterwards shows the channel
        // still answers Unity.
        assertNull(logout());
        MainActivity.Purchase("com.syverel.fly.zen6", "");
        idle();
        assertEquals(Arrays.asList(UNPAID), unity());
    }

    @Test
    public void shareGoesThroughTheShareComponent() {
        start();
        final List<String> shared = new ArrayList<String>();
        GameAPI.getInstance().share("Wechat", new ShareInfo(), new ShareListener() {
            @Override public void onShareSuccess(String platform) { shared.add(platform); }
            @Override public void onShareFailure(ErrorInfo errorInfo) { shared.add("failed"); }
        });
        idle();
        assertEquals(Arrays.asList("Wechat"), shared);
    }

    @Test
    public void toastFromUnityIsShown() {
        start();
        // Toast is an instance method, so it needs the activity from the controller, unlike the
        // static Purchase and Logout.
        controller.get().Toast("hello", "false");
        idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Running the looper after setup lets the queued init and login finish before the test
        // body goes on.
        idle();
    }

    public static void idle() {
        // Runs only the tasks that are due now on the main looper; tasks posted with a delay are
        // left queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static List<String> toasts() {
        List<String> texts = new ArrayList<String>();
        for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            // The cast to Object makes String.valueOf take its Object overload. A null text then
            // becomes "null" instead of the generic result being inferred as a char array.
            texts.add(String.valueOf((Object) ReflectionHelpers.getField(Shadow.extract(t), "text")));
        }
        return texts;
    }

    private List<String> unity() {
        List<String> lines = new ArrayList<String>();
        // \R splits on any line break, \r\n included. Lines that do not start with
        // UnitySendMessage, such as log output, are dropped.
        for (String line : out.toString().split("\\R")) {
            if (line.startsWith("UnitySendMessage")) {
                lines.add(line);
            }
        }
        return lines;
    }

    /**
     * Logout from Unity, then the main looper run, with System.exit stopped (Robolectric lets it
     * through to the JVM): the status it was called with, or null if it was not called.
     */
    private static Integer logout() {
        final Integer[] status = {null};
        SecurityManager before = System.getSecurityManager();
        // The temporary SecurityManager allows every permission, so only exit is intercepted.
        // checkExit records the status and throws, which unwinds the System.exit call before the
        // JVM stops.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new ExitStopped();
            }
        });
        try {
            MainActivity.Logout();
            idle();
        } catch (ExitStopped e) {
            // System.exit was called on this thread itself; status holds it.
        } finally {
            // Restored in finally, so later code runs under the previous manager even when an
            // unexpected exception escapes.
            System.setSecurityManager(before);
        }
        return status[0];
    }

    /**
     * A subclass of its own lets the catch tell the intercepted exit apart from any other
     * SecurityException, which still propagates.
     */
    private static class ExitStopped extends SecurityException {
    }
}

/*
 * Drives logins through third-party platform buttons on the SDK login dialog, and binding from
 * BindActivity, both with Robolectric. Which buttons exist depends on the default locale, so each
 * test sets it and restoreLocale puts it back. Platform apps are faked as installed through the
 * shadow package manager before their buttons are used. logInFrom opens the dialog via
 * GameAPI.login, clicks one button and checks the user in DataManager and its stored record. Every
 * login reaches the logins list through one LoginListener.
 */
package com.syverel.manysdk.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import com.syverel.manysdk.SdkTestCase;
import com.syverel.manysdk.api.GameAPI;
import com.syverel.manysdk.common.DataManager;
import com.syverel.manysdk.listener.BindListener;
import com.syverel.manysdk.listener.LoginListener;
import com.syverel.manysdk.model.ErrorInfo;
import com.syverel.manysdk.model.UserInfo;
import com.syverel.manysdk.ui.BindActivity;
import com.syverel.manysdk.ui.DialogManager;
import com.syverel.manysdk.utils.ResUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** Job 11: third-party login from the login screens and bind from BindActivity, through the auth component. */
public class ThirdPartyTest extends SdkTestCase {
    /**
     * Default locale saved before each test; tests change the JVM-wide default, and a leaked value
     * would change which screens later tests see.
     */
    private Locale locale;
    private final List<UserInfo> logins = new ArrayList<>();
    /**
     * Successes are appended in order, so a caller finds its own login at the index equal to the
     * list size it saw before starting.
     */
    private final LoginListener game = new LoginListener() {
        @Override public void onLoginSuccess(UserInfo userInfo) { logins.add(userInfo); }
        @Override public void onLoginFailure(ErrorInfo errorInfo) { }
    };

    @Before
    public void saveLocale() {
        locale = Locale.getDefault();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
        // Clears the dialogs this test left open so the next test's getLatestDialog sees only its
        // own.
        DialogManager.removeAll();
    }

    @Test
    public void chineseScreensQqAndWechatButtonsLogInThroughTheAuthComponent() throws Exception {
        Locale.setDefault(Locale.CHINA);
        // The Chinese locale must offer both of these platforms; the two packages are then marked
        // installed before their buttons are clicked.
        assertTrue(ThirdAPI.getInstance().getPlatforms().containsAll(Arrays.asList("QQ", "Wechat")));
        install("com.tencent.mobileqq");
        install("com.tencent.mm");

        UserInfo qq = logInFrom("btn_main_qq");
        assertEquals(1, qq.channel);
        // The first login saved an account, so the dialog now opens on the landed screen, and this
        // button is taken from that screen rather than the main one. Channels 1 and 2 and distinct
        // openIDs show that each button went to its own platform.
        UserInfo wechat = logInFrom("btn_landed_weixin");
        assertEquals(2, wechat.channel);
        assertNotEquals(qq.openID, wechat.openID);
    }

    @Test
    public void englishScreensFacebookAndTwitterButtonsLogInThroughTheAuthComponent() throws Exception {
        Locale.setDefault(Locale.ENGLISH);

        UserInfo facebook = logInFrom("btn_main_fb");
        assertEquals(10, facebook.channel);
        // In the English locale the landed button with the qq id yields channel 11. The same view
        // id leads to a different platform here, as the channel shows.
        UserInfo twitter = logInFrom("btn_landed_qq");
        assertEquals(11, twitter.channel);
        assertNotEquals(facebook.openID, twitter.openID);
    }

    @Test
    public void bindButtonBindsTheSignedInAccountToTheThirdParty() throws Exception {
        Locale.setDefault(Locale.CHINA);
        install("com.tencent.mobileqq");
        // A guest login first, so the bind has a signed-in account whose openID must survive the
        // bind.
        GameAPI.getInstance().guest(game);
        await(() -> logins.size() == 1);
        UserInfo guest = logins.get(0);

        UserInfo[] bound = new UserInfo[1];
        GameAPI.getInstance().Bind(new BindListener() {
            @Override public void onBindSuccess(UserInfo userInfo) { bound[0] = userInfo; }
            @Override public void onBindFailure(ErrorInfo errorInfo) { }
        });
        // Bind only starts BindActivity. The test reads the intent Robolectric recorded and builds
        // the activity from it, then clicks the bind button itself.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BindActivity.class.getName(), started.getComponent().getClassName());
        BindActivity bind = Robolectric.buildActivity(BindActivity.class, started).setup().get();
        click(bind.findViewById(ResUtils.getId(bind, "btn_bind_qq")));

        await(() -> bound[0] != null);
        // Binding keeps the guest's openID but sets channel 1 and clears the guest flag. The bound
        // user must be the very object held in DataManager.userInfo.
        assertEquals(guest.openID, bound[0].openID);
        assertEquals(1, bound[0].channel);
        assertFalse(bound[0].isGuest());
        assertSame(bound[0], DataManager.userInfo);
    }

    /**
     * Records the current count so the new login can be found by index even when earlier logins
     * are already in the list.
     */
    private UserInfo logInFrom(String button) throws Exception {
        int before = logins.size();
        GameAPI.getInstance().login(game);
        // Idling the main looper lets the login dialog be created and shown before getLatestDialog
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog screen = ShadowDialog.getLatestDialog();
        click(screen.findViewById(ResUtils.getId(activity, button)));
        await(() -> logins.size() > before);
        UserInfo user = logins.get(before);
        assertNotNull(user.openToken);
        assertSame(user, DataManager.userInfo);
        // The record stored for this openID must carry the same channel, so the channel was saved
        // and not only returned to the listener.
        assertEquals(user.channel, DataManager.getInstance().queryWithOpenID(user.openID).channel);
        assertFalse(screen.isShowing());
        return user;
    }

    private static void click(View button) {
        // performClick fires even on a hidden view, so this check is what proves the button is
        // actually shown on the screen.
        assertEquals("shown", View.VISIBLE, button.getVisibility());
        button.performClick();
    }

    /**
     * Registers a minimal PackageInfo with the shadow package manager, so the package reads as
     * installed to code that asks the activity's PackageManager.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }
}

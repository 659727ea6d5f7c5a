/*
 * Exercises the SDK login screens end to end under Robolectric: the dialog opened by
 * GameAPI.login, and LoginActivity. Every test runs in the Chinese locale unless it sets another,
 * and starts with DialogManager's list emptied. Accounts are set up directly through RequestAPI
 * against the base case's server. Every callback, from login, register, request or logout, is
 * appended to one results list, and awaitResult takes them off in arrival order. Views are found
 * by resource name through ResUtils. Each click idles the main looper so the dialog's screen
 * changes have happened before the next assertion.
 */
package com.syverel.manysdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syverel.manysdk.R;
import com.syverel.manysdk.SdkTestCase;
import com.syverel.manysdk.api.GameAPI;
import com.syverel.manysdk.common.DataManager;
import com.syverel.manysdk.listener.LoginListener;
import com.syverel.manysdk.listener.LogoutListener;
import com.syverel.manysdk.listener.RegisterListener;
import com.syverel.manysdk.listener.RequestListener;
import com.syverel.manysdk.model.ErrorInfo;
import com.syverel.manysdk.model.UserInfo;
import com.syverel.manysdk.request.RequestAPI;
import com.syverel.manysdk.utils.ResUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LoginViewTest extends SdkTestCase {
    /**
     * Two phone numbers, so the saved-account list has two entries to order, select and delete.
     */
    private static final String PHONE = "13800000001", OTHER = "13800000002", PASSWORD = "secret1";
    /**
     * JUnit makes a new instance per test, so this captures the default before chineseLocale
     * replaces it for this test.
     */
    private final Locale locale = Locale.getDefault();
    private final List<Object> results = new ArrayList<>();
    private final LoginListener game = new LoginListener() {
        @Override public void onLoginSuccess(UserInfo userInfo) { results.add(userInfo); }
        @Override public void onLoginFailure(ErrorInfo errorInfo) { results.add(errorInfo); }
    };

    @Before
    public void chineseLocale() {
        Locale.setDefault(Locale.CHINA);
        // DialogManager keeps this list in a static field, so a dialog left from an earlier test
        // is dropped here before the next test opens its own.
        DialogManager.list.clear();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /**
     * Takes results in arrival order, so each call consumes exactly one callback; a leftover entry
     * would be taken by the next wait.
     */
    private Object awaitResult() throws Exception {
        await(() -> !results.isEmpty());
        return results.remove(0);
    }

    private UserInfo awaitLogin() throws Exception {
        Object result = awaitResult();
        // The failure message carries the ErrorInfo when a login failed, instead of a bare cast
        // exception.
        assertTrue("login failed: " + result, result instanceof UserInfo);
        return (UserInfo) result;
    }

    private RequestListener requestDone() {
        return new RequestListener() {
            @Override public void onSuccess(Map<String, Object> mapResult) { results.add(mapResult); }
            @Override public void onFailure(ErrorInfo errorInfo) { results.add(errorInfo); }
        };
    }

    /**
     * The code the server issued for the sendVerify just awaited is read back from the server and
     * used to register. A successful registration arrives as a UserInfo, so it is awaited like a
     * login.
     */
    private void register(String phone) throws Exception {
        RequestAPI.getInstance().sendVerify(phone, requestDone());
        awaitResult();
        RequestAPI.getInstance().registerUser(phone, PASSWORD, server.codeFor(phone), new RegisterListener() {
            @Override public void onRegisterSuccess(UserInfo userInfo) { results.add(userInfo); }
            @Override public void onRegisterFailure(ErrorInfo errorInfo) { results.add(errorInfo); }
        });
        awaitLogin();
    }

    /** A registered account stored by a password login whose token lives the given seconds. */
    private UserInfo savedAccount(String phone, int tokenSeconds) throws Exception {
        // Registering also logs in, but it is the password login below that stores the account
        // with the chosen token lifetime.
        register(phone);
        // Sets the lifetime only around this login, then puts back 3600 so later logins in the
        // same test get normal tokens. A value of -1 gives a token that has already expired.
        server.tokenLifetime(tokenSeconds);
        RequestAPI.getInstance().loginUser(phone, PASSWORD, game);
        UserInfo user = awaitLogin();
        server.tokenLifetime(3600);
        return user;
    }

    private Dialog openLogin() {
        GameAPI.getInstance().login(game);
        // Idling lets the dialog be shown before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(Dialog dialog, String name) {
        // Returns null when the current screen has no view with that name, which tests use to tell
        // which screen is showing.
        return (T) dialog.findViewById(ResUtils.getId(activity, name));
    }

    private void click(Dialog dialog, String name) {
        // performClick returns false when no click listener ran, so the assertion fails on a
        // control that is not wired.
        assertTrue(name, view(dialog, name).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void typeAccount(Dialog dialog, String name, String password) {
        ((EditText) view(dialog, "edt_login_username")).setText(name);
        ((EditText) view(dialog, "edt_login_password")).setText(password);
        click(dialog, "btn_login_login");
    }

    private String landedName(Dialog dialog) {
        return ((TextView) view(dialog, "tv_login_landed_username")).getText().toString();
    }

    private View row(Dialog dialog, int position) {
        ListView list = view(dialog, "lv_login_landed_userlist");
        // Builds a row straight from the adapter, so it fails with a null adapter, meaning the
        // list is closed.
        return list.getAdapter().getView(position, null, list);
    }

    private String rowName(Dialog dialog, int position) {
        return ((TextView) row(dialog, position).findViewById(ResUtils.getId(activity, "tv_login_list_item"))).getText().toString();
    }

    private void back(Dialog dialog) {
        // Sends both halves of a back press to the dialog, as a device would, then idles so the
        // dialog's response has run.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void accountLoginFromMainScreenReachesGameAndIsOfferedNextTime() throws Exception {
        Dialog dialog = openLogin();
        // With no saved account the dialog opens on the main screen, so the landed screen's name
        // view is absent.
        assertNull(view(dialog, "tv_login_landed_username"));
        register(PHONE);
        click(dialog, "btn_main_login");
        typeAccount(dialog, PHONE, PASSWORD);

        UserInfo user = awaitLogin();
        assertEquals(PHONE, user.userName);
        assertNotNull(user.openToken);
        await(() -> !dialog.isShowing());

        // After a successful login the account is saved, so the next dialog opens on the landed
        // screen with that name instead of the main screen.
        Dialog again = openLogin();
        assertNull(view(again, "btn_main_login"));
        assertEquals(PHONE, landedName(again));
    }

    @Test
    public void accountFormChecksNameBeforePassword() throws Exception {
        Dialog dialog = openLogin();
        click(dialog, "btn_main_login");

        // An empty name is reported first even though the password is also empty. Neither case
        // sends a request, so no result arrives and the dialog stays open.
        typeAccount(dialog, "", "");
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        typeAccount(dialog, PHONE, "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(results.isEmpty());
    }

    @Test
    public void quickStartShowsQuickLoginInfoAndLogsInAsGuest() throws Exception {
        // The text set here must appear unchanged on the quick-start screen. The guest login then
        // carries this device's ID.
        GameAPI.getInstance().setQuickLoginInfo("试玩账号可随时绑定");
        Dialog dialog = openLogin();
        click(dialog, "btn_main_quick");
        assertEquals("试玩账号可随时绑定", ((TextView) view(dialog, "tv_quickgame_shuoming")).getText().toString());

        click(dialog, "btn_quick_login");
        UserInfo guest = awaitLogin();
        assertEquals(GameAPI.getInstance().getDeviceID(), guest.deviceID);
        await(() -> !dialog.isShowing());
    }

    @Test
    public void dropdownOpensTheAccountListAndClosesIt() throws Exception {
        savedAccount(PHONE, 3600);
        savedAccount(OTHER, 1800);
        Dialog dialog = openLogin();
        View dropdown = view(dialog, "cb_login_landed_dropdown");
        ListView list = view(dialog, "lv_login_landed_userlist");
        // The list starts closed, with no adapter set.
        assertNull(list.getAdapter());

        click(dialog, "cb_login_landed_dropdown");
        // Opening sets tag 2, swaps the background drawable and fills the list with both saved
        // accounts; with these token lifetimes PHONE is listed first.
        assertEquals(2, dropdown.getTag());
        assertEquals(R.drawable.k_ic021, shadowOf(dropdown.getBackground()).getCreatedFromResId());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(PHONE, rowName(dialog, 0));
        assertEquals(OTHER, rowName(dialog, 1));

        click(dialog, "cb_login_landed_dropdown");
        // Closing sets tag 1, restores the other drawable and removes the adapter. The third click
        // shows the toggle can be reopened.
        assertEquals(1, dropdown.getTag());
        assertEquals(R.drawable.k_ic02, shadowOf(dropdown.getBackground()).getCreatedFromResId());
        assertNull(list.getAdapter());

        click(dialog, "cb_login_landed_dropdown");
        assertEquals(2, dropdown.getTag());
    }

    @Test
    public void selectedAccountQuickLogsInWithItsTokenAndComesFirstNextTime() throws Exception {
        savedAccount(PHONE, 3600);
        UserInfo other = savedAccount(OTHER, 1800);
        Dialog dialog = openLogin();
        // With these token lifetimes PHONE is the account preselected on the landed screen.
        assertEquals(PHONE, landedName(dialog));

        click(dialog, "cb_login_landed_dropdown");
        // Choosing row 1 makes OTHER the landed account and closes the list.
        assertTrue(row(dialog, 1).findViewById(ResUtils.getId(activity, "tv_login_list_item")).performClick());
        assertEquals(OTHER, landedName(dialog));
        assertNull(((ListView) view(dialog, "lv_login_landed_userlist")).getAdapter());

        click(dialog, "btn_landed_login");
        UserInfo user = awaitLogin();
        // The landed login reuses the saved token rather than asking for a new one, so both openID
        // and token match those from savedAccount.
        assertEquals(other.openID, user.openID);
        assertEquals(other.openToken, user.openToken);
        await(() -> !dialog.isShowing());

        Dialog again = openLogin();
        // After this login OTHER is shown first and heads the list, ahead of PHONE.
        assertEquals(OTHER, landedName(again));
        click(again, "cb_login_landed_dropdown");
        assertEquals(OTHER, rowName(again, 0));
        assertEquals(PHONE, rowName(again, 1));
    }

    @Test
    public void deletingAccountsSelectsTheNextThenReturnsToMain() throws Exception {
        savedAccount(PHONE, 3600);
        savedAccount(OTHER, 1800);
        Dialog dialog = openLogin();
        click(dialog, "cb_login_landed_dropdown");

        // Deleting the shown account removes it from storage and selects the next one, and the
        // still-open list shrinks to one row.
        row(dialog, 0).findViewById(ResUtils.getId(activity, "ib_login_list_func")).performClick();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, DataManager.getInstance().queryCount());
        assertEquals(OTHER, landedName(dialog));
        assertEquals(1, ((ListView) view(dialog, "lv_login_landed_userlist")).getAdapter().getCount());

        row(dialog, 0).findViewById(ResUtils.getId(activity, "ib_login_list_func")).performClick();
        // Removing the last saved account sends the dialog back to the main screen.
        assertEquals(0, DataManager.getInstance().queryCount());
        assertNotNull(view(dialog, "btn_main_login"));
        assertNull(view(dialog, "tv_login_landed_username"));
    }

    @Test
    public void expiredAccountLogsInAgain() throws Exception {
        // A lifetime of -1 stores an account whose token has already expired.
        UserInfo expired = savedAccount(PHONE, -1);
        Dialog dialog = openLogin();
        click(dialog, "btn_landed_login");
        UserInfo user = awaitLogin();
        assertEquals(expired.openID, user.openID);
        // The same account is signed in again, but with a new token in place of the expired one.
        assertNotEquals(expired.openToken, user.openToken);
        await(() -> !dialog.isShowing());

        // Logging out ends the session that owns the renewed token, so the next landed login must
        // again be issued a different token.
        RequestAPI.getInstance().logout(new LogoutListener() {
            @Override public void onLogoutSuccess() { results.add("out"); }
            @Override public void onLogoutFailure(ErrorInfo errorInfo) { results.add(errorInfo); }
        });
        assertEquals("out", awaitResult());
        Dialog revoked = openLogin();
        click(revoked, "btn_landed_login");
        UserInfo renewed = awaitLogin();
        assertEquals(expired.openID, renewed.openID);
        assertNotEquals(user.openToken, renewed.openToken);
    }

    @Test
    public void backTwiceOnMainScreenExitsTheGame() throws Exception {
        Dialog dialog = openLogin();
        // The first back press only shows the exit prompt and keeps the dialog open; the second
        // closes it and finishes the host activity.
        back(dialog);
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());

        back(dialog);
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void englishLocaleOpensEnglishScreensAndLogsIn() throws Exception {
        Locale.setDefault(Locale.US);
        Dialog dialog = openLogin();
        // Under the US locale the main screen shows the btn_main_fb button. The empty-password
        // toast text asserted here is the same one the Chinese test expects.
        assertEquals(View.VISIBLE, view(dialog, "btn_main_fb").getVisibility());
        register(PHONE);
        click(dialog, "btn_main_login");
        typeAccount(dialog, PHONE, "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

        typeAccount(dialog, PHONE, PASSWORD);
        assertEquals(PHONE, awaitLogin().userName);
        await(() -> !dialog.isShowing());
    }

    @Test
    public void loginActivityBackFromTheAccountFormReturnsThenAsksToExit() throws Exception {
        register(PHONE);
        // With an account registered, LoginActivity opens on the landed screen, and
        // btn_landed_phone switches it to the account form.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(ResUtils.getId(login, "btn_landed_phone")).performClick();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        login.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // A back press from the form returns to the landed screen without any toast.
        assertNotNull(login.findViewById(ResUtils.getId(login, "tv_login_landed_username")));
        assertNull(ShadowToast.getTextOfLatestToast());

        login.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // A back press on the landed screen shows the exit prompt.
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginActivityLogsInWithAnAccount() throws Exception {
        register(PHONE);
        // GameAPI.login registers the game listener, and the dialog it shows is then discarded, so
        // the login below goes only through LoginActivity's own views.
        GameAPI.getInstance().login(game);
        shadowOf(Looper.getMainLooper()).idle();
        DialogManager.removeAll();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(PHONE, ((TextView) login.findViewById(ResUtils.getId(login, "tv_login_landed_username"))).getText().toString());

        login.findViewById(ResUtils.getId(login, "btn_landed_phone")).performClick();
        ((EditText) login.findViewById(ResUtils.getId(login, "edt_login_username"))).setText(PHONE);
        ((EditText) login.findViewById(ResUtils.getId(login, "edt_login_password"))).setText(PASSWORD);
        login.findViewById(ResUtils.getId(login, "btn_login_login")).performClick();

        assertEquals(PHONE, awaitLogin().userName);
        // A successful login finishes the activity.
        assertTrue(login.isFinishing());
    }
}

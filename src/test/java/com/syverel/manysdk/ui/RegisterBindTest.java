/*
 * Robolectric tests of the register, change-password and guest-bind screens, each form filled in
 * by setting its views' text and clicking its buttons. Verification codes are read back through
 * server.codeFor, so the phone and email flows run end to end. Where a test needs an existing
 * account, registerOnServer creates it beforehand through RequestAPI. All listeners write into the
 * one-slot result array; awaitResult waits for it, takes the value and empties it, so each call
 * sees only the next callback. The "checks in order" tests fill every field wrongly, then fix one
 * field at a time, so each tip reveals which check runs next.
 */
package com.syverel.manysdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syverel.manysdk.SdkTestCase;
import com.syverel.manysdk.api.GameAPI;
import com.syverel.manysdk.common.DataManager;
import com.syverel.manysdk.listener.BindListener;
import com.syverel.manysdk.listener.LoginListener;
import com.syverel.manysdk.listener.RegisterListener;
import com.syverel.manysdk.listener.RequestListener;
import com.syverel.manysdk.model.ErrorInfo;
import com.syverel.manysdk.model.UserInfo;
import com.syverel.manysdk.request.RequestAPI;
import com.syverel.manysdk.utils.ResUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class RegisterBindTest extends SdkTestCase {
    private static final String PHONE = "13800138000";
    private static final String EMAIL = "player@game.example";

    /**
     * Shared by every listener here, including registerOnServer's; awaitResult empties it after
     * each read.
     */
    private final Object[] result = new Object[1];
    /**
     * Set by openBindScreen; tests look its views up again after clicks that switch its form.
     */
    private Activity bindScreen;
    private final LoginListener loginListener = new LoginListener() {
        @Override public void onLoginSuccess(UserInfo u) { result[0] = u; }
        @Override public void onLoginFailure(ErrorInfo e) { result[0] = e; }
    };
    private final BindListener bindListener = new BindListener() {
        @Override public void onBindSuccess(UserInfo u) { result[0] = u; }
        @Override public void onBindFailure(ErrorInfo e) { result[0] = e; }
    };

    /**
     * DialogManager.list is static, so dialogs left over from earlier tests are dropped;
     * registersByEmailInRegisterView expects the list empty after a successful registration.
     */
    @Before
    public void forgetDialogs() {
        DialogManager.list.clear();
    }

    /**
     * login is called first with loginListener, and the email registration's user then arrives
     * through that listener. No code is requested or typed for the email form.
     */
    @Test
    public void registersByEmailInRegisterView() throws Exception {
        GameAPI.getInstance().login(loginListener);
        RegisterView.Instance(activity).ShowView();
        View form = latestDialogView();
        type(form, "edt_reg_email_username", EMAIL);
        type(form, "edt_reg_email_password", "secret_1");
        checkAgreementPage(form, "tv_reg_email_useragreement");
        tick(form, "cb_reg_email_agreement");
        click(form, "btn_reg_email_register");
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(text("register_success_tips"), ShadowToast.getTextOfLatestToast());
        assertEquals(EMAIL, asUser(awaitResult()).userName);
        assertTrue(DialogManager.list.isEmpty());
    }

    /**
     * Sending the code disables its button. After registering, the screen closes, the player is
     * logged in as PHONE, and the account can be found by queryWithUserName.
     */
    @Test
    public void registersByPhoneInRegisterActivity() throws Exception {
        Activity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        View form = screen.getWindow().getDecorView();
        type(form, "edt_reg_phone_username", PHONE);
        click(form, "btn_reg_phone_verification");
        await(() -> server.codeFor(PHONE) != null);
        assertFalse(find(form, "btn_reg_phone_verification").isEnabled());
        type(form, "edt_reg_phone_verifcode", server.codeFor(PHONE));
        type(form, "edt_reg_phone_password", "secret_1");
        checkAgreementPage(form, "tv_reg_phone_useragreement");
        tick(form, "cb_reg_phone_agreement");
        click(form, "btn_reg_phone_register");
        await(screen::isFinishing);
        assertEquals(PHONE, DataManager.userInfo.userName);
        assertNotNull(DataManager.getInstance().queryWithUserName(PHONE));
        assertEquals(text("register_success_tips"), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Each invalid value fails in its own way: "1380013800" has ten digits to PHONE's eleven,
     * "12345" has five characters, and "123" has three digits. The tip names the first failing
     * check, so the order is phone, password, code, agreement; the code button also checks the
     * phone first and stays enabled. With all formats right, the code "1234" was never issued, so
     * the server refuses it and the screen stays open.
     */
    @Test
    public void registerFormsCheckInOrderThenTheServerRefusesAWrongCode() throws Exception {
        Activity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        View phone = screen.getWindow().getDecorView();
        type(phone, "edt_reg_phone_username", "1380013800");
        type(phone, "edt_reg_phone_password", "12345");
        type(phone, "edt_reg_phone_verifcode", "123");
        expectToast(phone, "btn_reg_phone_verification", "phone_format_wrong_tips");
        assertTrue(find(phone, "btn_reg_phone_verification").isEnabled());
        expectToast(phone, "btn_reg_phone_register", "phone_format_wrong_tips");
        type(phone, "edt_reg_phone_username", PHONE);
        expectToast(phone, "btn_reg_phone_register", "password_format_wrong_tips");
        type(phone, "edt_reg_phone_password", "secret_1");
        expectToast(phone, "btn_reg_phone_register", "verifcode_format_wrong_tips");
        type(phone, "edt_reg_phone_verifcode", "1234");
        expectToast(phone, "btn_reg_phone_register", "agreement_check_tips");
        // No format error may reach the server: no code was ever requested for PHONE.
        assertNull(server.codeFor(PHONE));
        tick(phone, "cb_reg_phone_agreement");
        click(phone, "btn_reg_phone_register");
        await(() -> text("register_failure_tips").equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        // Switches the activity to its email form; the new fields are found under the same decor
        // view.
        click(phone, "tv_reg_email");
        View email = screen.getWindow().getDecorView();
        // This address has no dot after the @, and this password contains a space; the email
        // checks come in the order address, password, agreement.
        type(email, "edt_reg_email_username", "player@game");
        type(email, "edt_reg_email_password", "secret 1");
        expectToast(email, "btn_reg_email_register", "email_format_wrong_tips");
        type(email, "edt_reg_email_username", EMAIL);
        expectToast(email, "btn_reg_email_register", "password_format_wrong_tips");
        type(email, "edt_reg_email_password", "secret_1");
        expectToast(email, "btn_reg_email_register", "agreement_check_tips");
        // No registration got through, so no player is logged in.
        assertNull(DataManager.userInfo);
    }

    /**
     * The account is made first, and then the reset form takes PHONE, a fresh code and a new
     * password. Logging in again through RequestAPI with the new password proves the server kept
     * it.
     */
    @Test
    public void changesPasswordWithTheSmsCode() throws Exception {
        registerOnServer(PHONE, "secret_1");
        ChangeView.Instance(activity).ShowView();
        View form = latestDialogView();
        type(form, "edt_reset_phone", PHONE);
        click(form, "btn_reset_validationnum");
        await(() -> server.codeFor(PHONE) != null);
        type(form, "edt_reset_password", "newpass_2");
        type(form, "edt_reset_verification", server.codeFor(PHONE));
        click(form, "btn_reset_password");
        await(() -> text("change_password_success_tips").equals(ShadowToast.getTextOfLatestToast()));
        RequestAPI.getInstance().loginUser(PHONE, "newpass_2", loginListener);
        assertEquals(PHONE, asUser(awaitResult()).userName);
    }

    /**
     * ChangeViewEn uses the same field ids but expects an email, so PHONE in the account field is
     * refused as an email. "1234567" has seven digits and is refused, while "123456" passes the
     * format but matches no code sent, so the server's own message is shown as is. The old
     * password still logging in shows nothing was changed.
     */
    @Test
    public void changePasswordByEmailChecksInOrderThenShowsTheServerRefusal() throws Exception {
        registerOnServer(EMAIL, "secret_1");
        ChangeViewEn.Instance(activity).ShowView();
        View form = latestDialogView();
        type(form, "edt_reset_phone", PHONE);
        type(form, "edt_reset_password", "12345");
        type(form, "edt_reset_verification", "1234567");
        expectToast(form, "btn_reset_validationnum", "email_format_wrong_tips");
        expectToast(form, "btn_reset_password", "email_format_wrong_tips");
        type(form, "edt_reset_phone", EMAIL);
        expectToast(form, "btn_reset_password", "password_format_wrong_tips");
        type(form, "edt_reset_password", "newpass_2");
        expectToast(form, "btn_reset_password", "verifcode_format_wrong_tips");
        type(form, "edt_reset_verification", "123456");
        click(form, "btn_reset_password");
        await(() -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        RequestAPI.getInstance().loginUser(EMAIL, "secret_1", loginListener);
        assertEquals(EMAIL, asUser(awaitResult()).userName);
    }

    /**
     * The main bind screen's button leads to the phone form. With a real code, the guest becomes
     * the PHONE user, is no longer a guest, and the bind screen closes.
     */
    @Test
    public void bindsAGuestByPhone() throws Exception {
        View form = openBindScreen();
        click(form, "btn_bind_main_reg_bind");
        // The form is looked up again after the click that switched the bind screen to its phone
        // form.
        form = bindScreen.getWindow().getDecorView();
        type(form, "edt_bind_phone_username", PHONE);
        click(form, "btn_bind_phone_verification");
        await(() -> server.codeFor(PHONE) != null);
        type(form, "edt_bind_phone_verifcode", server.codeFor(PHONE));
        type(form, "edt_bind_phone_password", "secret_1");
        tick(form, "cb_bind_phone_agreement");
        click(form, "btn_bind_phone_bindister");
        UserInfo bound = asUser(awaitResult());
        assertEquals(PHONE, bound.userName);
        assertFalse(bound.isGuest());
        assertFalse(GameAPI.getInstance().isGuestLogin());
        assertTrue(bindScreen.isFinishing());
    }

    /**
     * The email form needs no code; the bind result comes to bindListener, and the SDK stops
     * counting the player as a guest.
     */
    @Test
    public void bindsAGuestByEmail() throws Exception {
        View form = openBindScreen();
        click(form, "btn_bind_main_reg_bind");
        click(bindScreen.getWindow().getDecorView(), "tv_bind_email");
        form = bindScreen.getWindow().getDecorView();
        type(form, "edt_bind_email_username", EMAIL);
        type(form, "edt_bind_email_password", "secret_1");
        tick(form, "cb_bind_email_agreement");
        click(form, "btn_bind_email_register");
        assertEquals(EMAIL, asUser(awaitResult()).userName);
        assertFalse(GameAPI.getInstance().isGuestLogin());
    }

    /**
     * The values used are twelve digits, a hyphen in the password, a letter in the code, and then
     * an address without @, and the tips come in the same order as on the register forms. Nothing
     * may reach the server or the listener, and the player stays a guest.
     */
    @Test
    public void bindFormsCheckInOrder() throws Exception {
        click(openBindScreen(), "btn_bind_main_reg_bind");
        View phone = bindScreen.getWindow().getDecorView();
        type(phone, "edt_bind_phone_username", "138001380001");
        type(phone, "edt_bind_phone_password", "secret-1");
        type(phone, "edt_bind_phone_verifcode", "12a4");
        expectToast(phone, "btn_bind_phone_verification", "phone_format_wrong_tips");
        expectToast(phone, "btn_bind_phone_bindister", "phone_format_wrong_tips");
        type(phone, "edt_bind_phone_username", PHONE);
        expectToast(phone, "btn_bind_phone_bindister", "password_format_wrong_tips");
        type(phone, "edt_bind_phone_password", "secret_1");
        expectToast(phone, "btn_bind_phone_bindister", "verifcode_format_wrong_tips");
        type(phone, "edt_bind_phone_verifcode", "1234");
        expectToast(phone, "btn_bind_phone_bindister", "agreement_check_tips");

        click(phone, "tv_bind_email");
        View email = bindScreen.getWindow().getDecorView();
        type(email, "edt_bind_email_username", "player.game.example");
        expectToast(email, "btn_bind_email_register", "email_format_wrong_tips");
        type(email, "edt_bind_email_username", EMAIL);
        expectToast(email, "btn_bind_email_register", "password_format_wrong_tips");
        type(email, "edt_bind_email_password", "secret_1");
        expectToast(email, "btn_bind_email_register", "agreement_check_tips");
        assertNull(server.codeFor(PHONE));
        assertNull(result[0]);
        assertTrue(GameAPI.getInstance().isGuestLogin());
    }

    /**
     * PHONE is registered beforehand so the bind must clash. A wrong code is refused first with
     * 1003 and the server's message. The right code then gets 1050 and the SDK's bind_error_tips,
     * while the screen stays open and the player stays a guest. Because the second attempt reuses
     * the same code, the test expects the refused attempt not to use it up.
     */
    @Test
    public void bindRefusalsReachTheGame() throws Exception {
        registerOnServer(PHONE, "secret_1");
        View form = openBindScreen();
        click(form, "btn_bind_main_reg_bind");
        form = bindScreen.getWindow().getDecorView();
        type(form, "edt_bind_phone_username", PHONE);
        click(form, "btn_bind_phone_verification");
        await(() -> server.codeFor(PHONE) != null);
        type(form, "edt_bind_phone_password", "secret_1");
        tick(form, "cb_bind_phone_agreement");

        type(form, "edt_bind_phone_verifcode", wrong(server.codeFor(PHONE)));
        click(form, "btn_bind_phone_bindister");
        assertEquals("1003", ((ErrorInfo) awaitResult()).getError());
        assertEquals("wrong verification code", ShadowToast.getTextOfLatestToast());

        type(form, "edt_bind_phone_verifcode", server.codeFor(PHONE));
        click(form, "btn_bind_phone_bindister");
        assertEquals("1050", ((ErrorInfo) awaitResult()).getError());
        assertEquals(text("bind_error_tips"), ShadowToast.getTextOfLatestToast());
        assertFalse(bindScreen.isFinishing());
        assertTrue(GameAPI.getInstance().isGuestLogin());
    }

    /**
     * Logs in as a guest and consumes that login result, so the next awaitResult sees the bind.
     * Bind starts BindActivity from the base case's activity, which the test builds from the
     * recorded intent and keeps in bindScreen.
     */
    private View openBindScreen() throws Exception {
        GameAPI.getInstance().guest(loginListener);
        awaitResult();
        GameAPI.getInstance().Bind(bindListener);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BindActivity.class.getName(), intent.getComponent().getClassName());
        bindScreen = Robolectric.buildActivity(BindActivity.class, intent).setup().get();
        return bindScreen.getWindow().getDecorView();
    }

    private void checkAgreementPage(View form, String link) throws Exception {
        click(form, link);
        Dialog page = ShadowDialog.getLatestDialog();
        WebView web = find(page.getWindow().getDecorView(), "web_agreement");
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(text("agreement_url"), url);
        assertTrue(url.startsWith("file:///android_asset/"));
        activity.getAssets().open(url.substring("file:///android_asset/".length())).close();
        page.dismiss();
    }

    /**
     * Creates an account over RequestAPI alone, without any screen: it sends a code, waits for the
     * server to have it, registers with it and requires a UserInfo. It then calls
     * DataManager.clean() before the test's own steps.
     */
    private void registerOnServer(String name, String password) throws Exception {
        RequestAPI.getInstance().sendVerify(name, new RequestListener() {
            @Override public void onSuccess(Map<String, Object> m) { }
            @Override public void onFailure(ErrorInfo e) { }
        });
        await(() -> server.codeFor(name) != null);
        RequestAPI.getInstance().registerUser(name, password, server.codeFor(name), new RegisterListener() {
            @Override public void onRegisterSuccess(UserInfo u) { result[0] = u; }
            @Override public void onRegisterFailure(ErrorInfo e) { result[0] = e; }
        });
        asUser(awaitResult());
        DataManager.getInstance().clean();
    }

    /**
     * Waits for a callback, then empties the slot so the next wait needs a new one.
     */
    private Object awaitResult() throws Exception {
        await(() -> result[0] != null);
        Object r = result[0];
        result[0] = null;
        return r;
    }

    /**
     * The failure message is the result's text, so an ErrorInfo that arrived instead shows up in
     * the report.
     */
    private static UserInfo asUser(Object result) {
        assertTrue(String.valueOf(result), result instanceof UserInfo);
        return (UserInfo) result;
    }

    /**
     * Idles first so any work ShowView posted has run before the latest dialog is read.
     */
    private static View latestDialogView() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /**
     * Gives any six-digit code except the given one: "000000", unless the code is "000000", in
     * which case "111111".
     */
    private static String wrong(String code) {
        return code.equals("000000") ? "111111" : "000000";
    }

    /**
     * Looks up a string resource by name through ResUtils, so expectations follow the app's
     * resources.
     */
    private String text(String name) {
        return activity.getString(ResUtils.getString(activity, name));
    }

    /**
     * Resetting first means an earlier toast with the same text cannot pass. If the click shows no
     * toast, the latest text is null and the assertion fails.
     */
    private void expectToast(View form, String button, String tip) {
        ShadowToast.reset();
        click(form, button);
        assertEquals(text(tip), ShadowToast.getTextOfLatestToast());
    }

    private static <T extends View> T find(View root, String id) {
        T view = root.findViewById(ResUtils.getId(root.getContext(), id));
        assertNotNull(id, view);
        return view;
    }

    /**
     * Sets the text directly; no key events are sent.
     */
    private static void type(View root, String id, String value) {
        RegisterBindTest.<TextView>find(root, id).setText(value);
    }

    private static void tick(View root, String id) {
        RegisterBindTest.<CheckBox>find(root, id).setChecked(true);
    }

    /**
     * Idling after the click runs the handlers it posted, so toasts and results are in place for
     * the next line.
     */
    private static void click(View root, String id) {
        find(root, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

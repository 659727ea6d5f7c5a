/*
 * Tests how ComponentManager loads components, fills its auth, share, pay and ads slots and
 * forwards lifecycle calls. It also tests how GameAPI and ThirdAPI route login, bind, pay, share
 * and ads through those slots. ComponentManager is a singleton that outlives each test, so the
 * @Before method copies the four slot fields and the registered list by reflection and the @After
 * method puts them back. Pay tests work the pay dialog by finding views by resource name and
 * clicking them, while Answer records the callback each pay gets.
 */
package com.syverel.manysdk.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import com.syverel.manysdk.SdkTestCase;
import com.syverel.manysdk.api.GameAPI;
import com.syverel.manysdk.api.GameActivity;
import com.syverel.manysdk.listener.AdsListener;
import com.syverel.manysdk.listener.AuthListener;
import com.syverel.manysdk.listener.BindListener;
import com.syverel.manysdk.listener.LoginListener;
import com.syverel.manysdk.listener.PayListener;
import com.syverel.manysdk.listener.ShareListener;
import com.syverel.manysdk.model.ErrorInfo;
import com.syverel.manysdk.model.PayInfo;
import com.syverel.manysdk.model.PayResult;
import com.syverel.manysdk.model.ShareInfo;
import com.syverel.manysdk.model.UserInfo;
import com.syverel.manysdk.third.ThirdAPI;
import com.syverel.manysdk.ui.DialogManager;
import com.syverel.manysdk.utils.ResUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import components.PayComponent;

/** Jobs 12, 14, 15 (component platforms), 20 and 23, and the component rules they rest on. */
public class ComponentTest extends SdkTestCase {
    /**
     * Package names that install() adds to the shadow package manager, so that the pay view finds
     * a wallet app present.
     */
    private static final String ALIPAY = "com.eg.android.AlipayGphone";
    private static final String WECHAT = "com.tencent.mm";
    /**
     * Names of the private slot fields, read and written by reflection when saving and restoring.
     */
    private static final String[] SLOTS = {"_authComponent", "_shareComponent", "_payComponent", "_adsComponent"};

    private final ComponentManager manager = ComponentManager.getInstance();
    private final Map<String, Object> savedSlots = new HashMap<>();
    /**
     * A copy, because registered() returns the manager's live list, which registerComponent
     * changes.
     */
    private List<IComponent> savedList;

    @Before
    public void saveComponents() {
        for (String slot : SLOTS) {
            savedSlots.put(slot, ReflectionHelpers.getField(manager, slot));
        }
        savedList = new ArrayList<>(registered());
    }

    @After
    public void restoreComponents() {
        // setPlayerPays is static on PayComponent, so without this reset a test that paid would
        // leave later tests paying too.
        PayComponent.setPlayerPays(false);
        for (String slot : SLOTS) {
            ReflectionHelpers.setField(manager, slot, savedSlots.get(slot));
        }
        // The same list object is emptied and refilled instead of replaced, because the manager
        // keeps its reference to it.
        registered().clear();
        registered().addAll(savedList);
        // Closes the dialogs the pay tests opened, so none is left showing for the next test.
        DialogManager.removeAll();
    }

    @Test
    public void componentsNamedInMetaDataLoadAndGameActivityForwardsTheirLifecycle() {
        // These four class names come from the meta-data the manager reads when SdkTestCase
        // creates GameAPI.
        assertEquals("components.AuthComponent", manager.getAuthComponent().getClass().getName());
        assertEquals("components.PayComponent", manager.getPayComponent().getClass().getName());
        assertEquals("components.ShareComponent", manager.getShareComponent().getClass().getName());
        assertEquals("components.AdsComponent", manager.getAdsComponent().getClass().getName());

        Fake fake = new Fake();
        manager.registerComponent(fake);
        // onCreate runs again after the fake is registered, so the fake gets the application call.
        // The new GameActivity then adds the activity call.
        GameAPI.getInstance().onCreate(RuntimeEnvironment.getApplication());
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        Intent pick = new Intent(Intent.ACTION_PICK);
        // Request code 7 and the back press go through GameActivity to the fake. The expected list
        // keeps this order: application, activity, result, back.
        game.startActivityForResult(pick, 7);
        shadowOf(game).receiveResult(pick, Activity.RESULT_OK, null);
        game.onBackPressed();

        assertEquals(Arrays.asList("application", "activity " + game.getClass().getSimpleName(),
                "result 7 " + Activity.RESULT_OK, "back"), fake.calls);
    }

    @Test
    public void aComponentFillsEverySlotItImplementsAndALaterOneOfItsKindsReplacesIt() {
        Object share = manager.getShareComponent();
        Fake first = new Fake();
        // The fake implements auth, pay and ads but not share, so it takes those three slots while
        // the share slot keeps its earlier object.
        manager.registerComponent(first);
        assertSame(first, manager.getAuthComponent());
        assertSame(first, manager.getPayComponent());
        assertSame(first, manager.getAdsComponent());
        assertSame(share, manager.getShareComponent());

        Fake second = new Fake();
        // The second fake takes over every slot, yet the first stays registered, as the result
        // call reaching both shows.
        manager.registerComponent(second);
        assertSame(second, manager.getAuthComponent());
        assertSame(second, manager.getPayComponent());
        assertSame(second, manager.getAdsComponent());

        // RESULT_CANCELED is 0, hence "result 3 0" in both lists.
        GameAPI.getInstance().onActivityResult(3, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("result 3 0"), first.calls);
        assertEquals(Arrays.asList("result 3 0"), second.calls);
    }

    @Test
    public void aRefusedOrMissingSignInFailsLoginAndBindWithTheLoginFailedError() throws Exception {
        manager.registerComponent(new Fake());
        List<ErrorInfo> errors = new ArrayList<>();
        // Fake.authorize refuses with its own code, yet login and bind must both report the SDK's
        // login-failed code. Their answers come asynchronously, so await waits for both.
        ThirdAPI.getInstance().loginQQ(loginFailures(errors));
        ThirdAPI.getInstance().bindFB(bindFailures(errors));
        await(() -> errors.size() == 2);

        // With the auth slot empty, the next two calls must fail before they return, because the
        // count of four is checked with no await.
        ReflectionHelpers.setField(manager, "_authComponent", null);
        ThirdAPI.getInstance().loginWX(loginFailures(errors));
        ThirdAPI.getInstance().bindTW(bindFailures(errors));

        assertEquals(4, errors.size());
        for (ErrorInfo error : errors) {
            assertEquals(ErrorInfo.getLoginFailedError().getError(), error.getError());
        }
    }

    @Test
    public void payViewSendsTheChosenWalletToThePayComponentAndItsAnswerToTheGame() throws Exception {
        logInAsGuest();
        install(ALIPAY);
        install(WECHAT);

        // payInfo(null) leaves payWay unset. With setPlayerPays still false, the component answers
        // with the cancel error.
        PayInfo unpaid = payInfo(null);
        Answer first = pay(unpaid);
        click(payDialog(), "rb_pay_main_weixin");
        click(payDialog(), "btn_pay_main_pay");
        await(() -> first.done());
        assertFailed(ErrorInfo.getPayCancelError().getError(), first);
        // Choosing rb_pay_main_weixin leaves payChannel at 2 in the PayInfo the caller passed.
        assertEquals(2, unpaid.payChannel);

        PayComponent.setPlayerPays(true);
        // With this payWay and no radio click, a paid purchase leaves payChannel at 5, and the
        // dialog is closed afterwards.
        PayInfo paid = payInfo("WeChatAndAlipay");
        Answer second = pay(paid);
        click(payDialog(), "btn_pay_main_pay");
        await(() -> second.done());
        assertPaid(second);
        assertEquals(5, paid.payChannel);
        assertFalse(payDialog().isShowing());
    }

    @Test
    public void googlePayWayPaysThroughPayViewEnAndThePayComponent() throws Exception {
        logInAsGuest();
        PayComponent.setPlayerPays(true);
        // This payWay needs no click; the purchase is paid and the PayInfo ends with payChannel
        // 31.
        PayInfo info = payInfo("Google");
        Answer answer = pay(info);
        await(() -> answer.done());
        assertPaid(answer);
        assertEquals(31, info.payChannel);
    }

    @Test
    public void payFailsLoggedOutAndWhenThePlayerCancels() throws Exception {
        // Before any login, pay fails right away with the pay-failed code.
        Answer loggedOut = pay(payInfo(null));
        assertFailed(ErrorInfo.getPayFailedError().getError(), loggedOut);

        logInAsGuest();
        Answer cancelled = pay(payInfo(null));
        // The back button answers with the cancel code and closes the dialog.
        click(payDialog(), "btn_pay_main_back");
        assertFailed(ErrorInfo.getPayCancelError().getError(), cancelled);
        assertFalse(payDialog().isShowing());
    }

    @Test
    public void payViewRefusesAWalletWhoseAppIsMissing() throws Exception {
        logInAsGuest();
        Answer noWechat = pay(payInfo(null));
        click(payDialog(), "rb_pay_main_weixin");
        click(payDialog(), "btn_pay_main_pay");
        // With no wallet package installed, choosing rb_pay_main_weixin fails with 101010 and
        // closes the dialog. Once only WECHAT is installed, paying with no choice made fails with
        // 101011.
        assertFailed("101010", noWechat);
        assertFalse(payDialog().isShowing());

        install(WECHAT);
        Answer noAlipay = pay(payInfo(null));
        click(payDialog(), "btn_pay_main_pay");
        assertFailed("101011", noAlipay);
    }

    @Test
    public void withoutAPayComponentBothPayViewsFailAndPayIsNotSupported() throws Exception {
        assertTrue(GameAPI.isSupportPay());
        // Emptying the pay slot alone turns isSupportPay false.
        ReflectionHelpers.setField(manager, "_payComponent", null);
        assertFalse(GameAPI.isSupportPay());

        logInAsGuest();
        install(ALIPAY);
        // Both pay views still open, and each fails with pay-failed and an error text that
        // mentions the missing pay component.
        Answer payView = pay(payInfo(null));
        click(payDialog(), "btn_pay_main_pay");
        Answer payViewEn = pay(payInfo("Google"));
        for (Answer answer : Arrays.asList(payView, payViewEn)) {
            assertFailed(ErrorInfo.getPayFailedError().getError(), answer);
            assertTrue(answer.error.toString().contains("missing pay component"));
        }
    }

    @Test
    public void shareGoesThroughTheShareComponentToOnePlatformOrToAll() throws Exception {
        assertTrue(GameAPI.isSupportShare());
        List<String> shared = new ArrayList<>();
        ShareListener listener = new ShareListener() {
            @Override public void onShareSuccess(String platform) { shared.add(platform); }
            @Override public void onShareFailure(ErrorInfo errorInfo) { shared.add("failed " + errorInfo.getError()); }
        };
        GameAPI.getInstance().share("Wechat", shareInfo(), listener);
        await(() -> shared.size() == 1);
        assertEquals(Arrays.asList("Wechat"), shared);

        // A null platform shares to every platform. The test waits for more than two answers, then
        // needs the four names among them and no failure.
        GameAPI.getInstance().share(null, shareInfo(), listener);
        await(() -> shared.size() > 2);
        assertTrue(shared.containsAll(Arrays.asList("QQ", "SinaWeibo", "Facebook", "Twitter")));
        assertFalse(shared.toString().contains("failed"));
    }

    @Test
    public void withoutAShareComponentShareFailsAndIsNotSupported() {
        ReflectionHelpers.setField(manager, "_shareComponent", null);
        assertFalse(GameAPI.isSupportShare());
        List<ErrorInfo> errors = new ArrayList<>();
        GameAPI.getInstance().share("Wechat", shareInfo(), new ShareListener() {
            @Override public void onShareSuccess(String platform) { }
            @Override public void onShareFailure(ErrorInfo errorInfo) { errors.add(errorInfo); }
        });
        // Without a share component the failure is delivered before share returns, since no await
        // comes before this check.
        assertEquals(1, errors.size());
        assertEquals(ErrorInfo.getShareFailedError().getError(), errors.get(0).getError());
    }

    @Test
    public void playAdsWithAComponentPlatformPlaysThroughTheAdsComponent() throws Exception {
        List<String> played = new ArrayList<>();
        // "yumi" is handled as a component platform here, so playAds must be answered by the ads
        // component.
        GameAPI.getInstance().playAds("yumi", "video", new AdsListener() {
            @Override public void onPlaySuccess() { played.add("played"); }
            @Override public void onPlayFailure(ErrorInfo errorInfo) { played.add("failed " + errorInfo.getError()); }
        });
        await(() -> !played.isEmpty());
        assertEquals(Arrays.asList("played"), played);
    }

    /** Refuses every sign-in with its own error, and records the lifecycle and pay calls it gets. */
    private static class Fake implements IComponentAuth, IComponentPay, IComponentAds {
        /**
         * Records lifecycle, result, back, pay and ads calls in the order they arrive.
         */
        final List<String> calls = new ArrayList<>();

        @Override public void authorize(String platform, AuthListener listener) {
            // Refuses at once with a code of its own; the tests check that callers see the
            // login-failed code instead.
            listener.onAuthFailure(new ErrorInfo("fake-refused", "refused " + platform));
        }
        @Override public List<String> getPlatforms() { return Arrays.asList("QQ"); }
        @Override public void pay(PayInfo payInfo, PayListener payListener) { calls.add("pay"); }
        @Override public void playAds(String platform, String showType, AdsListener adsListener) { calls.add("ads"); }
        @Override public void onBackPressed() { calls.add("back"); }
        @Override public void onCreate(Application application) { calls.add("application"); }
        @Override public void onCreate(Activity activity) { calls.add("activity " + activity.getClass().getSimpleName()); }
        @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
            calls.add("result " + requestCode + " " + resultCode);
        }
    }

    private static class Answer implements PayListener {
        ErrorInfo error;
        PayResult result;

        /**
         * A pay counts as finished once either callback has fired; both fields stay null until
         * then.
         */
        boolean done() { return error != null || result != null; }
        @Override public void onPaySuccess(PayResult payResult) { result = payResult; }
        @Override public void onPayFailure(ErrorInfo errorInfo) { error = errorInfo; }
    }

    @SuppressWarnings("unchecked")
    private List<IComponent> registered() {
        // Returns the manager's own list, not a copy, so changes made through it change the
        // registrations.
        return (List<IComponent>) ReflectionHelpers.getField(manager, "_registerComponents");
    }

    private Answer pay(PayInfo info) {
        Answer answer = new Answer();
        GameAPI.getInstance().pay(info, answer);
        // Runs what the pay call posted to the main looper, so any dialog is showing and any
        // immediate failure is recorded before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    private static void assertFailed(String code, Answer answer) {
        assertNotNull("no failure", answer.error);
        assertEquals(code, answer.error.getError());
    }

    private static void assertPaid(Answer answer) {
        assertNotNull("not paid: " + answer.error, answer.result);
        // Only the codes are compared; getPaySuccessResult(null) is used just to obtain the
        // success code.
        assertEquals(PayResult.getPaySuccessResult(null).getCode(), answer.result.getCode());
    }

    private static Dialog payDialog() {
        return ShadowDialog.getLatestDialog();
    }

    private void click(Dialog dialog, String id) {
        View view = dialog.findViewById(ResUtils.getId(activity, id));
        view.performClick();
        // Runs the tasks the click posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void logInAsGuest() throws Exception {
        UserInfo[] user = new UserInfo[1];
        GameAPI.getInstance().guest(new LoginListener() {
            @Override public void onLoginSuccess(UserInfo userInfo) { user[0] = userInfo; }
            @Override public void onLoginFailure(ErrorInfo errorInfo) { }
        });
        // Waits only for success; a failed guest login shows up as a timeout.
        await(() -> user[0] != null);
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Installs the package in the activity's shadow package manager, where the pay view's
        // installed-app check can find it.
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    private static PayInfo payInfo(String payWay) {
        PayInfo info = new PayInfo();
        info.productID = "com.syverel.fly.test";
        info.productName = "Test pack";
        info.productPrice = "6";
        info.payWay = payWay;
        return info;
    }

    private static ShareInfo shareInfo() {
        ShareInfo info = new ShareInfo();
        info.title = "Lonner";
        info.content = "Come and play";
        return info;
    }

    private static LoginListener loginFailures(List<ErrorInfo> errors) {
        return new LoginListener() {
            @Override public void onLoginSuccess(UserInfo userInfo) { }
            @Override public void onLoginFailure(ErrorInfo errorInfo) { errors.add(errorInfo); }
        };
    }

    /**
     * Collects only bind failures; a bind success adds nothing, so it would make an await on the
     * count time out.
     */
    private static BindListener bindFailures(List<ErrorInfo> errors) {
        return new BindListener() {
            @Override public void onBindSuccess(UserInfo userInfo) { }
            @Override public void onBindFailure(ErrorInfo errorInfo) { errors.add(errorInfo); }
        };
    }
}

/*
 * Robolectric tests of the SDK's pay screen and ad screen, driven through GameAPI as a game would
 * call it. Each pay test logs in as a guest and calls GameAPI.pay with a listener that records
 * whatever result arrives in `paid`. It then builds PayActivity itself, since Robolectric records
 * started activities without launching them. The ad tests do the same with AdActivity, built from
 * the intent that playAds starts, and record into `played`. Views are looked up by resource name
 * through ResUtils, and each click idles the main looper so posted work has run before the
 * assertions.
 */
package com.syverel.manysdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.syverel.manysdk.SdkTestCase;
import com.syverel.manysdk.ad.AdActivity;
import com.syverel.manysdk.api.GameAPI;
import com.syverel.manysdk.listener.AdsListener;
import com.syverel.manysdk.listener.LoginListener;
import com.syverel.manysdk.listener.PayListener;
import com.syverel.manysdk.model.ErrorInfo;
import com.syverel.manysdk.model.PayInfo;
import com.syverel.manysdk.model.PayResult;
import com.syverel.manysdk.model.UserInfo;
import com.syverel.manysdk.utils.ResUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PayAdTest extends SdkTestCase {
    /**
     * Each holds the last result of its listener: a PayResult or ErrorInfo in paid, and "shown" or
     * an ErrorInfo in played; null means no callback has come yet.
     */
    private Object paid;
    private Object played;
    private final PayListener payListener = new PayListener() {
        @Override public void onPaySuccess(PayResult r) { paid = r; }
        @Override public void onPayFailure(ErrorInfo e) { paid = e; }
    };

    /**
     * Gives serverData the name of the running test.
     */
    @Rule
    public final TestName test = new TestName();

    /**
     * Builds the ad JSON from the test name. Only a name containing "Picture", here
     * sharedAdWhosePictureFailsTellsTheListenerAndKeepsNoEmptyFile, adds a pic_url, at a path that
     * test expects not to download; the other tests send none.
     */
    @Override
    protected String serverData() {
        String picture = test.getMethodName().contains("Picture") ? ",\"pic_url\":\"/extension/gone.png\"" : "";
        return "{\"ad\":{\"url\":\"https://game.example/x\",\"package_str\":\"com.example.none\",\"button_color\":\"#3366CC\"" + picture + "}}";
    }

    /**
     * The screen shows the PayInfo's name and price. Installing the package before the click lets
     * the pay go on past the wallet check, and the test expects it to end in the cancel error,
     * matched by its getError code, with the screen closing.
     */
    @Test
    public void payActivityPaysThroughThePayComponent() throws Exception {
        Activity screen = payScreenForLoggedInPlayer();
        View form = screen.getWindow().getDecorView();
        assertEquals("Gems", text(form, "tv_pay_main_itemname"));
        assertEquals("6.00", text(form, "tv_pay_main_needmoney"));
        install("com.eg.android.AlipayGphone");
        click(form, "btn_pay_main_pay");
        await(() -> paid != null);
        assertEquals(ErrorInfo.getPayCancelError().getError(), ((ErrorInfo) paid).getError());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void payActivityNeedsALoggedInPlayerAndTheChosenWallet() throws Exception {
        // Built before any login, so PayActivity finds no player: it finishes and starts
        // LoginActivity instead.
        Activity loggedOut = Robolectric.buildActivity(PayActivity.class).setup().get();
        assertTrue(loggedOut.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());

        Activity screen = payScreenForLoggedInPlayer();
        View form = screen.getWindow().getDecorView();
        install("com.eg.android.AlipayGphone");
        // Only the other wallet's package is installed, so choosing this radio makes the pay
        // button show the not-installed toast and close the screen without any listener call.
        PayAdTest.<RadioButton>find(form, "rb_pay_main_weixin").setChecked(true);
        click(form, "btn_pay_main_pay");
        assertEquals("手机没有安装微信", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertNull(paid);
    }

    /**
     * Native graphics keep the decoded bitmap at the PNG's real size, which is how the test tells
     * the downloaded 64x64 picture from a 48x48 placeholder. Clicking the image must then open the
     * ad url in a VIEW intent.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sharedAdOpensAdActivityShowingTheDownloadedImage() throws Exception {
        Activity ad = playSharedAd();
        // The ad dialog appears asynchronously, so the test waits until it is showing before
        // checking the listener.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("shown", played);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View image = find(dialog.getWindow().getDecorView(), "start_img");
        Bitmap shown = ((BitmapDrawable) image.getBackground()).getBitmap();
        assertEquals("the stand-in's 64x64 picture, not the 48x48 placeholder", 64, shown.getWidth());
        assertEquals(64, shown.getHeight());

        image.performClick();
        Intent opened = shadowOf(ad).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://game.example/x", opened.getDataString());
    }

    @Test
    public void sharedAdTellsTheListenerWhenTheAdRequestFails() throws Exception {
        // Stopping the server first makes the ad request itself fail.
        server.stop();
        playSharedAd();
        await(() -> played != null);
        assertEquals(ErrorInfo.getAdsFailedError().getError(), ((ErrorInfo) played).getError());
    }

    @Test
    public void sharedAdWhosePictureFailsTellsTheListenerAndKeepsNoEmptyFile() throws Exception {
        Activity ad = playSharedAd();
        await(() -> played != null);
        assertEquals(ErrorInfo.getAdsFailedError().getError(), ((ErrorInfo) played).getError());
        // An empty files folder shows that the failed download left no file behind.
        assertEquals(0, ad.getFilesDir().list().length);
    }

    /**
     * Asks for the ad and idles the looper so the start of AdActivity is recorded on the base
     * case's activity. It then builds that activity from the recorded intent so the intent's
     * extras reach it.
     */
    private Activity playSharedAd() {
        GameAPI.getInstance().playAds("shared", "button", new AdsListener() {
            @Override public void onPlaySuccess() { played = "shown"; }
            @Override public void onPlayFailure(ErrorInfo e) { played = e; }
        });
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AdActivity.class, intent).setup().get();
    }

    /**
     * The one-slot array lets the anonymous listener hand the logged-in user back, and pay is
     * called only after the login has landed. paid still being null shows that pay reported
     * nothing before the screen was used.
     */
    private Activity payScreenForLoggedInPlayer() throws Exception {
        UserInfo[] user = new UserInfo[1];
        GameAPI.getInstance().guest(new LoginListener() {
            @Override public void onLoginSuccess(UserInfo u) { user[0] = u; }
            @Override public void onLoginFailure(ErrorInfo e) { }
        });
        await(() -> user[0] != null);
        PayInfo info = new PayInfo();
        info.productID = "gems.60";
        info.productName = "Gems";
        info.productPrice = "6.00";
        GameAPI.getInstance().pay(info, payListener);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(paid);
        return Robolectric.buildActivity(PayActivity.class).setup().get();
    }

    /**
     * Registers a package with Robolectric's package manager so lookups of that package name
     * succeed.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /**
     * Resolves the id from its resource name and fails with that name when the view is absent; T
     * is whatever type the caller asks for, unchecked.
     */
    private static <T extends View> T find(View root, String id) {
        T view = root.findViewById(ResUtils.getId(root.getContext(), id));
        assertNotNull(id, view);
        return view;
    }

    private static String text(View root, String id) {
        return PayAdTest.<TextView>find(root, id).getText().toString();
    }

    /**
     * Idling after the click runs the handlers the click posted, so results and toasts are in
     * place for the next line.
     */
    private static void click(View root, String id) {
        find(root, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

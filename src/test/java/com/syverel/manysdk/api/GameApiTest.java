/*
 * Exercises the GameAPI facade end to end on top of SdkTestCase's setup. It covers guest and
 * silent login, logout and exit, announcements, statistics, stored quick-login text, device facts
 * read from shadowed system services, and the mail intent. The server is seeded with two
 * announcements, one that ended in 2000 and one that ends in 2999, so the list the SDK keeps can
 * be checked. Asynchronous calls finish through await, which pumps the main looper until a
 * condition holds. The shared user slot is filled by loginListener and emptied again by
 * awaitLogin.
 */
package com.syverel.manysdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.syverel.manysdk.SdkTestCase;
import com.syverel.manysdk.channel.ChannelAPI;
import com.syverel.manysdk.common.DataManager;
import com.syverel.manysdk.listener.LoginListener;
import com.syverel.manysdk.model.ErrorInfo;
import com.syverel.manysdk.model.EventInfo;
import com.syverel.manysdk.model.UserInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameApiTest extends SdkTestCase {
    /**
     * Holds the last user delivered to loginListener. Failures leave it null, so a failed login
     * shows up as a timeout in await.
     */
    private final UserInfo[] user = new UserInfo[1];
    private final LoginListener loginListener = new LoginListener() {
        @Override public void onLoginSuccess(UserInfo userInfo) { user[0] = userInfo; }
        @Override public void onLoginFailure(ErrorInfo errorInfo) { }
    };

    @Override
    protected String serverData() {
        return "{\"announcements\":["
                + "{\"id\":1,\"title\":\"Old\",\"start_time\":\"2000-01-01 00:00:00\",\"end_time\":\"2000-01-02 00:00:00\",\"content\":\"ended\",\"app_id\":\"a\"},"
                + "{\"id\":2,\"title\":\"New\",\"start_time\":\"2000-01-01 00:00:00\",\"end_time\":\"2999-01-01 00:00:00\",\"content\":\"open\",\"app_id\":\"a\"}]}";
    }

    private UserInfo awaitLogin() throws Exception {
        await(() -> user[0] != null);
        UserInfo u = user[0];
        // Emptying the slot makes the next awaitLogin wait for a fresh login instead of returning
        // the previous user at once.
        user[0] = null;
        return u;
    }

    @Test
    public void guestLogsIn() throws Exception {
        assertFalse(GameAPI.getInstance().isGuestLogin());
        GameAPI.getInstance().guest(loginListener);
        UserInfo guest = awaitLogin();
        assertNotNull(guest.openID);
        assertNotNull(guest.openToken);
        assertTrue(GameAPI.getInstance().isGuestLogin());
    }

    @Test
    public void silentLoginWithNothingStoredLogsInAsGuest() throws Exception {
        GameAPI.getInstance().silentLogin(loginListener);
        // With no current user and no stored account, silent login yields a user whose deviceID is
        // this device's id.
        assertEquals(GameAPI.getInstance().getDeviceID(), awaitLogin().deviceID);
    }

    @Test
    public void silentLoginFollowsTheCurrentUserThenTheStoredAccounts() throws Exception {
        GameAPI.getInstance().guest(loginListener);
        awaitLogin();
        UserInfo account = new UserInfo();
        account.openID = "20001";
        account.userName = "13800000000";
        account.timestamp = Integer.MAX_VALUE;
        DataManager.getInstance().update(account);

        // The guest session is still current, so silent login returns the guest even though an
        // account is now stored.
        GameAPI.getInstance().silentLogin(loginListener);
        assertTrue(awaitLogin().isGuest());

        // After logout only the stored account is left, and the test waits for a dialog to be
        // shown instead of a listener call.
        GameAPI.getInstance().logout(null);
        GameAPI.getInstance().silentLogin(loginListener);
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void logoutForgetsTheUserAndExitFinishesTheGame() throws Exception {
        GameAPI.getInstance().guest(loginListener);
        awaitLogin();
        GameAPI.getInstance().logout(null);
        assertFalse(ChannelAPI.getInstance().isLogin());
        GameAPI.getInstance().exit(null);
        // exit(null) finishes the GameActivity that SdkTestCase set up.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void announcementsKeepOnlyTheUnexpired() throws Exception {
        GameAPI.getInstance().updateAnnouncement("lonner");
        // await returns once the list is non-empty. The entry whose end_time is 2000-01-02 is
        // dropped, leaving the one titled New.
        await(() -> !GameAPI.getInstance().getAnnouncement().isEmpty());
        List<Map<String, Object>> list = GameAPI.getInstance().getAnnouncement();
        assertEquals(1, list.size());
        assertEquals("New", list.get(0).get("title"));
    }

    @Test
    public void storedAnnouncementThatHasEndedIsDropped() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        List<Map<String, Object>> stored = new ArrayList<>();
        // End times one minute before and one minute after now get ids 1 and 2. The list is stored
        // directly, with no request, and reading it back must drop the ended one.
        for (long end : new long[]{now - 60_000, now + 60_000}) {
            Map<String, Object> a = new HashMap<>();
            a.put("id", end > now ? 2 : 1);
            a.put("end_time", format.format(new Date(end)));
            stored.add(a);
        }
        DataManager.getInstance().updateAnnouncement(stored);
        List<Map<String, Object>> list = GameAPI.getInstance().getAnnouncement();
        assertEquals(1, list.size());
        // The id went in as the Integer 2, but the value read back must equal the String "2".
        assertEquals("2", list.get(0).get("id"));
    }

    @Test
    public void statisticReachesTheServer() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The event is detected as a printed "Event: " line, so System.out is swapped for a
        // buffer. The finally block restores it even when await times out.
        System.setOut(new PrintStream(printed, true));
        try {
            EventInfo event = new EventInfo();
            event.eventID = "level_up";
            event.eventCount = 3;
            GameAPI.getInstance().statistic(event);
            await(() -> printed.toString().contains("Event: "));
        } finally {
            System.setOut(out);
        }
        // (?s) lets .* run across line breaks, so "event_id" may appear on any line after the
        // Event: marker.
        assertTrue(printed.toString().matches("(?s).*Event: \\{.*\"event_id\":\"level_up\".*"));
        assertTrue(printed.toString().contains("\"event_count\":3"));
    }

    @Test
    public void quickLoginInfoIsStoredAndEmptyTextIgnored() {
        GameAPI.getInstance().setQuickLoginInfo("Welcome back");
        // The empty text must not overwrite the first one, which stays under the key "info" in the
        // "quicklogininfo" preferences.
        GameAPI.getInstance().setQuickLoginInfo("");
        assertEquals("Welcome back", RuntimeEnvironment.getApplication()
                .getSharedPreferences("quicklogininfo", Context.MODE_PRIVATE).getString("info", null));
    }

    @Test
    public void deviceFactsComeFromTheDevice() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The shadowed services are configured first and onCreate runs again afterwards, so the
        // facts GameAPI reports come from these values.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setLine1Number("13800000000");
        shadowOf(tm).setNetworkOperatorName("Carrier One");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.23"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        GameAPI.getInstance().onCreate(RuntimeEnvironment.getApplication());
        GameAPI api = GameAPI.getInstance();
        assertFalse(api.getDeviceID().isEmpty());
        assertEquals(api.getDeviceID(), api.getUUID());
        assertEquals("192.168.1.23", api.getIPAddress());
        assertEquals("13800000000", api.getPhoneNumber());
        assertEquals("Carrier One", api.getCarrierType());
        JSONObject info = new JSONObject(api.getPhoneInfo());
        assertEquals(Build.MODEL, info.getString("hardwareType"));
        assertEquals(Build.VERSION.RELEASE, info.getString("osVersion"));
        assertEquals(String.valueOf(activity.getResources().getDisplayMetrics().widthPixels),
                info.getString("screenWidth"));
    }

    @Test
    public void sendEmailStartsAMailtoIntent() {
        GameAPI.getInstance().sendEmail("help@example.com", "Stuck", "Level 3");
        // ACTION_SENDTO with a mailto: URI carries the address in the data; the subject and body
        // travel as extras.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("mailto:help@example.com", intent.getDataString());
        assertEquals("Stuck", intent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Level 3", intent.getStringExtra(Intent.EXTRA_TEXT));
    }
}

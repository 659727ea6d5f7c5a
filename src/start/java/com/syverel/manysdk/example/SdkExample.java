/*
 * Runs the example through JUnitCore so that Robolectric supplies the Android environment. The
 * data file path reaches the test through a system property, because the runner, not main, creates
 * the test class. The test prepares GameAPI and a GameActivity, starts the account server and
 * points the SDK's HTTP setting at it. It then drives each asynchronous call by pumping the main
 * looper until its result shows up. The process exits with 0 only when the test passed.
 */
package com.syverel.manysdk.example;

import android.app.Application;
import android.os.Looper;

import com.syverel.manysdk.api.GameAPI;
import com.syverel.manysdk.api.GameActivity;
import com.syverel.manysdk.listener.LoginListener;
import com.syverel.manysdk.model.ErrorInfo;
import com.syverel.manysdk.model.UserInfo;
import com.syverel.manysdk.network.core.BFHttpProxy;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import accountserver.AccountServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK's example: a game of its own under Robolectric, on the official channel, against the
 * account server stand-in. It logs in as a guest and prints the user, then fetches and prints the
 * announcements that have not ended. Argument: the server's data file (default src/start/example.json).
 */
public class SdkExample {

    public static void main(String[] args) {
        System.setProperty("example.data", args.length > 0 ? args[0] : "src/start/example.json");
        Result result = new JUnitCore().run(Game.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(application = Application.class)
    public static class Game {

        @Test
        public void run() throws Exception {
            GameAPI.getInstance().initChannel(null);
            GameAPI.getInstance().onCreate(RuntimeEnvironment.getApplication());
            Robolectric.buildActivity(GameActivity.class).setup();
            // The server starts after the activity is set up but before the first request. Its URL
            // goes into the system property named by BFHttpProxy.SERVER_PROPERTY, and the finally
            // block stops the server even if a call throws.
            AccountServer server = AccountServer.start(0, System.getProperty("example.data"));
            System.setProperty(BFHttpProxy.SERVER_PROPERTY, server.url());
            try {
                // A one-element array lets the anonymous listener hand back either the UserInfo or
                // the ErrorInfo. Null means no answer yet, so the loop below waits for whichever
                // arrives.
                final Object[] result = new Object[1];
                GameAPI.getInstance().guest(new LoginListener() {
                    @Override
                    public void onLoginSuccess(UserInfo userInfo) {
                        result[0] = userInfo;
                    }

                    @Override
                    public void onLoginFailure(ErrorInfo errorInfo) {
                        result[0] = errorInfo;
                    }
                });
                while (result[0] == null) {
                    runMainLooper();
                }
                System.out.println("guest: " + result[0]);

                GameAPI.getInstance().updateAnnouncement("lonner");
                List<Map<String, Object>> announcements = GameAPI.getInstance().getAnnouncement();
                // Announcements arrive asynchronously. Up to 100 rounds of about 20 ms each,
                // roughly two seconds, are tried before the list is printed anyway, possibly
                // empty.
                for (int i = 0; i < 100 && announcements.isEmpty(); i++) {
                    runMainLooper();
                    announcements = GameAPI.getInstance().getAnnouncement();
                }
                System.out.println("announcements: " + announcements);
            } finally {
                server.stop();
            }
        }

        /** Lets the main looper run what is due, then gives the request threads a moment. */
        private static void runMainLooper() throws InterruptedException {
            // idle() runs only the tasks already due on the main looper. The sleep gives the
            // background request threads time to post their results for the next round.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}

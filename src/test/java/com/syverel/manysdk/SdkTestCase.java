package com.syverel.manysdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.syverel.manysdk.api.GameAPI;
import com.syverel.manysdk.api.GameActivity;
import com.syverel.manysdk.common.DataManager;
import com.syverel.manysdk.network.core.BFHttpProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import accountserver.AccountServer;

/**
 * Sets a game up as the SDK example does: the official channel, GameAPI created with a plain
 * Application, a GameActivity, and the account server stand-in on this machine.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class SdkTestCase {
    protected AccountServer server;
    protected Activity activity;

    /** The server's data file content (announcements and ad); none by default. */
    protected String serverData() {
        return null;
    }

    @Before
    public void setUpGame() throws Exception {
        String data = serverData();
        String file = null;
        if (data != null) {
            File f = File.createTempFile("server", ".json");
            f.deleteOnExit();
            Files.write(f.toPath(), data.getBytes(StandardCharsets.UTF_8));
            file = f.getPath();
        }
        server = AccountServer.start(0, file);
        System.setProperty(BFHttpProxy.SERVER_PROPERTY, server.url());
        DataManager.getInstance().clean();
        GameAPI.getInstance().initChannel(null);
        GameAPI.getInstance().onCreate(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, giving the request threads time, until the condition holds. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.call());
    }
}

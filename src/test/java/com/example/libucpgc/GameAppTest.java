/*
 * Checks that GameApp, set as the Robolectric application, prepares the channel so that
 * MainActivity, once created, started and resumed, shows the init toast and then the login toast.
 * The shared AppTest helpers pump the looper, read the toasts and reset the singletons after the
 * test.
 */
package com.example.libucpgc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syverel.lonner.lonner.AppTest;
import com.syverel.lonner.lonner.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** Job 5: the UC library's own GameApp as the application registers ChannelUcGpc as MyApplication does. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApp.class)
public class GameAppTest {
    private ActivityController<MainActivity> controller;

    @After
    public void cleanUp() {
        AppTest.forget(controller);
    }

    @Test
    public void gameAppRegistersUcChannel() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApp);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        AppTest.idle();
        assertEquals(Arrays.asList("初始化成功", "用户登录成功"), AppTest.toasts());
    }
}

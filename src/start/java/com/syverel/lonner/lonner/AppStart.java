package com.syverel.lonner.lonner;

import android.os.Looper;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as a device would: the application from the manifest, then
 * MainActivity created, started and resumed. It then plays the Unity side: each call given as an
 * argument (or, with none, as a typed line) - "Purchase productId", "Toast text", "Logout" - runs in
 * order, and the main looper runs between calls. What reaches Unity and each toast are printed.
 */
public class AppStart {

    public static void main(String[] args) {
        System.setProperty("lonner.calls", String.join("\n", args));
        Result result = new JUnitCore().run(Device.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Device {
        private int toastsPrinted = 0;

        @Test
        public void run() throws Exception {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            idle();
            String calls = System.getProperty("lonner.calls");
            BufferedReader typed = calls.isEmpty() ? new BufferedReader(new InputStreamReader(System.in)) : null;
            String[] given = calls.split("\n");
            for (int i = 0; typed != null || i < given.length; i++) {
                String line = typed != null ? typed.readLine() : given[i];
                if (line == null) {
                    break;
                }
                String[] call = line.trim().split(" ", 2);
                String arg = call.length > 1 ? call[1] : "";
                if (call[0].equals("Purchase")) {
                    MainActivity.Purchase(arg, "");
                } else if (call[0].equals("Toast")) {
                    activity.Toast(arg, "false");
                } else if (call[0].equals("Logout")) {
                    MainActivity.Logout();
                } else if (!call[0].isEmpty()) {
                    System.out.println("unknown call: " + line + " (Purchase <productId>, Toast <text>, Logout)");
                }
                idle();
            }
        }

        /** Runs the main looper task by task, printing each toast as it is shown. */
        private void idle() {
            printToasts();
            while (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
                printToasts();
            }
        }

        private void printToasts() {
            List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
            for (; toastsPrinted < toasts.size(); toastsPrinted++) {
                Object shadow = Shadow.extract(toasts.get(toastsPrinted));
                System.out.println("Toast: " + ReflectionHelpers.getField(shadow, "text"));
            }
        }
    }
}

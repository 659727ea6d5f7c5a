/*
 * Base Activity for SDK screens that adds a check for touches outside the window.
 */
package com.syverel.manysdk.ui;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * SDK 界面的基类
 */
public class BaseActivity extends Activity {

    /**
     * 触点是否落在窗口之外（留出系统的触摸余量）
     */
    public boolean isOutOfBounds(Activity context, MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = context.getWindow().getDecorView();
        // Example: with a 1080-pixel-wide decor view and a slop of 16, x = 1096 is inside and x =
        // 1097 is outside; the passed activity's window is measured, not this one's.
        return x < -slop || y < -slop || x > decorView.getWidth() + slop || y > decorView.getHeight() + slop;
    }
}

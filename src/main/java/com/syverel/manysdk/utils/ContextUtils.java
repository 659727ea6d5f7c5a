/*
 * Schedules work on the main thread and shows toasts and a single progress dialog. runOnMainLooper
 * always posts, while the toast and dialog helpers go through runOnMainThread, which runs the work
 * inline when already on the main thread. The shared dialog field is read and written only inside
 * those main-thread runnables, so calls from other threads reach it one after another.
 */
package com.syverel.manysdk.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 主线程调度, Toast 与进度框
 * <p/>
 * Toast 和进度框总在主线程上创建: 在主线程调用时立即执行, 否则投递到主线程.
 * 同一时间只有一个进度框.
 */
@SuppressWarnings("deprecation") // ProgressDialog
public class ContextUtils {
    /**
     * The dialog currently shown, or null; showProgressDialog replaces it and
     * dismissProgressDialog clears it.
     */
    private static ProgressDialog _progressDialog;

    /**
     * 投递到主线程的消息队列, 稍后执行 (即使当前就在主线程)
     */
    public static void runOnMainLooper(Runnable runnable) {
        getMainHandler().post(runnable);
    }

    public static void showToast(final Context context, final String message) {
        toast(context, message, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(final Context context, final String message) {
        toast(context, message, Toast.LENGTH_LONG);
    }

    /**
     * 显示进度框; 已有的进度框先被关闭
     */
    public static void showProgressDialog(final Context context, final String message) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                // For a finishing activity no new dialog is shown, but the old one has still been
                // closed.
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    return;
                }
                ProgressDialog dialog = new ProgressDialog(context);
                dialog.setMessage(message);
                _progressDialog = dialog;
                dialog.show();
            }
        });
    }

    /**
     * 关闭当前的进度框 (如果正在显示)
     */
    public static void cancelProgressDialog(Context context) {
        // The context argument is not used; dismissal runs on the main thread like the rest of the
        // dialog work.
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
            }
        });
    }

    private static void toast(final Context context, final String message, final int duration) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, duration).show();
            }
        });
    }

    private static void dismissProgressDialog() {
        if (_progressDialog != null) {
            if (_progressDialog.isShowing()) {
                try {
                    _progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // 所属窗口已经销毁
                    LogUtils.e("cancelProgressDialog: " + e.getMessage());
                }
            }
            // Cleared even when dismiss failed or the dialog was already hidden, so the next show
            // starts from null.
            _progressDialog = null;
        }
    }

    /**
     * 已在主线程时立即执行, 否则投递到主线程
     */
    private static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }

    private static Handler getMainHandler() {
        // Creates a new Handler on the main looper for every call.
        return new Handler(Looper.getMainLooper());
    }
}

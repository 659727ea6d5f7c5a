/*
 * Lifecycle hooks for the channel package: two onCreate overloads, one taking the Application and
 * one an Activity, plus the usual Activity callbacks, window focus changes, activity results and
 * new intents.
 */
package com.syverel.manysdk.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

/**
 * 生命周期接口
 */
interface IActivity {

    void onCreate(Application application);

    void onCreate(Activity activity);

    void onDestroy();

    void onPause();

    void onRestart();

    void onResume();

    void onStart();

    void onStop();

    void onWindowFocusChanged(boolean hasFocus);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);
}

/*
 * A base activity that a game can extend so that each lifecycle callback is forwarded to GameAPI,
 * which passes it on to the SDK's managers. Setup-style callbacks call super first and then
 * GameAPI. onDestroy, onStop and onBackPressed call GameAPI first, so SDK code runs before the
 * framework handles them.
 */
package com.syverel.manysdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class GameActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes the activity itself, so GameAPI's Activity overload runs rather than the
        // Application one.
        GameAPI.getInstance().onCreate(this);
    }

    @Override
    protected void onDestroy() {
        GameAPI.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GameAPI.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GameAPI.getInstance().onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        GameAPI.getInstance().onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        GameAPI.getInstance().onStart();
    }

    @Override
    protected void onStop() {
        GameAPI.getInstance().onStop();
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        GameAPI.getInstance().onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("dev","GameActivity");
        GameAPI.getInstance().onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GameAPI.getInstance().onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // Components see the back press before super.onBackPressed applies the default handling.
        GameAPI.getInstance().onBackPressed();
        super.onBackPressed();
    }
}

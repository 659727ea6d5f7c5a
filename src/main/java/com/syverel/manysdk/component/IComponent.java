/*
 * Base contract for SDK components, which are created from the Application or from an Activity and
 * get activity results forwarded; the ads, auth, pay and share component interfaces extend it.
 */
package com.syverel.manysdk.component;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

/**
 * 组件接口 <br>
 * 组件类在被加载时向 ComponentManager 注册自己，之后收到生命周期回调
 */
public interface IComponent {

    void onCreate(Application application);

    void onCreate(Activity activity);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}

/*
 * Holds the SDK's pluggable components in one shared instance and passes host lifecycle events on
 * to them. registerComponent appends each component to an ordered list and also files it under
 * every capability interface it implements, and the getters return those auth, share, pay or ads
 * handlers. onCreate(Application) first loads the component classes named in the manifest
 * meta-data, then calls onCreate on every registered component. Activity creation and activity
 * results reach the whole list, while back presses reach only the ads component.
 */
package com.syverel.manysdk.component;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.syverel.manysdk.utils.LogUtils;
import com.syverel.manysdk.utils.ResUtils;
import com.syverel.manysdk.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名 ComponentManager
 *
 */
public class ComponentManager {
    /**
     * Created lazily by the first getInstance call; every caller then shares the same list and
     * capability slots.
     */
    private static ComponentManager _instance;

    /**
     * Registration order is callback order, because onCreate and onActivityResult walk this list
     * front to back. Registering the same object twice adds it twice, so it receives each callback
     * twice.
     */
    private List<IComponent> _registerComponents = new ArrayList<IComponent>();

    /**
     * Each slot stays null until a component of that type registers, and a later registration of
     * the same type replaces the earlier one.
     */
    private IComponentAuth _authComponent;
    private IComponentShare _shareComponent;
    private IComponentPay _payComponent;
    private IComponentAds _adsComponent;


    public static ComponentManager getInstance() {
        
        if (_instance == null) {
            _instance = new ComponentManager();
        }

        return _instance;
    }

    
    public void registerComponent(IComponent component) {
        _registerComponents.add(component);

        // The four checks are independent, so one object that implements both pay and ads fills
        // both slots.
        if (component instanceof IComponentAuth) {
            _authComponent = (IComponentAuth) component;
        }

        if (component instanceof IComponentShare) {
            _shareComponent = (IComponentShare) component;
        }

        if (component instanceof IComponentPay) {
            _payComponent = (IComponentPay) component;
        }

        if (component instanceof IComponentAds) {
            _adsComponent = (IComponentAds) component;
        }

        
    }

    
    public IComponentAuth getAuthComponent() {
        return _authComponent;
    }

    
    public IComponentShare getShareComponent() {
        return _shareComponent;
    }

    public IComponentPay getPayComponent() {
        LogUtils.i("这里的支付组件是" + _payComponent);
        return _payComponent;
    }

    public IComponentAds getAdsComponent() {
        return _adsComponent;
    }

    
    public void onCreate(Application application) {

        // 加载 meta-data 中 MANYSDK_COMPONENT* 声明的组件类
        Bundle applicationMetaDatas = ResUtils.getApplicationMetaData(application);
        if (applicationMetaDatas != null) {
            for (String key : applicationMetaDatas.keySet()) {
                if (key.startsWith("MANYSDK_COMPONENT")) {
                    String className = applicationMetaDatas.getString(key);
                    if (!Utils.isNullOrEmpty(className)) {
                        LogUtils.d(className);
                        try {
                            // Class.forName runs the class's static initializer, so a class that
                            // registers itself there is already in the list when the loop below
                            // runs. A name that cannot be found is printed and skipped.
                            Class.forName(className);
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }


        for (IComponent component : _registerComponents) {
            component.onCreate(application);
        }
    }

    
    public void onCreate(Activity activity) {

        for (IComponent component : _registerComponents) {
            component.onCreate(activity);
        }
    }

    
    public void onStart() {
    }

    
    public void onPause() {
    }

    
    public void onResume() {

    }

    
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    
    public void onRestart() {
    }

    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("qmr","ComponentManager");
        for (IComponent component :_registerComponents) {
            // Null entries in the list are skipped rather than called.
            if(component!=null){
                component.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    
    public void onDestroy() {
    }

    
    public void onNewIntent(Intent intent) {

    }

    
    public void onStop() {
    }

    public void onBackPressed() {
        // Nothing happens when no ads component has registered.
        if (_adsComponent != null) {
            _adsComponent.onBackPressed();
        }
    }
}

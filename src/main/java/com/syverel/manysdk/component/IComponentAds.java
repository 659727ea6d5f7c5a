/*
 * Ad component: plays an ad for a platform and show type, reporting through AdsListener, and also
 * receives back presses.
 */
package com.syverel.manysdk.component;

import com.syverel.manysdk.listener.AdsListener;

/**
 * 广告组件
 */
public interface IComponentAds extends IComponent {

    void playAds(String platform, String showType, AdsListener adsListener);

    void onBackPressed();
}

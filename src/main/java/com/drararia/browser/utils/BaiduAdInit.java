/*
 * Static entry points that take a context or splash activity, an ad id and a host layout; both
 * bodies are empty, so calling them has no effect.
 */
package com.drararia.browser.utils;

import android.content.Context;
import android.view.ViewGroup;

import com.drararia.browser.SplashActivity;

public class BaiduAdInit {

    //百度ad
    public static void initBaidu(Context context ,String adId, ViewGroup adlayout) {
    }

    public static void initSplashAd(final SplashActivity splashActivity,String adId, ViewGroup adlayout) {
    }
}

/*
 * Empty marker interface implemented by ad views such as SplashAd.
 */
package com.drararia.browser.ad;

public interface IAdView {
}

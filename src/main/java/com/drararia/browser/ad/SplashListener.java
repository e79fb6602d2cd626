/*
 * Callbacks from SplashAd for timeout dismissal, an image tap and a skip; each receives the ad
 * item, which may be null.
 */
package com.drararia.browser.ad;

public interface SplashListener {
    public void onDismiss(AdItem item);

    public void onClick(AdItem item);

    public void onJump(AdItem item);
}

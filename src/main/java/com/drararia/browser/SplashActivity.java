/*
 * Sets up the image loader and then shows a SplashAd as the whole screen, routing on its
 * callbacks. A dismissal or a skip opens BrowerseActivity, and a click on an ad opens
 * AdBrowerseActivity with the ad's webUrl under "data1". Each route goes through open, which also
 * finishes the splash.
 */
package com.drararia.browser;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.drararia.browser.ad.AdItem;
import com.drararia.browser.ad.SplashAd;
import com.drararia.browser.ad.SplashListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class SplashActivity extends Activity implements SplashListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        SplashAd splashAd = new SplashAd(this);
        splashAd.setAdListener(this);
        setContentView(splashAd);
    }

    @Override
    public void onDismiss(AdItem item) {
        open(new Intent(this, BrowerseActivity.class));
    }

    @Override
    public void onClick(AdItem item) {
        // A click without an ad item is handled as a dismissal.
        if (item == null) {
            onDismiss(null);
        } else {
            open(new Intent(this, AdBrowerseActivity.class).putExtra("data1", item.webUrl));
        }
    }

    @Override
    public void onJump(AdItem item) {
        // Skipping is handled the same way as a dismissal.
        onDismiss(item);
    }

    private void open(Intent intent) {
        startActivity(intent);
        // Finishing the splash removes it from the back stack, so backing out of the next screen
        // does not return here.
        finish();
    }
}

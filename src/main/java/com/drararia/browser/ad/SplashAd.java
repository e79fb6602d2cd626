/*
 * Full-screen splash ad view. Once it is attached to a window, it registers with the event bus and
 * requests an ad on a background thread. If the response carries an image URL, the bitmap is
 * loaded on the UI thread and shown. A 4-second timer then reports dismissal to the listener
 * unless the user first taps the image or the skip button, and either tap cancels the timer.
 * Detaching unregisters from the bus and cancels the timer.
 */
package com.drararia.browser.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drararia.analytics.net.HttpUtils;
import com.drararia.browser.R;
import com.drararia.browser.bus.BusMethad;
import com.drararia.browser.bus.RxBus;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashAd extends ViewGroup implements IAdView, View.OnClickListener {
    private AdItem adItem;
    private ImageView splash;
    private Handler handler;
    private SplashListener adListener;

    public SplashAd(Context context) {
        this(context, null);
    }

    public SplashAd(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SplashAd(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Runs through the bus on the worker thread (it is posted with isUi false), so the blocking
     * HTTP post stays off the UI thread. Only a 200 response is parsed. Missing keys become empty
     * strings through optString, and an empty imageUrl means no ad is shown.
     */
    @BusMethad(id = "getAdImage")
    private void getAdImage(Object... params) {
        HttpUtils.ResponseObj responseObj = HttpUtils.httpPost("http://ads.example:8089/imSdk/adRestfulApi/newWebAd",
                Collections.EMPTY_MAP);
        if (responseObj.code == 200) {
            adItem = new AdItem();
            try {
                Log.e("responseObj.result",responseObj.result);
                JSONObject object = new JSONObject(responseObj.result);
                adItem.imageUrl = object.optString("imageUrl");
                adItem.webUrl = object.optString("webUrl");
                // Hands off to showAd on the UI thread; the item goes along as a parameter, but
                // showAd reads the adItem field set just above.
                if (!TextUtils.isEmpty(adItem.imageUrl))
                RxBus.get()
                        .post("showAd", true, adItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Runs on the UI thread. RGB_565 uses half the memory per pixel of ARGB_8888 and drops alpha,
     * and ImageScaleType.NONE keeps the source size.
     */
    @BusMethad(id = "showAd")
    private void showAd(Object... params) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.NONE)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        ImageLoader.getInstance().loadImage(adItem.imageUrl, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            // Visibility is set only here, so a failed or cancelled load leaves the view's
            // visibility unchanged.
            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                setVisibility(VISIBLE);
                splash.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

    }

    /**
     * The listener may stay null; every callback site checks it before calling.
     */
    public void setAdListener(SplashListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Inflates the layout into this group and wires both the image and the skip button to onClick.
     * The Handler binds to the constructing thread's looper, which then runs the dismiss timer.
     */
    private void initView(Context ctx) {
        inflate(ctx, R.layout.ad_splash, this);
        findViewById(R.id.bt_ad_jump).setOnClickListener(this);
        splash = findViewById(R.id.fl_ad_splash_bg);
        splash.setOnClickListener(this);
        handler = new Handler();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children must be measured before onLayout reads their measured sizes; super then sizes
        // this group from the incoming specs.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration must come before the post, or getAdImage would have no subscriber to
        // receive it.
        RxBus.get().register(this);
        RxBus.get().post("getAdImage", false);
        // For example, if the view is attached at time t, onDismiss fires at t+4000 ms unless
        // jump, adClick or detaching cancels it first.
        handler.postDelayed(dismiss, 4000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        RxBus.get().unregister(this);
        handler.removeCallbacks(dismiss);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Every child is stacked at the top-left corner at its measured size, whatever bounds are
        // passed in.
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_ad_splash_bg:
                adClick();
                break;
            case R.id.bt_ad_jump:
                jump();
                break;
        }
    }

    /**
     * Only notifies the listener and does not hide the view, unlike jump; adItem is still null if
     * no ad arrived.
     */
    Runnable dismiss = new Runnable() {
        @Override
        public void run() {
            if (adListener != null) {
                adListener.onDismiss(adItem);
            }

        }
    };

    public void jump() {
        handler.removeCallbacks(dismiss);
        setVisibility(GONE);
        if (adListener != null) {
            adListener.onJump(adItem);
        }

    }

    /**
     * Stops the timer but leaves the view visible; the listener decides what happens next.
     */
    public void adClick() {
        handler.removeCallbacks(dismiss);
        if (adListener != null) {
            adListener.onClick(adItem);
        }

    }
}

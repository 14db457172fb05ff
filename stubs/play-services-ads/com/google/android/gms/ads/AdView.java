/* Stand-in for Google Mobile Ads (stubs/play-services-ads, see README): no ad network; a placeholder is shown. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private static final String TAG = AdView.class.getSimpleName();

    private AdListener mAdListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /** Every request is answered with the placeholder. */
    public void loadAd(AdRequest request) {
        Log.i(TAG, "loadAd: test devices " + request.mTestDevices);
        if (mAdListener != null) {
            mAdListener.onAdLoaded();
        }
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}

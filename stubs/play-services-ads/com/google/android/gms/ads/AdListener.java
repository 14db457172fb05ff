/* Stand-in for Google Mobile Ads (stubs/play-services-ads, see README): no ad network; a placeholder is shown. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}

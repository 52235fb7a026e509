// Stand-in for Google Mobile Ads' AdListener: receives the result of AdView.loadAd. There is no
// ad network here, so only onAdFailedToLoad is ever called.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    /**
     * errorCode is one of the AdRequest.ERROR_CODE_* values.
     */
    public void onAdFailedToLoad(int errorCode) {
    }
}

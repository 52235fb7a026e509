// Stand-in for Google Mobile Ads' AdView: a banner view that layouts can hold. There is no ad
// network here, so loadAd reports a network error to the listener at once and nothing is drawn.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Extends View here, while the real AdView is a ViewGroup.
 */
public class AdView extends View {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Calls the listener's onAdFailedToLoad with AdRequest.ERROR_CODE_NETWORK_ERROR before
     * returning; no ad is ever loaded.
     */
    public void loadAd(AdRequest adRequest) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
        }
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        adListener = null;
    }
}

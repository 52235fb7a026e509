// Stand-in for Google Mobile Ads' AdRequest: the request handed to AdView.loadAd. No request is
// ever sent, so the test devices it is built with are not kept.
package com.google.android.gms.ads;

public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "EMULATOR";

    /** The error code AdView.loadAd reports, since no ad network can be reached here. */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    private AdRequest() {
    }

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

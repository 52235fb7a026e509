// Stand-in for Google Mobile Ads' AdRequest: the request handed to AdView.loadAd. It only keeps
// the test devices it was built with; no request is ever sent.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "EMULATOR";

    /** The error code AdView.loadAd reports, since no ad network can be reached here. */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    private final List<String> testDevices;

    private AdRequest(List<String> testDevices) {
        this.testDevices = testDevices;
    }

    public static class Builder {
        private final List<String> testDevices = new ArrayList<String>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new ArrayList<String>(testDevices));
        }
    }
}

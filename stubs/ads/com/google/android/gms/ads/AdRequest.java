// Stand-in for the Google Mobile Ads AdRequest class, used because the SDK isn't served here.
// Reports results without network.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {}

    public static class Builder {
        public Builder addTestDevice(String deviceId) { return this; }

        public AdRequest build() { return new AdRequest(); }
    }
}

// Stand-in for the Facebook Audience Network NativeAdListener class, used because the SDK isn't served here.
// Reports results without network.
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}

// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest: the ad SDK is not rebuilt
// here; a request carries nothing because the stand-in AdView loads nothing.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

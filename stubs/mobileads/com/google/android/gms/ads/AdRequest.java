// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest (ads are not rebuilt here): an
// empty request made by AdRequest.Builder.
package com.google.android.gms.ads;

public class AdRequest {
    /** The error code every load answers with: no ad network is reachable, so there is no fill. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

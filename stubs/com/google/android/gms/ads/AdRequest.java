package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads request, which is not served here. It carries nothing.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        /**
         * Unlike the real builder, this one offers no targeting options.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

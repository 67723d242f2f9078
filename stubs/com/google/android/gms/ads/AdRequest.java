// Stand-in for the ad SDK's AdRequest: there is no ad server here, so a request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

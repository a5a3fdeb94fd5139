// A stand-in for the ad SDK's AdRequest: a request for an ad that no service answers.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

/*
 * Stand-in for the ad library's ad request and its builder, which GameActivity names (not rebuilt
 * here).
 */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public Builder addTestDevice(String testDevice) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}

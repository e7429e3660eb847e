/*
 * Stand-in for the ad view of the ad library that GameActivity names (not rebuilt here): it takes
 * the unit id and a request, shows no ad and sends nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdView {
    public AdView(Context context) {
    }

    public void setAdUnitId(String unitId) {
    }

    public void loadAd(AdRequest request) {
    }
}

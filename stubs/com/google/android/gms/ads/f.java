/*
 * Stand-in for the ad view of the ad library that GameActivity names (not rebuilt here): it takes
 * the unit id and a request, shows no ad and sends nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class f {
    public f(Context context) {
    }

    public void a(String unitId) {
    }

    public void a(b_2 request) {
    }
}

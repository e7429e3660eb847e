/*
 * Stand-in for the ad library's ad request that GameActivity names (not rebuilt here).
 */
package com.google.android.gms.ads;

public class b_2 {
}

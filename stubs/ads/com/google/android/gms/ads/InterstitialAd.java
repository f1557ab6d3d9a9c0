// Stand-in for the ads service's interstitial (not the real library): no ad ever loads, a() answers
// false and b() shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean a() {
        return false;
    }

    public void b() {
    }
}

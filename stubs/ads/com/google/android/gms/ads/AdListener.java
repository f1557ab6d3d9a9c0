// Stand-in for the ads service's listener (not the real library): no ad ever loads, so nothing
// calls these.
package com.google.android.gms.ads;

public class AdListener {
    public void a() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}

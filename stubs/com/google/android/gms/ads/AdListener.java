// Stand-in for the ad SDK's AdListener: a() is called once an ad has loaded.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void a() {
    }
}

// Stand-in for the Flurry SDK's tick event: b() fires one tick, and the ticks fired are counted.
package com.flurry.sdk;

public class lj {

    public static int fired;

    public void b() {
        fired++;
    }
}

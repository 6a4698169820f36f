// Stand-in for the Flurry SDK's safe runnable: run() runs a().
package com.flurry.sdk;

public abstract class lr implements Runnable {

    public abstract void a();

    @Override
    public final void run() {
        a();
    }
}

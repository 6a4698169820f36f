// Stand-in for the Flurry SDK's shared scheduler, on the main looper's handler.
package com.flurry.sdk;

import android.os.Handler;
import android.os.Looper;

public class jo {

    private static final jo INSTANCE = new jo();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static jo a() {
        return INSTANCE;
    }

    public void b(final Runnable runnable, final long delay) {
        handler.postDelayed(runnable, delay);
    }

    public void c(final Runnable runnable) {
        handler.removeCallbacks(runnable);
    }
}

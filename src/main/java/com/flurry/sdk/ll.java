package com.flurry.sdk;

public class ll {
    private static final String a = ll.class.getSimpleName();
    private long b = 1000L;
    private boolean c = true;
    private boolean d = false;
    private lr e = new lr() {
        // Runs the task and schedules it again while repeating and running.
        @Override
        public void a() {
            new lj().b();
            if (ll.this.c && ll.this.d) {
                jo.a().b(ll.this.e, ll.this.b);
            }
        }
    };

    public void a(long interval) {
        this.b = interval;
    }

    public void a(boolean repeating) {
        this.c = repeating;
    }

    public synchronized void a() {
        if (!this.d) {
            jo.a().b(this.e, this.b);
            this.d = true;
        }
    }

    public synchronized void b() {
        if (this.d) {
            jo.a().c(this.e);
            this.d = false;
        }
    }
}

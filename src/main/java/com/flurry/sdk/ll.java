/*
 * Holds a repeating task whose state lives in the interval, repeating and running fields.
 */
package com.flurry.sdk;

public class ll {
    private static final String TAG = ll.class.getSimpleName();
    private long interval = 1000L;
    private boolean repeating = true;
    private boolean running = false;
    /**
     * Each run passes the task back to jo.a().b while both repeating and running are true.
     */
    private lr task = new lr() {
        // Runs the task and schedules it again while repeating and running.
        @Override
        public void a() {
            new lj().b();
            if (ll.this.repeating && ll.this.running) {
                jo.a().b(ll.this.task, ll.this.interval);
            }
        }
    };

    public void a(long interval) {
        this.interval = interval;
    }

    public void a(boolean repeating) {
        this.repeating = repeating;
    }

    /**
     * Synchronized and guarded by running, so calling it twice hands the task over only once.
     */
    public synchronized void a() {
        if (!this.running) {
            jo.a().b(this.task, this.interval);
            this.running = true;
        }
    }

    /**
     * Clearing running also stops the task from being re-passed after a run already under way.
     */
    public synchronized void b() {
        if (this.running) {
            jo.a().c(this.task);
            this.running = false;
        }
    }
}

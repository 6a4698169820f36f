/*
 * Counts the increments of lj.fired while the main looper's clock advances. The test expects three
 * ticks in 350 ms at a 100 ms interval, none after b(), and one in 500 ms after a(false).
 */
package com.flurry.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The timer on Robolectric's clock: the main looper's scheduler.
 */
@RunWith(RobolectricTestRunner.class)
public class llTest {

	private static int ticksAfter(final long millis) {
		final int before = lj.fired;
		// idleFor runs every main-looper task that falls due within the given span of simulated
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		return lj.fired - before;
	}

	@Test
	public void aStartedTimerTicksEveryIntervalUntilStopped() {
		final ll timer = new ll();
		timer.a(100L);
		timer.a();
		timer.a();
		assertEquals(3, ticksAfter(350));
		timer.b();
		assertEquals(0, ticksAfter(500));

		timer.a(false);
		timer.a();
		assertEquals(1, ticksAfter(500));
	}
}

package com.drarodor.cloud2.common;

import static org.junit.Assert.assertEquals;

import android.widget.Chronometer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The exam order's payment countdown: shows mm分ss秒, counts down a second a tick and reports on the tick at zero. */
@RunWith(RobolectricTestRunner.class)
public class AnticlockwiseTest {
    @Test
    public void countsDownAndReportsAtZero() {
        Anticlockwise clock = new Anticlockwise(RuntimeEnvironment.getApplication(), null);
        int[] done = {0};
        clock.setOnTimeCompleteListener(() -> done[0]++);
        // 30 * 60 - 75 = 1725 s, which is 28 min 45 s.
        clock.setRemainingSeconds(30 * 60 - 75);
        assertEquals("28分45秒", clock.getText().toString());
        // Ticked by hand, so no real time passes; each tick takes one second off.
        Chronometer.OnChronometerTickListener tick = clock.getOnChronometerTickListener();
        clock.setRemainingSeconds(2);
        tick.onChronometerTick(clock);
        assertEquals("00分01秒", clock.getText().toString());
        tick.onChronometerTick(clock);
        assertEquals("00分00秒", clock.getText().toString());
        // At zero the text already shows 00分00秒, but nothing is reported until the next tick.
        assertEquals(0, done[0]);
        tick.onChronometerTick(clock); // the tick at zero stops the clock and reports
        assertEquals("00分00秒", clock.getText().toString());
        assertEquals(1, done[0]);
    }
}

/*
 * Checks the app's native routines through the application singleton: a 16-bit CRC over a byte
 * array, in both number and byte-pair form, and a heart-signal routine that is fed one sample at a
 * time and yields RR intervals and an HRV value.
 */
package com.zalderia.health;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NativeLibraryTest {

    @Test
    public void crcIsCrc16ModbusLowByteFirst() {
        HealthApplication app = HealthApplication.getInstance();
        // Empty input leaves the CRC at its starting value 0xFFFF, since no byte is folded in.
        assertEquals(0x4B37, app.crc16JNI("123456789".getBytes(StandardCharsets.US_ASCII)));
        assertEquals(0xFFFF, app.crc16JNI(new byte[0]));
        // makeCRC gives the same CRC as two bytes, low byte first: 0x4B37 becomes 0x37 then 0x4B.
        assertArrayEquals(new byte[]{0x37, 0x4B}, app.makeCRC("123456789".getBytes(StandardCharsets.US_ASCII)));
    }

    /** A 250 Hz signal with narrow beats 760 and 840 ms apart in turn, on a drifting baseline. */
    @Test
    public void rrIntervalsAndHrvComeFromTheBeats() {
        HealthApplication app = HealthApplication.getInstance();
        app.initHeart(250, false);
        List<Integer> rris = new ArrayList<>();
        float hrv = 0;
        // The first beat peaks at sample 100, and each later gap alternates 190 and 210 samples,
        // which at 250 Hz is 760 and 840 ms.
        int next = 100;
        int beat = 0;
        for (int i = 0; i < 250 * 30; i++) {
            // The baseline swings by ±300 with a period of about 2513 samples, roughly 10 s.
            int value = (int) (300 * Math.sin(i / 400.0));
            int d = i - next;
            // Each beat is seven samples wide and rises by 4000 at its centre, falling 1000 per
            // sample to 1000 at three samples off.
            if (d >= -3 && d <= 3) {
                value += 4000 - 1000 * Math.abs(d);
            }
            // The next beat is scheduled only on the pulse's last sample, so the window does not
            // move while a pulse is still being drawn.
            if (d == 3) {
                next += (beat++ % 2 == 0) ? 190 : 210;
            }
            app.makeHeartVal(value);
            int rri = (int) app.getRri();
            if (rri != 0) {
                rris.add(rri);
            }
            if (app.getHrv() != 0) {
                hrv = app.getHrv();
            }
        }
        // 7500 samples, starting at 100 with a 200-sample average gap, hold about 37 beats, so
        // more than 25 intervals are expected.
        assertEquals(true, rris.size() > 25);
        for (int rri : rris) {
            assertEquals(true, rri == 760 || rri == 840);
        }
        // Intervals alternating 760 and 840 ms have a mean of 800 and a standard deviation of 40.
        assertEquals(40, hrv, 2);
        app.initHeart(250, false);
        assertEquals(0, app.getHrv(), 0);
    }
}

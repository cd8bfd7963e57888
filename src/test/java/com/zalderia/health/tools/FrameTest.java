package com.zalderia.health.tools;

import android.os.Looper;

import com.zalderia.health.observer.SubObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Frames as the app builds them and as it puts the watch's notified pieces together.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameTest {

    @Test
    public void makeSendPutsTheWholeLengthAfterTheOpcodeAndTheCrcLowByteLast() {
        // CRC-16/MODBUS of 02 00 08 00 47 43 is 0x9871
        assertArrayEquals(new byte[]{0x02, 0x00, 0x08, 0x00, 0x47, 0x43, 0x71, (byte) 0x98},
                Tools.makeSend(new byte[]{0x02, 0x00, 0x47, 0x43}));
    }

    @Test
    public void receiveJoinsASplitFrameAndDropsAFrameWithABadCrc() {
        final List<byte[]> frames = new ArrayList<>();
        Observer observer = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                Map<String, Object> map = (Map<String, Object>) arg;
                if ((int) map.get("key") == 1) {
                    frames.add((byte[]) map.get(""));
                }
            }
        };
        SubObserver.getInstance().addObs(observer);
        // Payload 06 01 48 (72) becomes 06 01 07 00 48 CRC-low CRC-high: length 7 is 3 payload + 2
        // length + 2 CRC, so index 4 is the value byte.
        byte[] good = Tools.makeSend(new byte[]{0x06, 0x01, 72});
        byte[] bad = good.clone();
        bad[4] = 73;
        BleHandler handler = BleHandler.getInstance(RuntimeEnvironment.getApplication());

        // The good frame comes as 3 bytes, then its rest with the bad frame appended, then whole;
        // two copies must come out, none of the bad one.
        handler.receive(Arrays.copyOf(good, 3));
        handler.receive(Tools.byteMerger(Arrays.copyOfRange(good, 3, good.length), bad));
        handler.receive(good);
        // Observers are reached through the main looper, so it is idled before counting.
        shadowOf(Looper.getMainLooper()).idle();
        SubObserver.getInstance().delObs(observer);

        assertEquals(2, frames.size());
        assertArrayEquals(good, frames.get(0));
        assertArrayEquals(good, frames.get(1));
    }
}

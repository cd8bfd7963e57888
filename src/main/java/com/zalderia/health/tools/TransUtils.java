package com.zalderia.health.tools;

/**
 * Byte conversions of device fields.
 */
public class TransUtils {

    /**
     * Big-endian unsigned bytes to a number, e.g. {0x01, 0x02} gives 258.
     */
    public static int Bytes2Dec(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            // Only the last four bytes survive the shift. Four bytes with the top bit set give a
            // negative int, and an empty array gives 0.
            value = (value << 8) | (b & 0xff);
        }
        return value;
    }
}

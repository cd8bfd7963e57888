package com.zalderia.health.tools;

/**
 * Hex text to bytes.
 */
public class HexHandler {

    /**
     * "0299913f" gives {0x02, (byte) 0x99, (byte) 0x91, 0x3f}: two digits a byte, the first pair first.
     */
    public static byte[] toBytes(String hex) {
        // An odd last digit is dropped: "abc" gives one byte 0xab. A non-hex pair throws
        // NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}

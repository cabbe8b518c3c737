/*
 * Static helper that renders a byte array as a hex string twice as long as the input.
 */
package com.xy.lib;

public class ByteEncoder {
    private static final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Upper-case hex, two digits per byte: {0x1f, 0xa0} gives "1FA0".
     */
    public static String encode(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The mask drops sign bits: 0xA0 is -96 as a byte, it shifts to -6, and -6 & 0x0F is
            // 10, giving 'A'.
            out[i * 2] = HEX_DIGITS[(data[i] >> 4) & 0x0F];
            out[i * 2 + 1] = HEX_DIGITS[data[i] & 0x0F];
        }
        return new String(out);
    }
}

/*
 * Decodes a little-endian 32-bit integer from a byte array.
 */
package com.galsalor.emergency.ui.video.ez.util;

public class Packet {
    /**
     * 从 offset 处读取小端序的 4 字节整数
     */
    public static int byteArrayToInt_Little(byte[] bytes, int offset) {
        // Masking with 0xff stops sign extension. For example, bytes 01 02 00 00 give 0x0201,
        // which is 513. offset + 3 must lie inside the array.
        return (bytes[offset] & 0xff)
                | (bytes[offset + 1] & 0xff) << 8
                | (bytes[offset + 2] & 0xff) << 16
                | (bytes[offset + 3] & 0xff) << 24;
    }
}

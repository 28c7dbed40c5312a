/*
 * Parses the fixed stream header from unsigned bytes. The constructor reads up to index 5, so the
 * array needs at least six bytes or an index exception is thrown.
 */
package com.galsalor.emergency.model;

/**
 * 码流数据前 36 字节的帧头（小端序）：
 * 第 0 字节为编码类型（8 H.264，16 H.265），第 2-3 字节为宽，第 4-5 字节为高，其余保留。
 */
public class StreamHead {
    public static final int LENGTH = 36;

    private final char cCodecId;
    private final int usWidth;
    private final int usHeight;

    public StreamHead(byte[] head) {
        cCodecId = (char) (head[0] & 0xff);
        // Little-endian: bytes 0x80 and 0x07 give 0x0780, which is a width of 1920.
        usWidth = (head[2] & 0xff) | (head[3] & 0xff) << 8;
        usHeight = (head[4] & 0xff) | (head[5] & 0xff) << 8;
    }

    public char getcCodecId() {
        return cCodecId;
    }

    public int getUsWidth() {
        return usWidth;
    }

    public int getUsHeight() {
        return usHeight;
    }
}

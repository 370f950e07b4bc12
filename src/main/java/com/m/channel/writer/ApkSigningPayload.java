package com.m.channel.writer;

import java.nio.ByteBuffer;

/**
 * One id-value entry of the APK Signing Block.
 */
public class ApkSigningPayload {
    public final int id;
    public final ByteBuffer value;
    /**
     * Bytes the entry takes in the block: its 8-byte length, 4-byte id and the value.
     */
    public final int size;

    public ApkSigningPayload(int id, ByteBuffer value) {
        this.id = id;
        this.value = value;
        // Fixed from remaining() at construction, so a 5-byte value gives 17. Later moves of the
        // buffer's position are not reflected.
        this.size = 8 + 4 + value.remaining();
    }
}

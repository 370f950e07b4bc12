package com.m.channel.writer;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * The entries of an APK Signing Block, written out in the v2 layout.
 */
public class ApkSigningBlock {
    static final byte[] MAGIC = {'A', 'P', 'K', ' ', 'S', 'i', 'g', ' ', 'B', 'l', 'o', 'c', 'k', ' ', '4', '2'};

    public final List<ApkSigningPayload> payloads = new ArrayList<>();

    public void addPayload(ApkSigningPayload payload) {
        payloads.add(payload);
    }

    /**
     * Writes the block at the file pointer and returns its size field, which is the whole block
     * less the leading 8-byte size.
     */
    public long writeTo(RandomAccessFile file) throws IOException {
        // The total counts the trailing size, the magic and every entry, but not the leading size.
        // For example, one entry with a 10-byte value gives 8 + 16 + 22 = 46.
        long size = 8 + MAGIC.length;
        for (ApkSigningPayload payload : payloads) {
            size += payload.size;
        }
        // The extra 8 bytes hold the leading size field, so 46 needs a 54-byte buffer.
        ByteBuffer buffer = ByteBuffer.allocate((int) size + 8).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putLong(size);
        for (ApkSigningPayload payload : payloads) {
            // An entry's length counts its id and value but not the length field itself, hence the
            // 8 subtracted.
            buffer.putLong(payload.size - 8L);
            buffer.putInt(payload.id);
            // Copying from a duplicate leaves the payload's own position untouched.
            buffer.put(payload.value.duplicate());
        }
        buffer.putLong(size);
        buffer.put(MAGIC);
        file.write(buffer.array());
        return size;
    }
}

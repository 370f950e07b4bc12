/*
 * Helpers for the EOCD record and comment. readEocd loads the record together with its full
 * comment, and the short helpers read and write 16-bit values low byte first, matching the zip
 * format.
 */
package com.m.channel.common;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Little-endian helpers for the entries kept in the EOCD comment.
 */
public class V1Helper {

    /**
     * Returns the EOCD record plus comment and its file offset. The comment length comes first
     * because the record's position depends on it.
     */
    public static Pair<ByteBuffer, Long> readEocd(RandomAccessFile file) throws IOException {
        long commentLength = ApkFileUtil.findCommentLength(file.getChannel());
        long offset = file.length() - ApkFileUtil.EOCD_SIZE - commentLength;
        return new Pair<>(ApkFileUtil.read(file.getChannel(), offset, (int) (ApkFileUtil.EOCD_SIZE + commentLength)), offset);
    }

    /**
     * Writes only the low 16 bits. For example, 0x1234 gives byte 0x34, then 0x12.
     */
    public static void writeShort(int value, RandomAccessFile file) throws IOException {
        file.write(value & 0xFF);
        file.write((value >> 8) & 0xFF);
    }

    public static int readShort(RandomAccessFile file) throws IOException {
        int low = file.read();
        int high = file.read();
        // read() returns -1 at end of file, so the OR is negative if either byte was missing.
        if ((low | high) < 0) {
            throw new IOException("unexpected end of file");
        }
        return low | high << 8;
    }

    /**
     * Absolute reads, so the buffer's position is unchanged.
     */
    public static int readShortAt(ByteBuffer buffer, int index) {
        return (buffer.get(index) & 0xFF) | (buffer.get(index + 1) & 0xFF) << 8;
    }

    public static boolean matchesMagic(byte[] bytes) {
        return Arrays.equals(bytes, ChannelConstant.V1_MAGIC);
    }
}

/*
 * Locates parts of a zip/APK from its end. findCommentLength finds the end-of-central-directory
 * record, findCentralDirStartOffset reads the directory offset out of it, findApkSigningBlock
 * reads the block that ends just before the directory, and findIdValues splits that block into
 * id-keyed value slices. Each step takes the previous step's result, and every read goes through
 * read, which returns little-endian buffers.
 */
package com.m.channel.common;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the zip end record and the APK Signing Block (v2 format, little-endian).
 */
public class ApkFileUtil {
    /**
     * Charset for the text values stored in the block.
     */
    public static final Charset DEFAULT_CHARSET = StandardCharsets.UTF_8;
    /**
     * Compared with the first 4 bytes of a candidate EOCD record, read little-endian.
     */
    static final int EOCD_SIGNATURE = 0x06054b50;
    /**
     * Size of the fixed EOCD record without its comment.
     */
    public static final int EOCD_SIZE = 22;
    /**
     * Together with the next constant, compared against footer bytes 8 to 15 and 16 to 23 as two
     * little-endian longs.
     */
    static final long BLOCK_MAGIC_LO = 0x20676953204b5041L;
    static final long BLOCK_MAGIC_HI = 0x3234206b636f6c42L;

    /**
     * Tries comment lengths from 0 up to 65535, the most a 16-bit field holds, or the room the
     * file has. It accepts the first record whose signature matches and whose comment-length field
     * at byte 20 equals the length tried; a file with no comment matches at once on length 0. The
     * length check keeps signature bytes inside a comment from matching. Files under 22 bytes, or
     * with no match, throw.
     */
    public static long findCommentLength(FileChannel channel) throws IOException {
        long fileSize = channel.size();
        if (fileSize < EOCD_SIZE) {
            throw new IOException("not a zip file, size " + fileSize);
        }
        for (int commentLength = 0; commentLength <= 0xFFFF && commentLength <= fileSize - EOCD_SIZE; commentLength++) {
            ByteBuffer eocd = read(channel, fileSize - EOCD_SIZE - commentLength, EOCD_SIZE);
            if (eocd.getInt(0) == EOCD_SIGNATURE && (eocd.getShort(20) & 0xFFFF) == commentLength) {
                return commentLength;
            }
        }
        throw new IOException("end of central directory not found");
    }

    public static long findCentralDirStartOffset(FileChannel channel, long commentLength) throws IOException {
        // The 4-byte offset sits 6 bytes before the comment, and the mask reads it unsigned. For
        // example, with a 1000-byte file and no comment, bytes 994 to 997 are read.
        return read(channel, channel.size() - commentLength - 6, 4).getInt(0) & 0xFFFFFFFFL;
    }

    /**
     * Returns the whole block from its leading size field, paired with the file offset where it
     * starts.
     */
    public static Pair<ByteBuffer, Long> findApkSigningBlock(FileChannel channel, long centralDirOffset) throws IOException {
        // 32 bytes is the least that holds the 24-byte footer plus the leading 8-byte size.
        if (centralDirOffset < 32) {
            throw new IOException("no room for an APK Signing Block before offset " + centralDirOffset);
        }
        // The footer is the last 24 bytes before the central directory: a size long, then the
        // 16-byte magic.
        ByteBuffer footer = read(channel, centralDirOffset - 24, 24);
        if (footer.getLong(8) != BLOCK_MAGIC_LO || footer.getLong(16) != BLOCK_MAGIC_HI) {
            throw new IOException("no APK Signing Block before the central directory");
        }
        long size = footer.getLong(0);
        // The size counts everything after the leading 8-byte size. For example, a directory at
        // 4096 with size 100 puts the block at 3988 and reads 108 bytes.
        long blockOffset = centralDirOffset - size - 8;
        // A size of at least 24 covers the footer itself. The upper bound keeps size + 8 within an
        // int for the buffer allocation.
        if (size < 24 || blockOffset < 0 || size > Integer.MAX_VALUE - 8) {
            throw new IOException("APK Signing Block size out of range: " + size);
        }
        ByteBuffer block = read(channel, blockOffset, (int) (size + 8));
        // The leading and trailing copies of the size must agree.
        if (block.getLong(0) != size) {
            throw new IOException("APK Signing Block sizes differ: " + block.getLong(0) + " and " + size);
        }
        return new Pair<>(block, blockOffset);
    }

    /**
     * Entries run from byte 8 up to the footer at capacity - 24, each as an 8-byte length, a
     * 4-byte id and length - 4 value bytes. Each value is a slice sharing the block's bytes. A
     * later duplicate id replaces the earlier one, and insertion order is kept. Fewer than 12
     * bytes left, or a length under 4 or past the footer, throws.
     */
    public static Map<Integer, ByteBuffer> findIdValues(ByteBuffer block) throws IOException {
        Map<Integer, ByteBuffer> values = new LinkedHashMap<>();
        int end = block.capacity() - 24;
        int pos = 8;
        while (pos < end) {
            if (end - pos < 12) {
                throw new IOException("truncated APK Signing Block entry at " + pos);
            }
            long length = block.getLong(pos);
            if (length < 4 || length > end - pos - 8) {
                throw new IOException("APK Signing Block entry length out of range: " + length);
            }
            int id = block.getInt(pos + 8);
            ByteBuffer value = block.duplicate();
            value.limit(pos + 8 + (int) length).position(pos + 12);
            values.put(id, value.slice().order(ByteOrder.LITTLE_ENDIAN));
            // Skips the length field plus length bytes. For example, length 10 at pos 8 moves to
            // 26.
            pos += 8 + (int) length;
        }
        return values;
    }

    /**
     * Uses positional reads, which leave the channel's position alone, and loops because one read
     * may return fewer bytes. End of file before the buffer is full throws. The flipped buffer
     * reads from index 0.
     */
    static ByteBuffer read(FileChannel channel, long offset, int size) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.hasRemaining()) {
            if (channel.read(buffer, offset + buffer.position()) < 0) {
                throw new IOException("unexpected end of file at " + (offset + buffer.position()));
            }
        }
        buffer.flip();
        return buffer;
    }
}

/*
 * Writes extra key-value data into an APK file in place, in one of two locations chosen by
 * writeBlock's v argument. One location is entries appended to the ZIP end-of-central-directory
 * (EOCD) comment. The other is payloads in the signing block that sits before the central
 * directory. The signing-block path reads the existing id-value pairs and lets a BlockHandler
 * build a replacement block. It writes that block at the old block's offset, follows it with the
 * saved central directory and EOCD, then patches the central-directory offset stored in the EOCD.
 * writeAuthCode and writeApkChannel build payload bytes and both pass v = 2, so they always take
 * the signing-block path.
 */
package com.m.channel.writer;

import com.m.channel.XBoxUtils;
import com.m.channel.common.ApkFileUtil;
import com.m.channel.common.ChannelConstant;
import com.m.channel.common.Pair;
import com.m.channel.common.V1Helper;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BlockWriter {


    /**
     * 将authcode写入签名块的自定义键值对
     */
    public static void writeAuthCode(File file, String authcode) {
        JSONObject object = new JSONObject();
        try {
            object.put("auth_code", authcode);
            // Builds {"auth_code": authcode}, encodes the JSON text with XBoxUtils.encode and
            // stores the result's bytes in DEFAULT_CHARSET under a fixed id in the signing block;
            // if put throws a JSONException, nothing is written.
            writeBlock(file, 864550911, XBoxUtils.encode(object.toString()).getBytes(ApkFileUtil.DEFAULT_CHARSET), 2);
        } catch (JSONException ignored) {
        }
    }

    /**
     * Stores the raw apkChannel string, as bytes in the platform default charset, under its own
     * fixed id in the signing block, replacing any earlier value with that id.
     */
    public static void writeApkChannel(File file, String apkChannel) {
        JSONObject object = new JSONObject();
        try {
            object.put("apkChannel", apkChannel);
            XBoxUtils.encode(object.toString());
            writeBlock(file, 1134166015, apkChannel.getBytes(), 2);
        } catch (JSONException ignored) {
        }
    }


    /**
     * v == 1 writes the EOCD comment and any other value rewrites the signing block. V1 failures
     * and signing-block IOExceptions are rethrown as RuntimeException.
     */
    public static void writeBlock(File file, final int id, final byte[] data, int v) {

        // Any v other than 1, including 0 or 2, goes to the signing-block branch.
        if (v == 1) {
            //V1
            try {
                writeBlockV1(file, id, data);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else {
            rewriteBlock(file, new BlockHandler<Map<Integer, ByteBuffer>, ApkSigningBlock>() {
                @Override
                public ApkSigningBlock handle(Map<Integer, ByteBuffer> map) {
                    // Runs inside rewriteBlock after the filler entry has been taken out of map,
                    // so the block built here holds only the real payloads plus the new one.
                    ApkSigningBlock apkSigningBlock = new ApkSigningBlock();
                    // All other existing entries are carried over, in HashMap iteration order,
                    // before the new one is added in place of any old entry with its id.
                    map.remove(id);
                    for (Map.Entry<Integer, ByteBuffer> item : map.entrySet()) {
                        apkSigningBlock.addPayload(new ApkSigningPayload(item.getKey(), item.getValue()));
                    }
                    // The data array is wrapped without copying and set little-endian, the same
                    // order as the filler buffer padBlock allocates.
                    apkSigningBlock.addPayload(new ApkSigningPayload(id, ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN)));
                    return apkSigningBlock;
                }
            });
        }
    }

    /**
     * 向 V1 包的 EOCD 注释中写入数据
     *
     * @param file    参数
     * @param id      v1写入的 id 值
     * @param data    需要写入的数据
     * @throws Exception 错误提示
     */
    public static void writeBlockV1(File file, int id, final byte[] data) throws Exception {
        // A missing or non-regular file or null data is rejected before the file is opened; an
        // empty data array passes and still writes an entry with data length 0.
        if (file == null || !file.exists() || !file.isFile() || data == null) {
            throw new Exception("param error, file: " + file + ", channel: " + (data == null ? "null" : new String(data)));
        }
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(file, "rw");
            // The second value is used as the EOCD's start offset: offset + 20 is where the ZIP
            // format stores the two-byte comment length, which both comment branches below
            // rewrite.
            Pair<ByteBuffer, Long> pairs = V1Helper.readEocd(randomAccessFile);
            // The id goes out as four bytes in ByteBuffer's default big-endian order, unlike the
            // little-endian signing-block payloads.
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.putInt(id);
            byte[] idBytes = buffer.array();
            // For example, 10 data bytes give an entry of 4 + 10 + 4 + V1_MAGIC.length bytes, that
            // is 18 plus the marker length.
            int size = idBytes.length + data.length + 4 + ChannelConstant.V1_MAGIC.length; //  id + data + 两个2字节长度 + 结尾标记
            // A remaining size equal to EOCD_SIZE is taken to mean the file has no comment yet.
            if (pairs.getFirst().remaining() == ApkFileUtil.EOCD_SIZE) { //  没有写入过
                // With an empty comment, the comment-length field is the file's last two bytes, so
                // writing from there sets the new length and then appends the entry right after
                // it.
                randomAccessFile.seek(file.length() - 2L);
                V1Helper.writeShort(size, randomAccessFile);
                randomAccessFile.write(idBytes);
                V1Helper.writeShort(idBytes.length, randomAccessFile);
                randomAccessFile.write(data);
                V1Helper.writeShort(data.length, randomAccessFile);
                randomAccessFile.write(ChannelConstant.V1_MAGIC);
            } else {
                // Otherwise the file's last V1_MAGIC.length bytes decide whether the existing
                // comment already ends with the marker this method appends.
                long tag_pos = randomAccessFile.length() - ChannelConstant.V1_MAGIC.length;
                byte[] tail = new byte[ChannelConstant.V1_MAGIC.length];
                randomAccessFile.seek(tag_pos);
                randomAccessFile.readFully(tail);
                if (V1Helper.matchesMagic(tail)) {
                    // 已经写入过
                    long size_flag_pos = pairs.getSecond() + 20L;
                    long original_size = file.length();
                    // The old comment, marker included, is read in full; the marker is cut off and
                    // the earlier entries are written back unchanged, so the new entry follows
                    // them and a single marker again ends the comment.
                    randomAccessFile.seek(size_flag_pos);
                    int sz = V1Helper.readShort(randomAccessFile);
                    byte[] last_comment = new byte[sz];
                    randomAccessFile.read(last_comment);

                    randomAccessFile.seek(size_flag_pos);
                    byte[] last_entries = Arrays.copyOf(last_comment, sz - ChannelConstant.V1_MAGIC.length); // 先去掉已我们作为结尾标记的 comment
                    int size_new = size + last_entries.length;
                    V1Helper.writeShort(size_new, randomAccessFile);
                    randomAccessFile.write(last_entries);
                    randomAccessFile.write(idBytes);
                    V1Helper.writeShort(idBytes.length, randomAccessFile);

                    randomAccessFile.write(data);
                    V1Helper.writeShort(data.length, randomAccessFile);
                    randomAccessFile.write(ChannelConstant.V1_MAGIC);

                    // One old marker is removed and the marker counted in size takes its place, so
                    // the file grows by size minus the marker length; with 10 data bytes it grows
                    // by 18 bytes, whatever the marker length.
                    randomAccessFile.setLength(original_size + size - ChannelConstant.V1_MAGIC.length);

                } else {
                    //改变注释长度的时候就需要用新的来代替
                    int before_comment_length = V1Helper.readShortAt(pairs.getFirst(), 20);
                    // A foreign comment is kept, and the entry and the magic are appended after
                    // it. For example, an old length of 5 with 10 data bytes gives 23 + the magic
                    // length.
                    int new_comment_length = size + before_comment_length;

                    //首先应该是修改标记当前注释长度的字节从后面就需要添加新的注释内容就行了
                    randomAccessFile.seek(pairs.getSecond() + 20L);
                    V1Helper.writeShort(new_comment_length, randomAccessFile);
                    // Seeking past the EOCD and the foreign comment puts the new entry at the
                    // current end of the comment.
                    randomAccessFile.seek(pairs.getSecond() + ApkFileUtil.EOCD_SIZE + before_comment_length);
                    randomAccessFile.write(idBytes);
                    V1Helper.writeShort(idBytes.length, randomAccessFile);
                    randomAccessFile.write(data);

                    V1Helper.writeShort(data.length, randomAccessFile);
                    randomAccessFile.write(ChannelConstant.V1_MAGIC);
                }
            }
        } catch (Throwable e) {
            // The file is closed on any failure and the same throwable is rethrown.
            if (randomAccessFile != null) {
                randomAccessFile.close();
            }
            throw e;
        }
        if (randomAccessFile != null) {
            randomAccessFile.close();
        }
    }

    /**
     * Replaces the signing block in place with the block the handler builds from the current
     * id-value map. IOExceptions become RuntimeException; other throwables pass through after the
     * file is closed.
     */
    public static void rewriteBlock(File file, BlockHandler<Map<Integer, ByteBuffer>, ApkSigningBlock> handler) {
        try {
            RandomAccessFile raf = null;
            try {
                raf = new RandomAccessFile(file, "rw");
                FileChannel channel = raf.getChannel();
                long commentLength = ApkFileUtil.findCommentLength(channel);
                long centralDirOffset = ApkFileUtil.findCentralDirStartOffset(channel, commentLength);
                Pair<ByteBuffer, Long> signingBlock = ApkFileUtil.findApkSigningBlock(channel, centralDirOffset);
                // Copied into a HashMap so the handler can remove and iterate entries freely.
                final Map<Integer, ByteBuffer> items = new HashMap<>(ApkFileUtil.findIdValues(signingBlock.first));
                // The filler entry is dropped before the handler sees the map. If it was present,
                // padBlock rebuilds it to fit the new payloads instead of keeping its old size.
                boolean hasPaddingBlock = items.remove(1114793335) != null;
                final ApkSigningBlock apkSigningBlock = handler.handle(items);
                if (hasPaddingBlock) {
                    padBlock(apkSigningBlock);
                }
                long blockOffset = signingBlock.second;
                // Everything from the central directory to the end of the file, EOCD and comment
                // included, is kept in memory, because the new block can be longer or shorter than
                // the old one and would overwrite it or leave a gap.
                raf.seek(centralDirOffset);
                // 保存完整中央目录, 包括 End Of Central Directory
                final byte[] buffer = new byte[(int) (channel.size() - centralDirOffset)];
                raf.read(buffer);
                // 从签名块起始位置开始写, 先写签名块
                channel.position(blockOffset);
                // The channel shares raf's file pointer, so positioning the channel at blockOffset
                // makes writeTo start where the old block began.
                final long blockSize = apkSigningBlock.writeTo(raf);
                // 再将之前保存的中央目录和 End Of Central Directory 写回到签名块之后
                raf.write(buffer);
                // 之后的内容都不要了
                raf.setLength(raf.getFilePointer());
                // 修改 End Of Central Directory 里记录的中央目录偏移量
                raf.seek(channel.size() - commentLength - 6L);
                // The seek target lies 6 bytes before the comment, which is 16 bytes into the
                // EOCD, where the ZIP format keeps the central-directory offset; it is computed
                // from the truncated file's new size.
                final ByteBuffer offsetBuffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
                // This reduces to blockOffset + blockSize + 8. For example, a block at 1000 with
                // blockSize 4088 gives 5096.
                offsetBuffer.putInt((int) (blockSize + centralDirOffset + 8L - (centralDirOffset - blockOffset)));
                ((Buffer) offsetBuffer).flip();
                raf.write(offsetBuffer.array());
            } catch (Throwable t) {
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (Throwable ignored) {
                    }
                }
                throw t;
            }
            raf.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Adds a zero-filled payload under the filler id so that size, 32 plus every payload's size,
     * reaches a multiple of 4096.
     */
    public static void padBlock(ApkSigningBlock apkSigningBlock) {
        // 签名块总大小需对齐到 4096 字节, 不足时追加一个填充块 (扣除 4 字节 id 和 8 字节长度)
        int size = 32;
        for (ApkSigningPayload item : apkSigningBlock.payloads) {
            size += item.size;
        }
        // A size already on a multiple of 4096 gets no filler.
        int pad = size % 4096;
        if (pad != 0) {
            // For example, payloads totalling 4000 bytes give size 4032 and a 52-byte filler. A
            // remainder of 4090 makes left equal to -6, and adding 4096 gives a 4090-byte filler
            // that reaches the following multiple, 8192.
            int left = 4096 - pad - 4 - 8;
            if (left < 0) {
                left += 4096;
            }
            ByteBuffer buffer = ByteBuffer.allocate(left).order(ByteOrder.LITTLE_ENDIAN);
            apkSigningBlock.addPayload(new ApkSigningPayload(1114793335, buffer));
        }
    }
}

/*
 * Writes a channel string and an auth code into a signed APK through BlockWriter, then reopens the
 * file read-only and walks ApkFileUtil's lookups in order: comment length, central directory
 * offset, signing block, then its id/value entries. Each value is printed as UTF-8 text.
 */
package com.m.channel;

import com.m.channel.common.ApkFileUtil;
import com.m.channel.writer.BlockWriter;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Map;

/**
 * Writes a channel and an auth code into the signed APK named on the command line, then prints
 * the id/value entries of its signing block.
 */
public class ChannelExample {

    public static void main(String[] args) throws Exception {
        // Without an APK path the program exits with status 2. A missing channel or auth code
        // falls back to "example" or "example-auth".
        if (args.length < 1) {
            System.err.println("usage: ChannelExample <signed.apk> [channel] [auth code]");
            System.exit(2);
        }
        File apk = new File(args[0]);
        BlockWriter.writeApkChannel(apk, args.length > 1 ? args[1] : "example");
        BlockWriter.writeAuthCode(apk, args.length > 2 ? args[2] : "example-auth");
        try (RandomAccessFile raf = new RandomAccessFile(apk, "r")) {
            FileChannel channel = raf.getChannel();
            // The comment length must be found first, because the central directory offset is read
            // at a position counted back from the end of the file past the comment.
            long cd = ApkFileUtil.findCentralDirStartOffset(channel, ApkFileUtil.findCommentLength(channel));
            Map<Integer, ByteBuffer> values = ApkFileUtil.findIdValues(ApkFileUtil.findApkSigningBlock(channel, cd).getFirst());
            for (Map.Entry<Integer, ByteBuffer> entry : values.entrySet()) {
                byte[] value = new byte[entry.getValue().remaining()];
                // duplicate() copies out the bytes without moving the position of the buffer held
                // in the map.
                entry.getValue().duplicate().get(value);
                System.out.println(entry.getKey() + " = " + new String(value, ApkFileUtil.DEFAULT_CHARSET));
            }
        }
    }
}

/*
 * Tests BlockWriter against small APK-like files built on the fly. apk zips a single entry, cuts
 * the bytes at the central directory offset taken from the end-of-central-directory record, writes
 * an ApkSigningBlock into the gap and updates that record's offset. values then checks that the
 * result still opens as a zip with its entry intact, finds the signing block through ApkFileUtil,
 * checks its size against the expected alignment and returns its id-to-value map. The tests cover
 * the channel, the auth code and records added to the zip comment.
 */
package com.m.channel.writer;

import static org.junit.Assert.*;

import com.m.channel.common.ApkFileUtil;
import com.m.channel.common.ChannelConstant;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class BlockWriterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A one-entry zip with a signing block, padded if asked, before its central directory. */
    File apk(boolean padded, String comment) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("classes.dex"));
            out.write("dex".getBytes());
            out.setComment(comment);
        }
        byte[] z = zip.toByteArray();
        // The end-of-central-directory record is 22 fixed bytes plus the comment, so a "hello"
        // comment puts it at z.length - 27. This counts one byte per comment character.
        int eocd = z.length - 22 - (comment == null ? 0 : comment.length());
        // Bytes 16 to 19 of that record hold the central directory's start offset, little-endian.
        int cd = ByteBuffer.wrap(z).order(ByteOrder.LITTLE_ENDIAN).getInt(eocd + 16);
        ApkSigningBlock block = new ApkSigningBlock();
        block.addPayload(new ApkSigningPayload(0x7109871a, ByteBuffer.wrap("sig".getBytes())));
        // The padded file gets a second payload of 100 zero bytes, which makes the block larger
        // before it is realigned.
        if (padded) block.addPayload(new ApkSigningPayload(1114793335, ByteBuffer.allocate(100)));
        File file = tmp.newFile();
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.write(z, 0, cd);
            long size = block.writeTo(raf);
            // The central directory and the end record follow the block unchanged, but the offset
            // stored inside them is now stale.
            raf.write(z, cd, z.length - cd);
            // The file has grown by the block's length, so the old record offset plus that growth
            // finds the same offset field again.
            raf.seek(raf.length() - z.length + eocd + 16);
            // The new start is cd + size + 8; for example, cd 60 and size 100 give 168.
            raf.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt((int) (cd + size + 8)).array());
        }
        return file;
    }

    /** The signing block's entries, once the file is seen to open as a zip with a block of the alignment. */
    static Map<Integer, ByteBuffer> values(File file, int alignment) throws Exception {
        try (ZipFile zip = new ZipFile(file)) {
            // Reading the entry back proves that the rewritten file is still a readable zip.
            assertEquals("dex", new String(zip.getInputStream(zip.getEntry("classes.dex")).readAllBytes()));
        }
        try (FileChannel ch = new RandomAccessFile(file, "r").getChannel()) {
            // Each lookup feeds the next: the comment length gives the central directory start,
            // and that start gives the signing block.
            ByteBuffer block = ApkFileUtil.findApkSigningBlock(ch, ApkFileUtil.findCentralDirStartOffset(ch, ApkFileUtil.findCommentLength(ch))).first;
            // An alignment of 1 accepts a block of any size.
            assertEquals(0, block.capacity() % alignment);
            return ApkFileUtil.findIdValues(block);
        }
    }

    static String text(ByteBuffer value) {
        return ApkFileUtil.DEFAULT_CHARSET.decode(value.duplicate()).toString();
    }

    @Test
    public void writeApkChannelKeepsEntriesRealignsAndMovesCentralDirectory() throws Exception {
        File file = apk(true, null);
        BlockWriter.writeApkChannel(file, "channel");
        // After the channel is written, the block is expected to be a multiple of 4096 bytes and
        // to still hold the original signature.
        Map<Integer, ByteBuffer> values = values(file, 4096);
        assertEquals("channel", text(values.get(1134166015)));
        assertEquals("sig", text(values.get(0x7109871a)));
        // An empty file is not an APK, so the write fails with a RuntimeException.
        assertThrows(RuntimeException.class, () -> BlockWriter.writeApkChannel(tmp.newFile(), "channel"));
    }

    @Test
    public void writeAuthCodeStoresEncodedJson() throws Exception {
        File file = apk(false, null);
        BlockWriter.writeAuthCode(file, "A1");
        // The auth code is stored as Base64 of a one-key JSON object, and the block needs no
        // alignment here.
        assertEquals("{\"auth_code\":\"A1\"}", new String(Base64.getDecoder().decode(text(values(file, 1).get(864550911)))));
    }

    @Test
    public void writeBlockV1AppendsToTheEocdComment() throws Exception {
        File file = apk(false, null);
        BlockWriter.writeBlock(file, 7, "one".getBytes(), 1);
        BlockWriter.writeBlock(file, 8, "two".getBytes(), 1);
        String magic = new String(ChannelConstant.V1_MAGIC);
        String all = new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
        // The second record comes after the first, and a single magic closes the comment.
        assertTrue(all.endsWith("\0\0\0\7\4\0one\3\0\0\0\0\10\4\0two\3\0" + magic));
        // The magic appears only once in the whole file, so an append does not leave an older
        // trailer behind.
        assertEquals(all.indexOf(magic), all.lastIndexOf(magic));
        values(file, 1);

        File foreign = apk(false, "hello");
        BlockWriter.writeBlock(foreign, 7, "one".getBytes(), 1);
        // A comment the zip already had is kept in front of the new record.
        assertTrue(new String(Files.readAllBytes(foreign.toPath())).endsWith("hello\0\0\0\7\4\0one\3\0" + magic));
        values(foreign, 1);

        try {
            BlockWriter.writeBlock(new File(tmp.getRoot(), "missing.apk"), 7, "one".getBytes(), 1);
            fail();
        } catch (RuntimeException e) {
            // A file that does not exist fails with a RuntimeException whose cause carries the
            // "param error" message.
            assertTrue(e.getCause().getMessage().startsWith("param error"));
        }
    }
}

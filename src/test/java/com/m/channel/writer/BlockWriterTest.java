package com.m.channel.writer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class BlockWriterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A one-entry zip with an APK Signing Block (a v2 entry, and padding if asked) before its central directory. */
    static File apk(File dir, boolean padded, String comment) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("classes.dex"));
            out.write("dex".getBytes());
            if (comment != null) out.setComment(comment);
        }
        byte[] z = zip.toByteArray();
        ByteBuffer zb = ByteBuffer.wrap(z).order(ByteOrder.LITTLE_ENDIAN);
        int eocd = z.length - 22 - (comment == null ? 0 : comment.length());
        int cd = zb.getInt(eocd + 16);
        ApkSigningBlock block = new ApkSigningBlock();
        block.addPayload(new ApkSigningPayload(0x7109871a, ByteBuffer.wrap("signature".getBytes())));
        if (padded) block.addPayload(new ApkSigningPayload(1114793335, ByteBuffer.allocate(100)));
        File file = new File(dir, "app.apk");
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.write(z, 0, cd);
            long size = block.writeTo(raf);
            raf.write(z, cd, z.length - cd);
            raf.seek(raf.length() - 22 - (comment == null ? 0 : comment.length()) + 16);
            raf.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt((int) (cd + size + 8)).array());
        }
        return file;
    }

    static Map<Integer, ByteBuffer> values(File file) throws Exception {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            long cd = ApkFileUtil.findCentralDirStartOffset(raf.getChannel(), ApkFileUtil.findCommentLength(raf.getChannel()));
            ByteBuffer block = ApkFileUtil.findApkSigningBlock(raf.getChannel(), cd).getFirst();
            return ApkFileUtil.findIdValues(block);
        }
    }

    static String text(ByteBuffer value) {
        return StandardCharsets.UTF_8.decode(value.duplicate()).toString();
    }

    static void assertOpens(File file) throws Exception {
        try (ZipFile zip = new ZipFile(file)) {
            assertEquals("dex", new String(zip.getInputStream(zip.getEntry("classes.dex")).readAllBytes()));
        }
    }

    @Test
    public void writeApkChannelKeepsEntriesRealignsAndMovesCentralDirectory() throws Exception {
        File file = apk(tmp.getRoot(), true, null);
        BlockWriter.writeApkChannel(file, "channel");
        Map<Integer, ByteBuffer> values = values(file);
        assertEquals("channel", text(values.get(1134166015)));
        assertEquals("signature", text(values.get(0x7109871a)));
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            long cd = ApkFileUtil.findCentralDirStartOffset(raf.getChannel(), 0);
            assertEquals(0, (ApkFileUtil.findApkSigningBlock(raf.getChannel(), cd).getFirst().capacity()) % 4096);
        }
        assertOpens(file);
    }

    @Test
    public void writeAuthCodeStoresEncodedJson() throws Exception {
        File file = apk(tmp.getRoot(), false, null);
        BlockWriter.writeAuthCode(file, "A1");
        String stored = text(values(file).get(864550911));
        assertEquals("{\"auth_code\":\"A1\"}", new String(Base64.getDecoder().decode(stored), StandardCharsets.UTF_8));
        assertOpens(file);
    }

    @Test
    public void writeBlockV1AppendsToTheEocdComment() throws Exception {
        File file = apk(tmp.getRoot(), false, null);
        BlockWriter.writeBlock(file, 7, "one".getBytes(), 1);
        BlockWriter.writeBlock(file, 8, "two".getBytes(), 1);
        byte[] bytes = Files.readAllBytes(file.toPath());
        String all = new String(bytes, StandardCharsets.ISO_8859_1);
        String magic = new String(ChannelConstant.V1_MAGIC, StandardCharsets.ISO_8859_1);
        assertTrue(all.endsWith("two\3\0" + magic));
        assertEquals(all.indexOf(magic), all.lastIndexOf(magic));
        assertTrue(all.contains("\0\0\0\7\4\0one\3\0\0\0\0\10\4\0two"));
        assertOpens(file);

        File foreign = apk(tmp.newFolder(), false, "hello");
        BlockWriter.writeBlock(foreign, 7, "one".getBytes(), 1);
        String kept = new String(Files.readAllBytes(foreign.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(kept.endsWith("hello" + "one\3\0" + magic));
        assertOpens(foreign);

        try {
            BlockWriter.writeBlock(new File(tmp.getRoot(), "missing.apk"), 7, "one".getBytes(), 1);
            throw new AssertionError("no exception");
        } catch (RuntimeException e) {
            assertTrue(e.getCause().getMessage().startsWith("param error"));
        }
    }
}

/*
 * Checks FileDigest.computeMd5 against PageTestBase.md5. A small file is hashed whole, while a
 * large one is hashed by its first and last SAMPLE bytes only. The hex result must keep leading
 * zeros to 32 digits, and a folder must give null.
 */
package velvilia.plat.util;

import static com.obvadex.zhuanqian.ui.activity.PageTestBase.md5;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileDigestTest {
    /**
     * 256 << 10 is 262144 bytes (256 KiB), the length of each sampled end.
     */
    private static final int SAMPLE = 256 << 10;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File write(byte[] data) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), data);
        return f;
    }

    @Test
    public void smallWholeLargeHeadAndTailFolderNull() throws Exception {
        byte[] small = "hello offer wall".getBytes("UTF-8");
        assertEquals(md5(small), FileDigest.computeMd5(write(small)));

        for (int size : new int[] {300 << 10, 1 << 20}) { // head and tail overlap; then apart
            byte[] big = new byte[size];
            for (int i = 0; i < size; i++)
                big[i] = (byte) (i * 31 + i / 7);
            // md5 is fed head and tail in turn, so overlapping bytes count twice. At 300 KiB
            // (307200 bytes) the tail starts at 45056, inside the head; at 1 MiB it starts at
            // 786432.
            String expected = md5(Arrays.copyOf(big, SAMPLE), Arrays.copyOfRange(big, size - SAMPLE, size));
            assertEquals(expected, FileDigest.computeMd5(write(big)));
        }
        // All zeros at first, then only the byte at 524288 changes, which lies in neither sampled
        // end.
        byte[] big = new byte[1 << 20];
        String before = FileDigest.computeMd5(write(big));
        big[big.length / 2] = 1; // the middle of a large file is not sampled
        assertEquals(before, FileDigest.computeMd5(write(big)));

        assertNull(FileDigest.computeMd5(tmp.newFolder()));
    }

    @Test
    public void leadingZeroDigitsAreKept() throws Exception {
        byte[] data = null;
        // Tries "apk 0", "apk 1", and so on until a digest starts with '0', so a result that
        // dropped leading zeros would show as fewer than 32 digits.
        for (int i = 0; data == null; i++) {
            byte[] candidate = ("apk " + i).getBytes("UTF-8");
            if (md5(candidate).startsWith("0"))
                data = candidate;
        }
        String digest = FileDigest.computeMd5(write(data));
        assertEquals(32, digest.length());
        assertEquals(md5(data), digest);
    }
}

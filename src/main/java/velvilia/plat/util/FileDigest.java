/*
 * Computes an MD5 hex string over sampled bytes of a file rather than its full content. It returns
 * null for a path that is not a regular file, and also on any exception thrown while reading or
 * hashing.
 */
package velvilia.plat.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 文件摘要计算工具类，对大文件只采样开头和结尾各256KB来计算Md5
 */
public final class FileDigest {
    public static String computeMd5(File f) {
        if(!f.isFile()){
            return null;
        }

        int sampleLength = 256 << 10;//采样长度
        final byte[] buffer = new byte[8192];
        //开始采样

        RandomAccessFile rndf = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            rndf = new RandomAccessFile(f, "r");
            long length = rndf.length();
            int readLen;
            int l = sampleLength;

            // l counts the head bytes still to hash. For a file shorter than the sample, that is
            // the whole file. For an empty file it is 0, and the first read returns -1.
            if (sampleLength > length) {
                l = (int) length;
            }

            while ((readLen = rndf.read(buffer, 0, buffer.length)) != -1) {
                l -= readLen;

                // Trims the last read to the sample boundary. For example, with 100 bytes left and
                // 8192 read, l becomes -8092 and readLen becomes 100.
                if(l < 0){//去掉超出采样长度的部分
                    readLen += l;
                }

                digest.update(buffer, 0, readLen);

                if (l <= 0) {//已经检测完指定长度了
                    break;
                }
            }


            // The tail runs from length minus 256 KiB to the end. A 1 MiB file hashes 0–256 KiB
            // and then 768 KiB–1 MiB. A 300 KiB file hashes 0–256 KiB and then 44–300 KiB, so the
            // two ranges overlap.
            if(length > sampleLength){//开始结尾的采样
                rndf.seek(length - sampleLength);

                while ((readLen = rndf.read(buffer, 0, buffer.length)) != -1) {
                    digest.update(buffer, 0, readLen);
                }
            }

            // Padded to 32 hex digits, leading zeros kept.
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (rndf != null) {
                try {
                    rndf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

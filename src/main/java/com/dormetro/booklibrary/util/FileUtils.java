/*
 * Helpers for local book files: getting a display name from a path, and guessing a text file's
 * encoding from its first 64 KB. getCharset reads that sample and checks byte order marks. Without
 * a mark it asks isUtf8 whether the sample decodes strictly as UTF-8, and otherwise falls back to
 * GBK.
 */
package com.dormetro.booklibrary.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.Charset;

/**
 * 本地书文件工具
 */
public class FileUtils {

    /**
     * 文件名，不带目录和扩展名："/sdcard/a/三体.txt" -> "三体"
     */
    public static String getFileName(String path) {
        if (path == null) {
            return "";
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps names that begin with a dot whole: ".hidden" stays ".hidden", and
        // "a.b.txt" becomes "a.b".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * 判断 txt 的编码：看 BOM，没有 BOM 时前 64K 能按 UTF-8 解出就是 UTF-8，否则按 GBK。
     * 空文件返回 null
     */
    public static String getCharset(String path) throws IOException {
        byte[] head = new byte[64 * 1024];
        int len = 0;
        InputStream in = new FileInputStream(path);
        try {
            int n;
            // read may return fewer bytes than asked for, so the loop keeps filling until it has
            // 64 KB or reaches the end of the file.
            while (len < head.length && (n = in.read(head, len, head.length - len)) != -1) {
                len += n;
            }
        } finally {
            in.close();
        }
        if (len == 0) {
            return null;
        }
        // The BOM checks run in the order UTF-8, UTF-16LE, UTF-16BE; a file with a UTF-8 BOM
        // returns before the decoder runs.
        if (len >= 3 && (head[0] & 0xff) == 0xEF && (head[1] & 0xff) == 0xBB && (head[2] & 0xff) == 0xBF) {
            return "UTF-8";
        }
        if (len >= 2 && (head[0] & 0xff) == 0xFF && (head[1] & 0xff) == 0xFE) {
            return "UTF-16LE";
        }
        if (len >= 2 && (head[0] & 0xff) == 0xFE && (head[1] & 0xff) == 0xFF) {
            return "UTF-16BE";
        }
        return isUtf8(head, len) ? "UTF-8" : "GBK";
    }

    private static boolean isUtf8(byte[] bytes, int len) {
        CharsetDecoder decoder = Charset.forName("UTF-8").newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT);
        // One char per input byte is enough room, because UTF-8 never yields more UTF-16 units
        // than bytes, so decoding cannot stop early for lack of space.
        CharBuffer out = CharBuffer.allocate(len);
        // endOfInput=false：截断在多字节字符中间的结尾不算错
        CoderResult result = decoder.decode(ByteBuffer.wrap(bytes, 0, len), out, false);
        // Only malformed or unmappable input counts; an underflow result is not an error.
        return !result.isError();
    }
}

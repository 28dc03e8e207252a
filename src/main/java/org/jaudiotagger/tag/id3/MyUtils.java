/*
 * Helpers for ID3 tag text that take a file's lowercase extension, build strings from byte ranges
 * in a named charset, and reinterpret text read as ISO-8859-1 by turning it back into its bytes
 * and decoding those as GBK or UTF-8.
 */
package org.jaudiotagger.tag.id3;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

public class MyUtils
{

    /**
     * Each char up to 255 maps to one byte, and any other char makes encode throw.
     */
    public static CharsetEncoder sEncoder = Charset.forName("ISO-8859-1").newEncoder();
    private static CharsetDecoder sDecoder = Charset.forName("GBK").newDecoder();
    private static CharsetDecoder sUtf8Decoder = Charset.forName("UTF-8").newDecoder();
    public static String getExtension(File file)
    {
        String lowercased = file.getName().toLowerCase();
        // "a.tar.MP3" gives "mp3", while a name with no dot or a trailing dot gives "".
        int i = lowercased.lastIndexOf(".");
        if (i == -1) {
            return "";
        }
        return lowercased.substring(i + 1);
    }
    
    public static String getString(byte[] data, int pos, int len, String enc)
    {
        try
        {
            return new String(data, pos, len, enc);
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            // Wrapping lets callers skip catching an unknown charset name.
            throw new RuntimeException(e);
        }
    }

    public static String convertGBK(String str) {
        try
        {
            ByteBuffer buffer = sEncoder.encode(CharBuffer.wrap(str));
            // Bytes that are not valid GBK throw, so such input returns unchanged.
            str = sDecoder.decode(buffer).toString();
        } catch (Exception e)
        {
            // Not convertible: keep the original string
        }
        return str;
    }

    public static String convertUTF(String str) {
        try
        {
            ByteBuffer buffer = sEncoder.encode(CharBuffer.wrap(str));
            str = sUtf8Decoder.decode(buffer).toString();
        } catch (Exception e)
        {
            // Not convertible: keep the original string
        }
        return str;
    }
}

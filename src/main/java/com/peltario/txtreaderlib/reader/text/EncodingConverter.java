/*
 * Undoes a wrong decoding by encoding the text back with from and decoding those bytes with to.
 * With ISO-8859-1 as from, each char below 256 gives back exactly one byte.
 */
package com.peltario.txtreaderlib.reader.text;

/**
 * Repairs text decoded with the wrong charset: the characters are turned back into the bytes of
 * the charset they were decoded with and decoded again with the right one.
 */
public class EncodingConverter {
    /** Archive names without a Unicode form are stored in the legacy code page and read as Latin-1. */
    public static final String FROM_ENCODING = "ISO-8859-1";
    public static final String TO_ENCODING = "GBK";

    public static String convert(String text, String from, String to) {
        if (text == null) {
            return null;
        }
        try {
            return new String(text.getBytes(from), to);
        } catch (Exception e) {
            return text;
        }
    }
}

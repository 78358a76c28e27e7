/*
 * Converts between byte arrays and standard Base64 text with '=' padding and no line breaks. Two
 * lookup tables built in static blocks drive both directions. The encode table maps 6-bit values
 * to characters. The decode table maps ASCII codes back and marks every other code -1, so one
 * array lookup also validates a character. decode first compacts whitespace out of a copy of the
 * input and then needs a multiple of four characters; it returns null for malformed text rather
 * than throwing.
 */
package com.peltario.comic.encrypt;

/**
 * 实现从byte阵列到Base64 ASCII字符串之间转换的工具类。
 *
 */
public final class Base64Codec {
    private static final int BYTE_BITS = 8;
    /**
     * SIXBIT_SIZE is 64 and ASCII_SIZE is 128, so the decode table covers only 7-bit codes.
     */
    private static final int SIXBIT_SIZE = 1 << (Byte.SIZE - 2);
    private static final int ASCII_SIZE = 1 << (Byte.SIZE - 1);
    /**
     * As an int this is -128; cast to byte it is 0x80, the sign bit tested before each shift so
     * that negative bytes can be corrected.
     */
    private static final int NEGATIVE_BYTE_MASK = -1 << (BYTE_BITS - 1);
    private static final int TRIPLET_BITS = BYTE_BITS * 3;
    /**
     * QUARTET_BITS is 16, the leftover bit count when two bytes remain after the last full
     * triplet.
     */
    private static final int QUARTET_BITS = BYTE_BITS * 2;
    private static final char PAD_CHAR = '=';
    
    /**
     * 六位解码表。
     */
    private static final byte[] DECODE_TABLE = new byte[ASCII_SIZE];

    static {
        for (int idx = 0; idx < DECODE_TABLE.length; ++idx) {
            // -1 marks codes outside the alphabet, including '=', so padding never counts as a
            // Base64 char and is handled separately.
            DECODE_TABLE[idx] = (byte) -1;
        }

        for (int idx = 'Z'; idx >= 'A'; --idx) {
            DECODE_TABLE[idx] = (byte) (idx - 'A');
        }

        for (int idx = 'z'; idx >= 'a'; --idx) {
            DECODE_TABLE[idx] = (byte) (idx - 'a' + 26);
        }

        for (int idx = '9'; idx >= '0'; --idx) {
            DECODE_TABLE[idx] = (byte) (idx - '0' + 52);
        }

        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;
    }
    /**
     * 编码表。
     */
    private static final char[] ENCODE_TABLE = new char[SIXBIT_SIZE];

    static {
        for (int idx = 0; idx <= 25; ++idx) {
            ENCODE_TABLE[idx] = (char) ('A' + idx);
        }

        for (int idx = 26, end = 51, base = 'a'; idx <= end; ++idx) {
            ENCODE_TABLE[idx] = (char) (base + idx - 26);
        }

        for (int idx = 52, end = 61, base = '0'; idx <= end; ++idx) {
            ENCODE_TABLE[idx] = (char) (base + idx - 52);
        }
        
        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }

    /**
     * 测试字符是否为空格字符。
     *
     * @param chr 输入字符。
     * @return 如果字符是空格字符，则为TRUE。
     */
    private static boolean isWhitespace(char chr) {
        // Only these four characters are skipped; any other stray character makes decode return
        // null.
        return chr == ' ' || chr == '\r' || chr == '\n' || chr == '\t';
    }

    /**
     * 测试字符是否为pad字符。
     *
     * @param chr 输入字符。
     * @return 如果字符是pad字符，则为TRUE。
     */
    private static boolean isPadChar(char chr) {
        return chr == PAD_CHAR;
    }

    /**
     * 测试字符是否为Base64字符。
     *
     * @param chr 输入字符。
     * @return 如果字符是Base64字符，则为真。
     */
    private static boolean isBase64Char(char chr) {
        // The range check runs first, so chars of 128 and above never index past the table.
        return (chr < ASCII_SIZE && DECODE_TABLE[chr] != (byte) -1);
    }

    /**
     * Base64编码传递的字节阵列。此方法不添加行终止符。
     *
     * @param unencoded 未编码字节。如果{@code null}返回{@code null}。
     * @return Base64编码值，或{@code null}输入字节。
     */
    public static String encode(byte[] unencoded) {
        String encoded = null;
        
        if (unencoded != null) {
            final int numBits = unencoded.length * BYTE_BITS;

            // An empty array gives an empty string, while null input skips the block and returns
            // null.
            if (numBits == 0) {
                return ""; //$NON-NLS-1$
            }

            final int remBits = numBits % TRIPLET_BITS;
            final int numTriplets = numBits / TRIPLET_BITS;
            // Output is four chars per three bytes, rounded up: 4 bytes are one triplet plus 8
            // leftover bits, so 8 chars.
            final char[] encodedBuf = new char[(remBits == 0)
                    ? 4 * numTriplets : 4 * (numTriplets + 1)];
            
            int encodedIndex = 0;
            int dataIndex = 0;

            // encode triplets.
            for (int triplet = 0; triplet < numTriplets; ++triplet) {
                final byte byte1 = unencoded[dataIndex++];
                final byte byte2 = unencoded[dataIndex++];
                final byte byte3 = unencoded[dataIndex++];
                
                // For "Man" (0x4D 0x61 0x6E) the four indices come out as 19, 22, 5 and 46, giving
                // "TWFu"; highBits1 and lowBits2 carry the bits each byte passes into the next
                // six-bit group.
                final byte highBits1 = (byte) (byte2 & 0x0F);
                final byte lowBits2 =
                    (byte) (byte1 & 0x03);
                
                // Java's >> copies the sign bit, so for a negative byte the XOR clears the copied
                // high bits: 0xFF >> 2 gives -1, and XOR with 0xC0 leaves 63, the unsigned result.
                byte quartet1 =
                        ((byte1 & (byte) NEGATIVE_BYTE_MASK) == 0x00)
                            ? (byte) (byte1 >> 2)
                            : (byte) ((byte1 >> 2) ^ (byte) 0xC0);

                byte quartet2 =
                        ((byte2 & (byte) NEGATIVE_BYTE_MASK) == 0x00)
                            ? (byte) (byte2 >> 4)
                            : (byte) ((byte2 >> 4) ^ (byte) 0xF0);

                byte quartet3 =
                        ((byte3 & (byte) NEGATIVE_BYTE_MASK) == 0x00)
                            ? (byte) (byte3 >> 6)
                            : (byte) ((byte3 >> 6) ^ (byte) 0xFC);

                encodedBuf[encodedIndex++] = ENCODE_TABLE[quartet1];

                encodedBuf[encodedIndex++] =
                    ENCODE_TABLE[quartet2 | (lowBits2 << 4)];
                encodedBuf[encodedIndex++] =
                    ENCODE_TABLE[quartet3 | (highBits1 << 2)];
                // The low six bits of byte3 form the fourth char directly, so no sign correction
                // is needed.
                encodedBuf[encodedIndex++] = ENCODE_TABLE[byte3
                        & (byte) (SIXBIT_SIZE - 1)];
            }

            // encode final quartet.
            if (remBits == BYTE_BITS) {
                final byte byte1 = unencoded[dataIndex];
                final byte lowBits1 = (byte) (byte1 & 0x03);
                byte quartet1 =
                        ((byte1 & (byte) NEGATIVE_BYTE_MASK) == 0x00)
                            ? (byte) (byte1 >> 2)
                            : (byte) ((byte1 >> 2) ^ (byte) 0xC0);
                encodedBuf[encodedIndex++] = ENCODE_TABLE[quartet1];
                encodedBuf[encodedIndex++] = ENCODE_TABLE[lowBits1 << 4];
                encodedBuf[encodedIndex++] = PAD_CHAR;
                encodedBuf[encodedIndex++] = PAD_CHAR;
            } else if (remBits == QUARTET_BITS) {
                final byte byte1 = unencoded[dataIndex++];
                final byte byte2 = unencoded[dataIndex];
                final byte lowBits2 = (byte) (byte2 & 0x0F);
                final byte lowBits1 = (byte) (byte1 & 0x03);
                byte quartet1 =
                        ((byte1 & (byte) NEGATIVE_BYTE_MASK) == 0x00)
                            ? (byte) (byte1 >> 2)
                            : (byte) ((byte1 >> 2) ^ (byte) 0xC0);
                byte quartet2 =
                        ((byte2 & (byte) NEGATIVE_BYTE_MASK) == 0x00)
                            ? (byte) (byte2 >> 4)
                            : (byte) ((byte2 >> 4) ^ 0xf0);
                encodedBuf[encodedIndex++] = ENCODE_TABLE[quartet1];
                encodedBuf[encodedIndex++] =
                    ENCODE_TABLE[quartet2 | (lowBits1 << 4)];
                encodedBuf[encodedIndex++] = ENCODE_TABLE[lowBits2 << 2];
                encodedBuf[encodedIndex++] = PAD_CHAR;
            }

            encoded = new String(encodedBuf);
        }

        return encoded;
    }

    /**
     * Base64解码传递的字符串。
     *
     * @param encoded 编码值或为{@code null}。
     * @return 如果输入是可分辨的，则为解码字节。
     *   {@code null}输入。
     */
    public static byte[] decode(String encoded) {
        byte[] decoded = null;

        if (encoded != null) {
            char[] base64Data = encoded.toCharArray();
            // Whitespace is removed from the char copy, so the input String is untouched and only
            // the first len chars are read afterwards.
            final int len = stripWhitespace(base64Data);

            // A length not divisible by four leaves decoded null, and zero chars after stripping
            // yields an empty array.
            if (len % 4 == 0) {
                int numQuadruplet = len / 4;

                if (numQuadruplet != 0) {
                    byte[] decodedData = null;
                    byte b1 = 0;
                    byte b2 = 0;
                    byte b3 = 0;
                    byte b4 = 0;
                    char d1 = 0;
                    char d2 = 0;
                    char d3 = 0;
                    char d4 = 0;
                    int i = 0;
                    int encodedIndex = 0;
                    int dataIndex = 0;
                    decodedData = new byte[numQuadruplet * 3];

                    // Every quadruplet except the last must be four alphabet chars; an '=' here
                    // fails isBase64Char and returns null.
                    for (; i < numQuadruplet - 1; i++) {

                        if (!isBase64Char(d1 = base64Data[dataIndex++])
                                || !isBase64Char(d2 = base64Data[dataIndex++])
                                || !isBase64Char(d3 = base64Data[dataIndex++])
                                || !isBase64Char(d4 = base64Data[dataIndex++])) {
                            return null;
                        }

                        b1 = DECODE_TABLE[d1];
                        b2 = DECODE_TABLE[d2];
                        b3 = DECODE_TABLE[d3];
                        b4 = DECODE_TABLE[d4];
                        // b1 to b4 are 0 to 63, so these shifts recombine 24 bits into three
                        // bytes, with the casts dropping anything above eight bits.
                        decodedData[encodedIndex++] =
                            (byte) ((b1 << 2) | (b2 >> 4));
                        decodedData[encodedIndex++] =
                            (byte) (((b2 & 0xf) << 4)
                                | ((b3 >> 2) & 0xf));
                        decodedData[encodedIndex++] =
                            (byte) ((b3 << 6) | b4);
                    }

                    // The last quadruplet is handled apart because only it may carry padding, but
                    // its first two chars must still be real.
                    if (!isBase64Char(d1 = base64Data[dataIndex++])
                            || !isBase64Char(d2 =
                                base64Data[dataIndex++])) {
                        return null;// if found "no data" just return null
                    }

                    b1 = DECODE_TABLE[d1];
                    b2 = DECODE_TABLE[d2];
                    d3 = base64Data[dataIndex++];
                    d4 = base64Data[dataIndex++];

                    if (!isBase64Char(d3)
                            || !isBase64Char(d4)) {
                        if (isPadChar(d3) && isPadChar(d4)) {
                            // With "==" only one byte is encoded, so b2's low four bits must be
                            // zero: "TQ==" gives b1 19, b2 16 and the byte 77.
                            if ((b2 & 0xf) != 0) {// last 4 bits should be zero
                                return null;
                            }
                            // The result is cut to the full groups plus the tail; encodedIndex
                            // equals i * 3 here because each earlier group added three.
                            byte[] tmp = new byte[i * 3 + 1];
                            System.arraycopy(decodedData, 0, tmp, 0, i * 3);
                            tmp[encodedIndex] = (byte) (b1 << 2 | b2 >> 4);
                            return tmp;
                        } else if (!isPadChar(d3) && isPadChar(d4)) {
                            b3 = DECODE_TABLE[d3];
                            // With one '=' two bytes are encoded and b3's low two bits must be
                            // zero: "TWE=" gives b3 4 and the bytes 0x4D 0x61.
                            if ((b3 & 3) != 0) {// last 2 bits should be zero
                                return null;
                            }
                            byte[] tmp = new byte[i * 3 + 2];
                            System.arraycopy(decodedData, 0, tmp, 0, i * 3);
                            tmp[encodedIndex] = (byte) (b1 << 2 | b2 >> 4);
                            encodedIndex++;
                            tmp[encodedIndex] = (byte) ((b2 & 0xf) << 4 | b3 >> 2
                                    & 0xf);
                            return tmp;
                        } else {
                            // A pad followed by a non-pad char in the last two positions is
                            // rejected.
                            return null;
                        }
                    } else { // No PAD e.g 3cQl
                        // Without padding the full numQuadruplet * 3 buffer is the result.
                        b3 = DECODE_TABLE[d3];
                        b4 = DECODE_TABLE[d4];
                        decodedData[encodedIndex++] =
                            (byte) ((b1 << 2) | (b2 >> 4));
                        decodedData[encodedIndex++] =
                            (byte) (((b2 & 0xf) << 4)
                                | ((b3 >> 2) & 0xf));
                        decodedData[encodedIndex++] =
                            (byte) ((b3 << 6) | b4);

                    }

                    decoded = decodedData;
                } else {
                    decoded = new byte[0];
                }
            }
        }
        return decoded;
    }

    /**
     * 删除隐式拆分行的所有空白字符。
     *
     * @param encodedData 具有空格的Base64编码值，原地压缩。
     * @return 去除空格后的字符数。
     */
    private static int stripWhitespace(char[] encodedData) {
        // Compacts in place: readIndex never falls behind writeIndex, so kept chars shift left
        // without overwriting unread ones; null input gives 0.
        int writeIndex = 0;

        if (encodedData != null) {
            for (int readIndex = 0; readIndex < encodedData.length; ++readIndex) {
                if (!isWhitespace(encodedData[readIndex])) {
                    encodedData[writeIndex++] = encodedData[readIndex];
                }
            }
        }

        return writeIndex;
    }
 
	

    /** Same as decode (the name the reader library uses). */
    public static byte[] decodeToBytes(String encoded) {
        return decode(encoded);
    }
}

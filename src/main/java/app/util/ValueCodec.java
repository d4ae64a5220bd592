package app.util;

import java.nio.charset.StandardCharsets;

/**
 * The encoding every value in the activity database is stored in: the text's UTF-8 bytes as
 * lower-case hex. It is deterministic, so SQL can compare encoded values, and keeps the order of
 * equally long texts (e.g. 13-digit times), so ORDER BY on an encoded column sorts by the value.
 */
public class ValueCodec {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String encode(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            out[2 * i] = HEX[(bytes[i] >> 4) & 0xf];
            out[2 * i + 1] = HEX[bytes[i] & 0xf];
        }
        return new String(out);
    }

    /** The text that encode turned into code; IllegalArgumentException when code is not such a text. */
    public static String decode(String code) {
        if (code.length() % 2 != 0) {
            throw new IllegalArgumentException("odd length: " + code);
        }
        byte[] bytes = new byte[code.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(code.charAt(2 * i), 16);
            int low = Character.digit(code.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("not hex: " + code);
            }
            bytes[i] = (byte) (high << 4 | low);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }
}

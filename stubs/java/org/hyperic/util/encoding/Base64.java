/*
 * Stand-in for the utility library's Base64, handing on to java.util.Base64.
 */
package org.hyperic.util.encoding;

public class Base64 {

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    /**
     * Gives null for null; malformed text gives empty data, which the decoders then refuse.
     */
    public static byte[] decode(String data) {
        if (data == null) {
            return null;
        }
        try {
            return java.util.Base64.getDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }
}

/*
 * Turns text into a lowercase hex SHA-256 digest, the form in which the settings store the
 * password.
 */
package com.pelnelia.fbwrapper.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

    /**
     * Hex SHA-256 of the UTF-8 bytes of the text.
     */
    public static String hash(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))) {
            // %02x keeps leading zeros and prints each byte as unsigned, so every byte gives two
            // digits, 64 in all.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}

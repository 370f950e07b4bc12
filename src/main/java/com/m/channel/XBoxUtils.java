package com.m.channel;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Encodes the values written into the signing block.
 */
public class XBoxUtils {

    /**
     * Base64 of the UTF-8 bytes. For example, "ab" becomes "YWI=".
     */
    public static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}

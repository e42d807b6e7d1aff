package com.normelor.base.util;

import java.security.MessageDigest;

/**
 * MD5 of the UTF-8 bytes of a string, as lower-case hex.
 */
public class MD5Util {

    public static String getMd5String(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // MD5 and UTF-8 are always present
            throw new RuntimeException(e);
        }
    }
}

/*
 * Turns a string into a digest string. It takes the MD5 of the string's default-charset bytes and
 * writes each byte out in signed decimal with no separators.
 */
package com.lorvidor.eatmelon.promote.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {
    /**
     * 返回字符串的md5值
     */
    public static String md5(String string) {
        String result = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // A null string throws NullPointerException here, since only NoSuchAlgorithmException
            // is caught.
            messageDigest.update(string.getBytes());
            byte[] bytes = messageDigest.digest();
            result = bytesToString(bytes);
        } catch (NoSuchAlgorithmException e) {
            //没有MD5时退回原始字节
            result = bytesToString(string.getBytes());
        }

        return result;
    }

    private static String bytesToString(byte[] bytes) {
        StringBuffer md5Result = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Each byte is appended as a signed decimal, for example bytes -1 and 16 give "-116",
            // so output length varies.
            md5Result.append(bytes[i]);
        }
        return md5Result.toString();
    }
}

/*
 * AES in CBC mode without padding, exchanging text as hex. encrypt pads the value with
 * StringUtil.padTo16, encrypts its UTF-8 bytes with a UTF-8 key and IV, and returns lowercase hex.
 * decrypt reverses this and strips a '#'-marked tail. Both print any exception and return null.
 */
package com.lorvidor.eatmelon.promote.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {
    private static String HEX_DIGITS = "0123456789ABCDEF";

    public static String encrypt(String key, String initVector, String value) {
        try {
            // AES needs a 16-byte IV and a 16, 24 or 32-byte key; any other length makes init
            // throw, and the method returns null.
            IvParameterSpec iv = new IvParameterSpec(initVector.getBytes("UTF-8"));
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/NOPADDING");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);

            // With no padding, doFinal needs a byte count that is a multiple of 16, otherwise it
            // throws.
            byte[] encrypted = cipher.doFinal(StringUtil.padTo16(value).getBytes("UTF-8"));

            return bytesToHex(encrypted);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    public static String decrypt(String key, String initVector, String encrypted) {
        try {
            // Only the first 16 bytes of the IV string are used; a shorter IV string throws.
            IvParameterSpec iv = new IvParameterSpec(initVector.getBytes("UTF-8"), 0, 16);
            SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/NOPADDING");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

            byte[] original = cipher.doFinal(hexToBytes(encrypted));

            // Decoded with the platform default charset, not the UTF-8 used on encryption.
            String result = new String(original);

            // && binds tighter than ||. For example, "abc#000" and "abc#" both become "abc", while
            // "abc" and "a#b" are left unchanged.
            if (result.contains("#") && result.endsWith("0")
                    || result.endsWith("#"))
                result = result.split("#")[0];

            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Convert hex string to byte[]
     * @param s the hex string
     * @return byte[]
     */
    private static byte[] hexToBytes(String s) {
        // Each pair of hex characters becomes one byte, for example "1f" becomes 31; the input
        // must have an even length.
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }

    /**
     * Convert byte[] to hex string
     * @param src byte[] data
     * @return hex string
     */
    public static String bytesToHex(byte[] src){
        if (src == null) {
            // A null array gives an empty string, not null.
            return "";
        }

        String stmp;
        StringBuilder str = new StringBuilder("");
        for (int n=0;n<src.length;n++) {
            // Lowercase, two digits per byte, so 16 bytes give 32 characters.
            stmp= String.format("%02x", src[n]);
            str.append(stmp);
        }
        return str.toString();
    }
}

// Stand-in for the app's API server (crypto side): not the real server. Mirrors util/AesCrypto, StringUtil.padTo16, LogSender.sign.
package stub.api;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES/CBC/NoPadding with the app's '#'+'0' padding, hex text, and the log signature. */
final class StandInCrypto {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final byte[] URL_SECRET = RANDOM.generateSeed(32);

    private StandInCrypto() {
    }

    /** As StringUtil.padTo16: append '#' and then '0's up to a multiple of 16 UTF-8 bytes; a multiple of 16 stays as it is. */
    static String padTo16(String text) {
        int n = text.getBytes(StandardCharsets.UTF_8).length % 16;
        if (n == 0) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text).append('#');
        for (int i = 0; i < 16 - n - 1; i++) {
            sb.append('0');
        }
        return sb.toString();
    }

    /** key = token[0:32], iv = udid[0:16], both as UTF-8 bytes; lowercase hex out, like AesCrypto.encrypt. */
    static String encrypt(String key, String iv, String text) throws Exception {
        return hex(cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(padTo16(text).getBytes(StandardCharsets.UTF_8)));
    }

    /** Decrypts and strips the trailing '#'+'0' padding (JSON never ends with '#' or '0' after its closing brace). */
    static String decrypt(String key, String iv, String hexText) throws Exception {
        String text = new String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(unhex(hexText)), StandardCharsets.UTF_8);
        return text.replaceFirst("#0*$", "");
    }

    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
        c.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8), 0, 16));
        return c;
    }

    /** As LogSender.sign: sort [ts, "android", key], join, MD5, lowercase hex, the characters at 2, 3, 5, 8, 13. */
    static String logSign(String ts) {
        String[] parts = {ts, "android", "YOUR_SIGN_KEY"};
        Arrays.sort(parts);
        String digest = md5Hex(String.join("", parts));
        StringBuilder sb = new StringBuilder();
        for (int i : new int[] {2, 3, 5, 8, 13}) {
            sb.append(digest.charAt(i));
        }
        return sb.toString();
    }

    static String md5Hex(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signature of a play URL (HMAC-SHA256 with a per-process secret, 16 hex chars). */
    static String urlSig(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(URL_SECRET, "HmacSHA256"));
            return hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8))).substring(0, 16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
        }
        return sb.toString();
    }

    static byte[] unhex(String s) {
        if (s.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length");
        }
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(s.charAt(2 * i), 16);
            int lo = Character.digit(s.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not hex");
            }
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}

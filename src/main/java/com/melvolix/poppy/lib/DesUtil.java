/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, and wraps the ciphertext
 * in Android Base64. The string methods turn text into bytes with the platform default charset,
 * pass them to encryptBytes or decryptBytes, and then encode or decode the result. Each encrypt
 * and decrypt pair must use the same key and the same Base64 flags. Every failure is printed and
 * returned as null rather than thrown.
 */
package com.melvolix.poppy.lib;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesUtil {

    /**
     * Any failure, including a null from encryptBytes, ends in a null return.
     */
    public static String encryptToBase64(String strKey, String strIn, int flag) {
        try {
            return Base64.encodeToString(encryptBytes(strKey, strIn.getBytes()), flag);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String encrypt(String strKey, String strIn) {
        // Base64.DEFAULT output can contain line breaks and the characters '+', '/' and '=';
        // decode it with decrypt.
        return encryptToBase64(strKey, strIn, Base64.DEFAULT);
    }

    public static String encryptUrlSafe(String strKey, String strIn) {
        // The output uses '-' and '_' and drops the trailing '=', so it can go into a URL; only
        // decryptUrlSafe reads it back.
        return encryptToBase64(strKey, strIn, Base64.URL_SAFE | Base64.NO_PADDING);
    }

    public static String decryptUrlSafe(String strKey, String strIn) {
        try {
            return new String(decryptBytes(strKey, Base64.decode(strIn, Base64.URL_SAFE | Base64.NO_PADDING)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * ec加密
     *
     * @param arrB 需加密的内容
     * @return 加密后的内容
     */
    public static byte[] encryptBytes(String strKey, byte[] arrB) throws Exception {
        try {
            // DESKeySpec uses the first 8 bytes of the key and throws if there are fewer, so
            // strKey must encode to at least 8 bytes.
            DESKeySpec desKey = new DESKeySpec(strKey.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(desKey);
            Cipher cipherEncrypt = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // These IV bytes must match the ones in decryptBytes exactly, or round-trips fail.
            IvParameterSpec iv = new IvParameterSpec("19491001".getBytes());
            cipherEncrypt.init(Cipher.ENCRYPT_MODE, secretKey, iv);

            // PKCS5 padding always adds 1 to 8 bytes, so a 5-byte input gives 8 bytes of
            // ciphertext and an 8-byte input gives 16.
            return cipherEncrypt.doFinal(arrB);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * ec解密
     *
     * @param arrB 需解密的内容
     * @return 解密后的内容
     */
    public static byte[] decryptBytes(String strKey, byte[] arrB) throws Exception {
        try {
            DESKeySpec desKey = new DESKeySpec(strKey.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(desKey);
            Cipher cipherDecrypt = Cipher.getInstance("DES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec("19491001".getBytes());
            cipherDecrypt.init(Cipher.DECRYPT_MODE, secretKey, iv);

            // Input whose length is not a multiple of 8, or whose padding is bad, throws here, and
            // the catch turns that into null.
            return cipherDecrypt.doFinal(arrB);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String decrypt(String strKey, String strIn) {
        try {
            return new String(decryptBytes(strKey, Base64.decode(strIn, Base64.DEFAULT)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}

/*
 * Decrypts AES/CBC data with PKCS5 padding under the caller's key and iv; a key of invalid AES
 * length, an iv that is not 16 bytes long or bad padding makes it throw instead of returning.
 */
package im.dart.boot.common.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {
    public static byte[] decrypt(byte[] iv, byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher.doFinal(data);
    }
}

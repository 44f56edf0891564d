/*
 * Reversible text encryption with a check for recognising ciphertext.
 */
package kd.bos.encrypt;

/**
 * 加解密器
 */
public interface Encrypter {

    String encode(String text);

    String decode(String text);

    boolean isEncrypted(String text);
}

package kd.bos.crypto;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import javax.crypto.Cipher;

import kd.bos.encrypt.EncryptException;

/**
 * @description: An encryptor for one cryptographic transformation. Implementations are registered in
 * EncryptorFactory, keyed by {@link #transformation()}.
 */

public interface Encryptor {

    /**
     * Registry key in EncryptorFactory. If two classes return the same value, only the first one
     * loaded is kept.
     */
    String transformation();

    /**
     * Key lengths accepted by this encryptor. It must not return null, because checkSupportLength
     * calls contains on the result.
     */
    List<Integer> supportLength();

    //Given a data string, and a key/length
    // the method will return an encrypted string.
    String encrypt(String data, String userKey, int keyLength) throws EncryptException;

    //Given a string data, and a key/length
    // the method will return the decrypted string from it.

    String decrypt(String encData, String userKey, int keyLength) throws EncryptException;

    /**
     * The int is boxed to Integer, so the match is by value. For example, 256 matches only if the
     * list holds 256.
     */
    default boolean checkSupportLength(int keyLength) {
        return supportLength().contains(keyLength);
    }

    /**
     * This and the cipher and stream overloads below throw UnsupportedOperationException unless
     * overridden. EncryptorFactory.isSupportFileEncrypt checks whether the stream pair is
     * overridden.
     */
    default Cipher getCipher() {
        throw new UnsupportedOperationException();
    }

    // Given a pre-created cipher and a data String, the method will return an encrypted string.
    default String encrypt(Cipher cipher, String orignalStr, String userKey, int keyLength) {
        throw new UnsupportedOperationException();
    }

    // Given a pre-created cipher and an encrypted String, the method will return the decrypted string.
    default String decrypt(Cipher cipher, String encryptStr, String userKey, int keyLength) {
        throw new UnsupportedOperationException();
    }

    default void encrypt(Cipher cipher, String userKey, int keyLength, InputStream is, OutputStream os) {
        throw new UnsupportedOperationException();
    }

    default void decrypt(Cipher cipher, String userKey, int keyLength, InputStream is, OutputStream os) {
        throw new UnsupportedOperationException();
    }
}

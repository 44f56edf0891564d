/*
 * Static entry point: each operation looks up the Encryptor for a transformation in
 * EncryptorFactory, checks that keyLength appears in its supportLength(), and then delegates the
 * call. An unknown transformation or an unsupported length raises EncryptException before any data
 * is touched. The string form lets the encryptor manage its own cipher. The Cipher and stream
 * forms pass a caller-supplied Cipher, usually one from getCipher, and throw
 * UnsupportedOperationException unless the encryptor overrides those defaults. Two listing methods
 * describe the registered algorithms.
 */
package kd.bos.crypto;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

import kd.bos.encrypt.EncryptException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description: The service that is exposed to the outside directly.
 */
public class MultiEncrypters {

    /**
     * These values equal Cipher.ENCRYPT_MODE and Cipher.DECRYPT_MODE.
     */
    public static final int ENCRYPT_MODE = 1;
    public static final int DECRYPT_MODE = 2;
    private static final Logger log = LoggerFactory.getLogger(MultiEncrypters.class);

    /**
     * No key-length check happens here; an encryptor that keeps the default getCipher throws
     * UnsupportedOperationException.
     */
    public static Cipher getCipher(String transformation) {
        Encryptor encryptor = EncryptorFactory.getEncryptor(transformation);
        return encryptor.getCipher();
    }

    public static String encrypt(String transformation, String userKey, int keyLength, String orignalStr) {
        Encryptor encryptor = EncryptorFactory.getEncryptor(transformation);
        // For example, if supportLength() returned [128, 256], a keyLength of 192 would be
        // rejected here with the transformation and length in the message.
        if (!encryptor.checkSupportLength(keyLength)) {
            throw new EncryptException("not support key length： " + transformation + " " + keyLength);
        } else {
            return encryptor.encrypt(orignalStr, userKey, keyLength);
        }
    }

    public static String encrypt(Cipher cipher, String transformation, String userKey, int keyLength, String originalStr) {
        Encryptor encryptor = EncryptorFactory.getEncryptor(transformation);
        if (!encryptor.checkSupportLength(keyLength)) {
            throw new EncryptException("not support key length： " + transformation + " " + keyLength);
        } else {
            // The cipher is handed over as is, and how it gets initialized with the key is left to
            // the encryptor.
            return encryptor.encrypt(cipher, originalStr, userKey, keyLength);
        }
    }


    public static void encrypt(Cipher cipher, String transformation, String userKey, int keyLength, InputStream is, OutputStream os) {
        Encryptor encryptor = EncryptorFactory.getEncryptor(transformation);
        if (!encryptor.checkSupportLength(keyLength)) {
            throw new EncryptException("not support key length： " + transformation + " " + keyLength);
        }
        // The encryptor reads is and writes os; neither stream is closed here.
        encryptor.encrypt(cipher, userKey, keyLength, is, os);
    }

    public static String decrypt(String transformation, String userKey, int keyLength, String encryptStr) {
        Encryptor encryptor = EncryptorFactory.getEncryptor(transformation);
        if (!encryptor.checkSupportLength(keyLength)) {
            throw new EncryptException("not support key length： " + transformation + " " + keyLength);
        } else {
            return encryptor.decrypt(encryptStr, userKey, keyLength);
        }
    }

    public static String decrypt(Cipher cipher, String transformation, String userKey, int keyLength, String encryptStr) {
        Encryptor encryptor = EncryptorFactory.getEncryptor(transformation);
        if (!encryptor.checkSupportLength(keyLength)) {
            throw new EncryptException("not support key length： " + transformation + " " + keyLength);
        } else {
            return encryptor.decrypt(cipher, encryptStr, userKey, keyLength);
        }
    }

    public static void decrypt(Cipher cipher, String transformation, String userKey, int keyLength, InputStream is, OutputStream os) {
        Encryptor encryptor = EncryptorFactory.getEncryptor(transformation);
        if (!encryptor.checkSupportLength(keyLength)) {
            throw new EncryptException("not support key length： " + transformation + " " + keyLength);
        }
        encryptor.decrypt(cipher, userKey, keyLength, is, os);
    }

    /**
     * Builds one entry per registered transformation, in the unspecified iteration order of the
     * factory's HashMap.
     */
    public static List<AlgorithmDesc> getAllAlgorithm() {
        List<AlgorithmDesc> list = new ArrayList<>();
        EncryptorFactory.getEncryptorMap().forEach((key, value) -> {
            AlgorithmDesc ea = new AlgorithmDesc();
            ea.setTransformation(key);
            ea.setSupport(value.supportLength());
            list.add(ea);
        });
        return list;
    }

    public static List<AlgorithmDesc> getFileEncryptAlgo() {
        List<AlgorithmDesc> list = new ArrayList<>();
        EncryptorFactory.getEncryptorMap().forEach((key, value) -> {
            // Checks the runtime class of the instance, so only encryptors that override both
            // stream methods are listed.
            if (EncryptorFactory.isSupportFileEncrypt(value.getClass())) {
                AlgorithmDesc ea = new AlgorithmDesc();
                ea.setTransformation(key);
                ea.setSupport(value.supportLength());
                list.add(ea);
            }
        });
        return list;
    }

}

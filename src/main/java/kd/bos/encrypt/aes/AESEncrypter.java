package kd.bos.encrypt.aes;

import kd.bos.encrypt.Encrypter;

/**
 * AES加密器
 */
public interface AESEncrypter extends Encrypter {
}

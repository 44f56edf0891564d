package kd.bos.encrypt.aes;

import kd.bos.encrypt.impl.KAESEncrypter;

/**
 * AES加密器实现，EncrypterFactory按类名加载
 */
public class AESEncrypterImpl extends KAESEncrypter implements AESEncrypter {
}

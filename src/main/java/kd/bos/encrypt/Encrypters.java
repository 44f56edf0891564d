/*
 * Decodes with the factory's default encrypter, looked up on each call.
 */
package kd.bos.encrypt;

/**
 * 解密工具，使用默认加密器识别密文
 */
public class Encrypters {

    public static String decode(String text) {
        return EncrypterFactory.getEncrypter().decode(text);
    }
}

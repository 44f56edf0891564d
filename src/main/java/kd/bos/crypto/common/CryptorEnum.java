/*
 * Maps short numeric-string codes to a cipher transformation and its key length. from(key)
 * resolves a code by scanning the constants and throws EncryptException when no constant matches,
 * including for a null code.
 */
package kd.bos.crypto.common;

import kd.bos.encrypt.EncryptException;

public enum CryptorEnum {

    AES_GCM("1001", "AES/GCM/NoPadding", 256),
    SM4_GCM("1002", "SM4/GCM/NoPadding", 128);

    private final String key;
    private final String transformation;
    private final int length;

    CryptorEnum(String key, String transformation, int length) {
        this.key = key;
        this.transformation = transformation;
        this.length = length;
    }

    public static CryptorEnum from(String key) {
        for (CryptorEnum type : CryptorEnum.values()) {
            if (type.key.equals(key)) {
                return type;
            }
        }
        // For example, from("1002") returns SM4_GCM, while from("1003") or from(null) reaches this
        // throw.
        throw new EncryptException("Failed to get the crypto transformation with " + key);
    }

    public String getKey() {
        return key;
    }

    public String getTransformation() {
        return transformation;
    }

    public int getLength() {
        return length;
    }
}

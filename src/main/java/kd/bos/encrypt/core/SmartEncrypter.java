/*
 * Wraps one encoding encrypter and a list of decoding encrypters, so callers need not know which
 * algorithm produced a ciphertext. encode delegates to the default. decode and isEncrypted check
 * in the same order and stop at the first match: the list in array order, then the new
 * schema-based format, then the old one. Null input yields null from encode and decode, and false
 * from isEncrypted.
 */
package kd.bos.encrypt.core;

import kd.bos.encrypt.Encrypter;
import kd.bos.encrypt.impl.SchemaBasedEncrypter;
import kd.bos.encrypt.impl.SchemaBasedEncrypterNew;

/**
 * 加解密统一工具类，加密使用默认加密算法
 */
public class  SmartEncrypter implements Encrypter {

    private Encrypter defaultEncrypter;
    private MatchableEncrypter[] allEncrypters;

    /**
     * Built with an empty schemaId and used only for decoding, where the schema id is read from
     * the ciphertext itself.
     */
    private final SchemaBasedEncrypter schemaBasedEncrypter = new SchemaBasedEncrypter("");
    private final SchemaBasedEncrypterNew schemaBasedEncrypterNew = new SchemaBasedEncrypterNew("");

    /**
     *
     * @param defaultEncrypter 加密使用的默认加密器
     * @param allEncrypters 可以解密的加密器清单
     */
    public SmartEncrypter(Encrypter defaultEncrypter, MatchableEncrypter[] allEncrypters) {
        this.defaultEncrypter = defaultEncrypter;
        this.allEncrypters = allEncrypters;
    }


    @Override
    public String encode(String text) {
        if(text==null) return null;
        return defaultEncrypter.encode(text);
    }


    @Override
    public String decode(String text) {
        if(text==null) return null;
        for(MatchableEncrypter encrypter:allEncrypters) {
            if(encrypter.match(text))
                return encrypter.decode(text);
        }
        if(schemaBasedEncrypterNew.match(text))
            return schemaBasedEncrypterNew.decode(text);
        else if(schemaBasedEncrypter.match(text))
            return schemaBasedEncrypter.decode(text);

        // Text that no encrypter recognises is treated as plaintext and returned as is.
        return text;
    }

    @Override
    public boolean isEncrypted(String text) {
        if(text==null) return false;
        for(MatchableEncrypter encrypter:allEncrypters) {
            if(encrypter.match(text))
                return true;
        }
        if(schemaBasedEncrypterNew.match(text))
            return true;
        else if(schemaBasedEncrypter.match(text))
            return true;
        return false;
    }


}

/*
 * Supplies an encryption key and derives an initialization vector, either as fresh random data or
 * as a fixed value. Implementations provide only getEncryptKey. The IV methods read the mode and
 * length from EncryptKeyFactory, and in fixed mode they fall back from a system property to the
 * key itself.
 */
package kd.bos.encrypt.key;

import com.google.common.base.Charsets;

import java.security.SecureRandom;

import kd.bos.common.EncryptConstants;
import kd.bos.encrypt.EncryptException;
import kd.bos.encrypt.sm4.SM4Util;
import kd.bos.util.StringUtils;

/**
 * <p>
 * 向量秘钥管理，作为密钥体系的一个补充
 *
 * 向量机制可被用作扰乱输入数据的措施，它是是一个随机位序列。
 * 向量本身仅有安全性要求，而无机密性要求。 有了向量你就无需总是为每个加密运算
 * 负担生成唯一密钥的负担了 （那样做的开销是很大的）。
 * 因此，引入向量的作用在于其能够让相同原始数据产生不同的加密输出。
 */
public interface EncryptKeyManager {

    /**
     * Interface fields are static, so every implementation shares this generator; it is used only
     * in random IV mode.
     */
    SecureRandom secureRandom = new SecureRandom();

    /**
     * 私钥管理接口
     */
    String getEncryptKey();

    /**
     * 获取加密的向量秘钥
     */
    default String getEncryptIvKey() {
        if (isRandomIV()) {
            // Half the IV length in bytes because hex encoding doubles it: with length 16, 8
            // random bytes become a 16-character hex string.
            byte[] data = new byte[getIvLength() / 2];
            secureRandom.nextBytes(data);
            return SM4Util.getHexString(data);
        }
        String ivFromZK = System.getProperty(EncryptConstants.ENCRYPT_IVKEY);
        // An empty or absent system property falls back to the key, so in fixed mode the IV string
        // can be the key string itself.
        if (StringUtils.isEmpty(ivFromZK)) {
            ivFromZK = getEncryptKey();
        }
        // Only a minimum length is enforced here and the whole string is returned, whereas
        // getEncryptIvByte truncates to the IV length.
        if (ivFromZK == null || ivFromZK.length() < getIvLength()) {
            throw new EncryptException("The given iv is too short.");
        }
        return ivFromZK;
    }

    default byte[] getEncryptIvByte() {
        if (isRandomIV()) {
            // Random mode yields raw bytes of the full length, not a hex string.
            byte[] data = new byte[getIvLength()];
            secureRandom.nextBytes(data);
            return data;
        } else {
            String ivFromZKStr = System.getProperty(EncryptConstants.ENCRYPT_IVKEY);
            if (StringUtils.isEmpty(ivFromZKStr)) {
                ivFromZKStr = getEncryptKey();
            }
            if (ivFromZKStr == null || ivFromZKStr.length() < getIvLength()) {
                throw new EncryptException("The given iv is too short.");
            }
            // Takes the first getIvLength characters and UTF-8 encodes them; 16 ASCII characters
            // give 16 bytes, but multibyte characters would give more.
            return ivFromZKStr.substring(0, getIvLength()).getBytes(Charsets.UTF_8);
        }
    }

    default boolean isRandomIV() {
        return EncryptKeyFactory.isRandomIV();
    }

    default int getIvLength() {
        return EncryptKeyFactory.getIvLength();
    }
}

/*
 * Lower-case hex text of bytes via commons-codec.
 */
package kd.bos.encrypt.sm4;

import org.apache.commons.codec.binary.Hex;

public class SM4Util {

    public static String getHexString(byte[] bytes) {
        return Hex.encodeHexString(bytes);
    }
}

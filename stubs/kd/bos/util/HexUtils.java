/*
 * Stand-in for the platform class kd.bos.util.HexUtils, handed on to commons-codec.
 */
package kd.bos.util;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

public class HexUtils {

    public static String toHex(byte[] bytes) {
        return Hex.encodeHexString(bytes);
    }

    public static byte[] fromHex(String hex) {
        try {
            return Hex.decodeHex(hex);
        } catch (DecoderException e) {
            throw new IllegalArgumentException(e);
        }
    }
}

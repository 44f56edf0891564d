/*
 * Stand-in for the platform class kd.bos.fs.util.StringUtils.
 */
package kd.bos.fs.util;

public class StringUtils {

    public static boolean isNotEmpty(String str) {
        return str != null && !str.isEmpty();
    }
}

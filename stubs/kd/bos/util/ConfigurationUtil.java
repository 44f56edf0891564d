/*
 * Stand-in for the platform class kd.bos.util.ConfigurationUtil: the configuration is read from
 * System properties.
 */
package kd.bos.util;

import java.util.function.BiConsumer;

public class ConfigurationUtil {

    public static String getString(String key) {
        return System.getProperty(key);
    }

    public static int getInteger(String key, int defaultValue) {
        return Integer.getInteger(key, defaultValue);
    }

    /**
     * System properties announce no change, so the listener, taking (key, newValue), is accepted
     * and never called.
     */
    public static void observeChange(String key, BiConsumer<String, String> listener) {
    }
}

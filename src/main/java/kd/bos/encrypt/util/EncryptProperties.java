package kd.bos.encrypt.util;

import kd.bos.util.ConfigurationUtil;

/**
 * Reads the encrypt settings from the configuration, then from the environment variable of the
 * same name.
 */
public class EncryptProperties {

    public static String getWithEnv(String key) {
        String value = ConfigurationUtil.getString(key);
        return value != null ? value : System.getenv(key);
    }

    public static String getWithEnv(String key, String defaultValue) {
        String value = getWithEnv(key);
        return value != null ? value : defaultValue;
    }

    public static int getInteger(String key, int defaultValue) {
        return ConfigurationUtil.getInteger(key, defaultValue);
    }
}

/*
 * Reads tenant properties: an integer with a fallback, or a string.
 */
package kd.bos.encrypt.api;

public interface FrameWorkService {


    Integer getIntegerPropertyOfTenant(String key, Integer defaultValue);
    String  geStringtProptyOfTenant(String key);
}

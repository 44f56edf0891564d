/*
 * Stand-in for the platform bean kd.bos.framework.api.FrameWorkServiceImpl: the tenant's
 * properties are read from System properties.
 */
package kd.bos.framework.api;

import kd.bos.encrypt.api.FrameWorkService;

public class FrameWorkServiceImpl implements FrameWorkService {

    @Override
    public Integer getIntegerPropertyOfTenant(String key, Integer defaultValue) {
        return Integer.getInteger(key, defaultValue);
    }

    @Override
    public String geStringtProptyOfTenant(String key) {
        return System.getProperty(key);
    }
}

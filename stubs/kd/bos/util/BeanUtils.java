/*
 * Stand-in for the platform class kd.bos.util.BeanUtils: the bean of a name is the class of that
 * name, created once with its no-arg constructor.
 */
package kd.bos.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BeanUtils {

    private static final Map<String, Object> beans = new ConcurrentHashMap<>();

    public static Object getBean(String name) {
        return beans.computeIfAbsent(name, n -> {
            try {
                return Class.forName(n).newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no bean " + n, e);
            }
        });
    }
}

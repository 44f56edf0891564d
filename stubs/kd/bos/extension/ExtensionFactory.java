/*
 * Stand-in for the platform class kd.bos.extension.ExtensionFactory. The extensions of an interface
 * are declared in the classpath resources extension/<the interface's full name>.properties, one
 * name=class a line.
 */
package kd.bos.extension;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class ExtensionFactory<T> {

    private final Class<T> type;
    private final Map<String, Class<?>> classes = new LinkedHashMap<>();

    private ExtensionFactory(Class<T> type) {
        this.type = type;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            Enumeration<URL> urls = loader.getResources("extension/" + type.getName() + ".properties");
            while (urls.hasMoreElements()) {
                Properties properties = new Properties();
                try (InputStream in = urls.nextElement().openStream()) {
                    properties.load(in);
                }
                for (String name : properties.stringPropertyNames()) {
                    classes.put(name, Class.forName(properties.getProperty(name).trim(), true, loader));
                }
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("can't load extensions of " + type.getName(), e);
        }
    }

    public static <T> ExtensionFactory<T> getExtensionFacotry(Class<T> type) {
        return new ExtensionFactory<>(type);
    }

    public Map<String, Class<?>> getExtensionClasses() {
        return classes;
    }

    public boolean existsExtension(String name) {
        return classes.containsKey(name);
    }

    public T getExtension(String name) {
        try {
            return type.cast(classes.get(name).newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("can't create extension " + name, e);
        }
    }
}

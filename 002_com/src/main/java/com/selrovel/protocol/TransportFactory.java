/*
 * Defers building the Transport until apply() is called. createByClassName captures a class name,
 * and each apply() reflectively creates a new instance. createFromPropertiesInClasspath reads that
 * name from a classpath properties file right away.
 */
package com.selrovel.protocol;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.Properties;

/**
 * Makes the Transport that LWP uses, from a class name with a no-arg constructor.
 */
public abstract class TransportFactory {

    public abstract Transport apply();

    public static TransportFactory createByClassName(final String className) {
        return new TransportFactory() {
            @Override
            public Transport apply() {
                try {
                    Constructor<?> c = Class.forName(className).getDeclaredConstructor();
                    // setAccessible lets a non-public no-arg constructor be used; any reflection
                    // failure, including a missing class, surfaces as IllegalStateException.
                    c.setAccessible(true);
                    return (Transport) c.newInstance();
                } catch (Exception e) {
                    throw new IllegalStateException("Failed to create transport " + className, e);
                }
            }
        };
    }

    /**
     * Reads the class name under key from a properties resource on the classpath.
     */
    public static TransportFactory createFromPropertiesInClasspath(String resource, String key) {
        Properties properties = new Properties();
        try (InputStream in = TransportFactory.class.getClassLoader().getResourceAsStream(resource)) {
            // A missing resource gives a null stream, which Properties.load rejects, so it ends in
            // the IllegalStateException below.
            properties.load(in);
        } catch (Exception e) {
            throw new IllegalStateException("Failed to read " + resource, e);
        }
        String className = properties.getProperty(key);
        Preconditions.checkState(className != null, "No " + key + " in " + resource);
        return createByClassName(className.trim());
    }
}

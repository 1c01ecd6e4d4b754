/*
 * Builds a new instance through the no-argument constructor on every call, and turns reflective
 * failures into IllegalStateException.
 */
package com.engine.common.util;

public class ServiceUtil {
    public static <T> T getService(Class<T> serviceClass) {
        try {
            return serviceClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

package com.pelnobex.campusm.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Resolves serialized classes through a given loader instead of the default lookup.
 */
final class ClassLoaderObjectInputStream extends ObjectInputStream {
    /**
     * Create a new instance of ClassLoaderObjectInputStream.
     *
     * @param inputStream the source stream
     * @param loader      the ClassLoader to use
     */
    ClassLoaderObjectInputStream(ByteArrayInputStream inputStream, ClassLoader loader)
            throws IOException {
        super(inputStream);
        this.loader = loader;
    }

    @Override
    public final Class resolveClass(ObjectStreamClass osc) throws IOException, ClassNotFoundException {
        // Uses false for initialize, so class static initialisers are not run during resolution;
        // an unknown class throws ClassNotFoundException before the fallback is reached.
        Class cl = Class.forName(osc.getName(), false, loader);
        return (cl == null) ? super.resolveClass(osc) : cl;
    }

    final ClassLoader loader;
}

/*
 * Tests whether a named class can be loaded; Class.forName also runs its static initializers.
 */
package com.elsadex.libs.spa.utils;

public class ClassUtil {

    public static boolean isClass (String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException ignored) {
            return false;
        }
    }

}

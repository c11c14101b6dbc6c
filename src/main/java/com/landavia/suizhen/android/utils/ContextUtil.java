/*
 * Holds one static ContextUtil field and returns it through getInstance.
 */
package com.landavia.suizhen.android.utils;

public class ContextUtil {
    private static ContextUtil instance;

    public static ContextUtil getInstance() {
        return instance;
    }
}

/*
 * Holds one permission name as a string constant.
 */
package com.landavia.suizhen.android;

public final class Manifest {
    public static final class permission {
        public static final String android="getui.permission.GetuiService.com.landavia.suizhen.android";
    }
}

/*
 * Constant integer ids keyed by name, numbered from zero.
 */
package com.normelia.module_classes;

public class BR {
    public static final int _all = 0;
    public static final int title = 1;
}

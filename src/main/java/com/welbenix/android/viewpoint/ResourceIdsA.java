/*
 * Holds one int compile-time constant, inlined into any class that reads it.
 */
package com.welbenix.android.viewpoint;

public final class ResourceIdsA {
    public static final int resourceId2131558400 = 0x7f0d0000;
}

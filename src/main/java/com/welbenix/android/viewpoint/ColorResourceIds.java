/*
 * Two distinct int compile-time constants, inlined wherever they are read.
 */
package com.welbenix.android.viewpoint;

public final class ColorResourceIds {
    public static final int colorIdPrimary = 0x7F060001;
    public static final int colorIdSecondary = 0x7F060000;
}

/*
 * Holds one int constant, markerLayout, used as a resource identifier.
 */
package com.welbenix.android.viewpoint;

/**
 * Resource identifiers.
 */
public final class LayoutIds {
    public static final int markerLayout = 0x7f040000;

}

package com.welbenix.android.viewpoint;

/**
 * Resource identifiers.
 */
public final class ViewIds {
    /**
     * These must equal the identifiers generated for this package's resources. Adding or removing
     * resources can shift the values, and because they are compile-time constants they are copied
     * into every caller.
     */
    public static final int resourceId01 = 0x7f080000;
    public static final int resourceId02 = 0x7f08000F;
    public static final int resourceId03 = 0x7f080003;
    public static final int resourceId04 = 0x7f080010;
    public static final int resourceId05 = 0x7f08000E;
    public static final int resourceId06 = 0x7f080008;
    public static final int resourceId07 = 0x7f08000A;
    public static final int resourceId08 = 0x7f080006;
    public static final int resourceId09 = 0x7f08000B;
    public static final int resourceId10 = 0x7f08000C;
    public static final int resourceId11 = 0x7f080007;
    public static final int resourceId12 = 0x7f080011;
    public static final int resourceId13 = 0x7f080005;
    public static final int resourceId14 = 0x7f08000D;
    public static final int resourceId15 = 0x7f080009;
    public static final int resourceId16 = 0x7f080001;
    public static final int resourceId17 = 0x7f080004;
    public static final int resourceId18 = 0x7f080002;

}

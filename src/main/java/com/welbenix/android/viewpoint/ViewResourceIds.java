/*
 * Fifty-six int compile-time constants whose values are all distinct and are copied into each
 * class that reads them, so changing one means recompiling those users. The numbered names do not
 * follow value order, so neither the number in a name nor its position here says anything about
 * its value; refer to each by name. Being distinct constants, any of them can serve as a case
 * label in one switch without clashing.
 */
package com.welbenix.android.viewpoint;

public final class ViewResourceIds {
    /**
     * drawableId01 is not the lowest value; drawableId47 holds the lowest, and drawableId38 the
     * highest.
     */
    public static final int drawableId01 = 0x7F070007;
    public static final int drawableId02 = 0x7F070001;
    public static final int drawableId03 = 0x7F070028;
    public static final int drawableId04 = 0x7F070020;
    public static final int drawableId05 = 0x7F070033;
    public static final int drawableId06 = 0x7F07002A;
    public static final int drawableId07 = 0x7F070019;
    public static final int drawableId08 = 0x7F07002E;
    public static final int drawableId09 = 0x7F070026;
    public static final int drawableId10 = 0x7F070003;
    public static final int drawableId11 = 0x7F070030;
    public static final int drawableId12 = 0x7F070021;
    public static final int drawableId13 = 0x7F070023;
    public static final int drawableId14 = 0x7F070015;
    public static final int drawableId15 = 0x7F07001F;
    public static final int drawableId16 = 0x7F070005;
    public static final int drawableId17 = 0x7F07001B;
    public static final int drawableId18 = 0x7F070017;
    public static final int drawableId19 = 0x7F070010;
    public static final int drawableId20 = 0x7F07002B;
    public static final int drawableId21 = 0x7F07001E;
    public static final int drawableId22 = 0x7F070004;
    public static final int drawableId23 = 0x7F070009;
    public static final int drawableId24 = 0x7F070031;
    public static final int drawableId25 = 0x7F07000B;
    public static final int drawableId26 = 0x7F07000C;
    public static final int drawableId27 = 0x7F070014;
    public static final int drawableId28 = 0x7F070002;
    public static final int drawableId29 = 0x7F070027;
    public static final int drawableId30 = 0x7F070035;
    public static final int drawableId31 = 0x7F070006;
    public static final int drawableId32 = 0x7F070034;
    public static final int drawableId33 = 0x7F070029;
    public static final int drawableId34 = 0x7F07002F;
    public static final int drawableId35 = 0x7F070016;
    public static final int drawableId36 = 0x7F07001D;
    public static final int drawableId37 = 0x7F07000E;
    /**
     * Highest value in the set.
     */
    public static final int drawableId38 = 0x7F070037;
    public static final int drawableId39 = 0x7F070012;
    public static final int drawableId40 = 0x7F07001A;
    public static final int drawableId41 = 0x7F07000F;
    public static final int drawableId42 = 0x7F070011;
    public static final int drawableId43 = 0x7F07000D;
    public static final int drawableId44 = 0x7F070024;
    public static final int drawableId45 = 0x7F07002D;
    public static final int drawableId46 = 0x7F070013;
    /**
     * Lowest value in the set.
     */
    public static final int drawableId47 = 0x7F070000;
    public static final int drawableId48 = 0x7F070022;
    public static final int drawableId49 = 0x7F07001C;
    public static final int drawableId50 = 0x7F070036;
    public static final int drawableId51 = 0x7F070032;
    public static final int drawableId52 = 0x7F070025;
    public static final int drawableId53 = 0x7F07000A;
    public static final int drawableId54 = 0x7F07002C;
    public static final int drawableId55 = 0x7F070008;
    /**
     * A constant added after this one keeps the set distinct only if its value differs from all 56
     * here.
     */
    public static final int drawableId56 = 0x7F070018;
}

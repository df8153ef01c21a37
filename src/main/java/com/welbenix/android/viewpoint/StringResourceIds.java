/*
 * Seven distinct int compile-time constants; names run A to G but values follow another order, so
 * refer to them by name.
 */
package com.welbenix.android.viewpoint;

public final class StringResourceIds {
    public static final int stringIdA = 0x7f090002;
    public static final int stringIdB = 0x7f090003;
    public static final int stringIdC = 0x7f090000;
    public static final int stringIdD = 0x7f090005;
    public static final int stringIdE = 0x7f090004;
    public static final int stringIdF = 0x7f090006;
    public static final int stringIdG = 0x7f090001;
}

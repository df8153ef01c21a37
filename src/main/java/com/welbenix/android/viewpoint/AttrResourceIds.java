/*
 * Eleven int constants with distinct values; being static final compile-time constants, they are
 * copied into each class that reads them, so a changed value needs those classes recompiled.
 */
package com.welbenix.android.viewpoint;

public final class AttrResourceIds {
    public static final int attrIdA = 0x7f030004;
    public static final int attrIdB = 0x7f030001;
    public static final int attrIdC = 0x7f03000a;
    public static final int attrIdD = 0x7f030006;
    public static final int attrIdE = 0x7f030008;
    public static final int attrIdF = 0x7f030009;
    public static final int attrIdG = 0x7f030002;
    public static final int attrIdH = 0x7f030003;
    public static final int attrIdI = 0x7f030007;
    public static final int attrIdJ = 0x7f030005;
    public static final int attrIdK = 0x7f030000;
}

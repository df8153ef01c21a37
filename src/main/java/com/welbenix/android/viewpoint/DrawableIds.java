/*
 * Holds public static final int constants, one per field, whose values all share the upper half
 * 0x7f02 and differ only in the lower half.
 */
package com.welbenix.android.viewpoint;

/**
 * Being compile-time constants, these values are copied into every class that reads them, so
 * changing one requires recompiling those classes, not just this one.
 */
public final class DrawableIds {
    /**
     * Fields are not sorted by value and their order carries no meaning, so new entries can go
     * anywhere, but no two names may repeat.
     */
    public static final int drawable2130837535 = 0x7f02001f;
	public static final int drawable2130837579 = 0x7f02004b;
	public static final int drawable2130837508 = 0x7f020004;
	public static final int drawable2130837571 = 0x7f020043;
	public static final int drawable2130837549 = 0x7f02002d;
	public static final int drawable2130837548 = 0x7f02002c;
	public static final int drawable2130837534 = 0x7f02001e;
	public static final int drawable2130837545 = 0x7f020029;
	public static final int drawable2130837557 = 0x7f020035;
	public static final int drawable2130837586 = 0x7f020052;
	public static final int drawable2130837517 = 0x7f02000d;
	public static final int drawable2130837554 = 0x7f020032;
	public static final int drawable2130837522 = 0x7f020012;
	public static final int drawable2130837602 = 0x7f020062;
	public static final int drawable2130837505 = 0x7f020001;
	public static final int drawable2130837555 = 0x7f020033;
	public static final int drawable2130837551 = 0x7f02002f;
	public static final int drawable2130837563 = 0x7f02003b;
	public static final int drawable2130837591 = 0x7f020057;
	public static final int drawable2130837514 = 0x7f02000a;
	public static final int drawable2130837565 = 0x7f02003d;
	public static final int drawable2130837564 = 0x7f02003c;
	public static final int drawable2130837618 = 0x7f020072;
	public static final int drawable2130837546 = 0x7f02002a;
	public static final int drawable2130837516 = 0x7f02000c;
	public static final int drawable2130837597 = 0x7f02005d;
	public static final int drawable2130837600 = 0x7f020060;
	public static final int drawable2130837528 = 0x7f020018;
	public static final int drawable2130837537 = 0x7f020021;
	public static final int drawable2130837582 = 0x7f02004e;
	public static final int drawable2130837510 = 0x7f020006;
	public static final int drawable2130837572 = 0x7f020044;
	public static final int drawable2130837512 = 0x7f020008;
	public static final int drawable2130837616 = 0x7f020070;
	public static final int drawable2130837539 = 0x7f020023;
	public static final int drawable2130837538 = 0x7f020022;
	public static final int drawable2130837576 = 0x7f020048;
	public static final int drawable2130837567 = 0x7f02003f;
	public static final int drawable2130837578 = 0x7f02004a;
	public static final int drawable2130837523 = 0x7f020013;
	public static final int drawable2130837518 = 0x7f02000e;
	public static final int drawable2130837574 = 0x7f020046;
	public static final int drawable2130837608 = 0x7f020068;
	public static final int drawable2130837544 = 0x7f020028;
	public static final int drawable2130837543 = 0x7f020027;
	public static final int drawable2130837584 = 0x7f020050;
	public static final int drawable2130837603 = 0x7f020063;
	public static final int drawable2130837585 = 0x7f020051;
	public static final int drawable2130837513 = 0x7f020009;
	public static final int drawable2130837595 = 0x7f02005b;
	public static final int drawable2130837506 = 0x7f020002;
	public static final int drawable2130837612 = 0x7f02006c;
	public static final int drawable2130837613 = 0x7f02006d;
	public static final int drawable2130837552 = 0x7f020030;
	public static final int drawable2130837581 = 0x7f02004d;
	public static final int drawable2130837533 = 0x7f02001d;
	public static final int drawable2130837580 = 0x7f02004c;
	public static final int drawable2130837577 = 0x7f020049;
	public static final int drawable2130837589 = 0x7f020055;
	public static final int drawable2130837583 = 0x7f02004f;
	public static final int drawable2130837560 = 0x7f020038;
	public static final int drawable2130837525 = 0x7f020015;
	public static final int drawable2130837561 = 0x7f020039;
	public static final int drawable2130837594 = 0x7f02005a;
	public static final int drawable2130837592 = 0x7f020058;
	public static final int drawable2130837610 = 0x7f02006a;
	public static final int drawable2130837531 = 0x7f02001b;
	public static final int drawable2130837575 = 0x7f020047;
	public static final int drawable2130837550 = 0x7f02002e;
	public static final int drawable2130837573 = 0x7f020045;
	public static final int drawable2130837593 = 0x7f020059;
	public static final int drawable2130837519 = 0x7f02000f;
	public static final int drawable2130837590 = 0x7f020056;
	public static final int drawable2130837598 = 0x7f02005e;
	public static final int drawable2130837605 = 0x7f020065;
	public static final int drawable2130837515 = 0x7f02000b;
	public static final int drawable2130837526 = 0x7f020016;
	public static final int drawable2130837521 = 0x7f020011;
	public static final int drawable2130837604 = 0x7f020064;
	public static final int drawable2130837566 = 0x7f02003e;
	public static final int drawable2130837530 = 0x7f02001a;
	public static final int drawable2130837507 = 0x7f020003;
	public static final int drawable2130837527 = 0x7f020017;
	public static final int drawable2130837617 = 0x7f020071;
	public static final int drawable2130837607 = 0x7f020067;
	public static final int drawable2130837511 = 0x7f020007;
	public static final int drawable2130837596 = 0x7f02005c;
	public static final int drawable2130837570 = 0x7f020042;
	public static final int drawable2130837587 = 0x7f020053;
	public static final int drawable2130837601 = 0x7f020061;
	public static final int drawable2130837588 = 0x7f020054;
	public static final int drawable2130837509 = 0x7f020005;
	public static final int drawable2130837599 = 0x7f02005f;
	public static final int drawable2130837562 = 0x7f02003a;
	public static final int drawable2130837558 = 0x7f020036;
	public static final int drawable2130837611 = 0x7f02006b;
	public static final int drawable2130837609 = 0x7f020069;
	public static final int drawable2130837553 = 0x7f020031;
	public static final int drawable2130837540 = 0x7f020024;
	public static final int drawable2130837536 = 0x7f020020;
	public static final int drawable2130837542 = 0x7f020026;
	public static final int drawable2130837556 = 0x7f020034;
	public static final int drawable2130837568 = 0x7f020040;
	public static final int drawable2130837614 = 0x7f02006e;
	public static final int drawable2130837529 = 0x7f020019;
	public static final int drawable2130837532 = 0x7f02001c;
	public static final int drawable2130837520 = 0x7f020010;
	public static final int drawable2130837547 = 0x7f02002b;
	public static final int drawable2130837504 = 0x7f020000;
	public static final int drawable2130837559 = 0x7f020037;
	public static final int drawable2130837524 = 0x7f020014;
	public static final int drawable2130837569 = 0x7f020041;
	public static final int drawable2130837606 = 0x7f020066;
	public static final int drawable2130837615 = 0x7f02006f;
	public static final int drawable2130837541 = 0x7f020025;

}

/*
 * Integer codes carried in msg.what for the UI handler, plus two arrays of attribute resource ids.
 */
package com.welbenix.android.viewpoint;

public final class MessageCodes {

	/**
	 * msg.what codes for ViewPointHandler. SHOW_VIEW equals UPDATE_ZOOM_TEXT and is handled as it. 14
	 * and 15 are used as literals there, so new codes must avoid them.
	 */
	public static final int UPDATE_ZOOM_TEXT = 1;
	public static final int SHOW_VIEW = 1;
	public static final int UPDATE_COMPASS_TEXT = 2;
	public static final int HIDE_HEADING_OFFSET = 3;
	public static final int CHECK_ITEM = 4;
	public static final int UPDATE_OVERLAYS = 5;
	public static final int LOCATION_CHANGED = 6;
	public static final int UPDATE_MAP = 7;
	public static final int SET_LEVEL = 8;
	public static final int HIDE_ARROWS = 9;
	public static final int PREMIUM_DIALOG = 10;
	public static final int THANK_YOU = 11;
	public static final int SHOW_IMAGE = 12;
	public static final int HIDE_IMAGE = 13;
	/**
	 * ViewPointHandler has no case for 0, so it ignores a message with MSG_NONE or MSG_IDLE.
	 */
	public static final int MSG_NONE = 0;
	public static final int MSG_IDLE = MSG_NONE;

    /**
     * Two attribute ids in a fixed order; ATTRS_LIST below holds fourteen.
     */
    public static final int[] ATTRS_PAIR = {
        0x7f01000e,
        0x7f01000f
    };

    public static final int[] ATTRS_LIST = {
        0x7f010000,
        0x7f010001,
        0x7f010002,
        0x7f010003,
        0x7f010004,
        0x7f010005,
        0x7f010006,
        0x7f010007,
        0x7f010008,
        0x7f010009,
        0x7f01000a,
        0x7f01000b,
        0x7f01000c,
        0x7f01000d
    };
}

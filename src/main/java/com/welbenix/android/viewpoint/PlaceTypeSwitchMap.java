/*
 * Builds a table, indexed by PlaceType ordinal, that maps each of nine place types to a case
 * number. PEAK gets 1, then CASTLE, RUINS, MONUMENT, CUSTOM, CITY, TOWN and VILLAGE, up to HAMLET
 * at 9. The array is sized from values(), so any slot not assigned here keeps the default 0.
 */
package com.welbenix.android.viewpoint;

/** Maps place type ordinals to switch case indices. */
class PlaceTypeSwitchMap {
    /** Case index for each place type ordinal. */
    static final int[] SWITCH_MAP = new int[PlaceType.values().length];
    
    static {
        // Each assignment has its own try, so a NoSuchFieldError for one constant leaves only that
        // slot at 0 while the rest still fill.
        try {
            SWITCH_MAP[PlaceType.PEAK.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            SWITCH_MAP[PlaceType.CASTLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            SWITCH_MAP[PlaceType.RUINS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            SWITCH_MAP[PlaceType.MONUMENT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            SWITCH_MAP[PlaceType.CUSTOM.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            SWITCH_MAP[PlaceType.CITY.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            SWITCH_MAP[PlaceType.TOWN.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            SWITCH_MAP[PlaceType.VILLAGE.ordinal()] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            SWITCH_MAP[PlaceType.HAMLET.ordinal()] = 9;
        } catch (NoSuchFieldError e) {
        }
    }
}

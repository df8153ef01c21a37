/*
 * Holds four int compile-time constants sharing upper half 0x7f0c; readers inline them, so
 * changing a value needs recompiling those readers.
 */
package com.welbenix.android.viewpoint;

public final class ResourceIdsB2 {
    public static final int resourceId2131492865 = 0x7f0c0001;
	public static final int resourceId2131492867 = 0x7f0c0003;
	public static final int resourceId2131492866 = 0x7f0c0002;
	public static final int resourceId2131492864 = 0x7f0c0000;

}

/*
 * Declares an empty final class with no fields or methods.
 */
package com.welbenix.android.viewpoint;

public final class Placeholder {
}

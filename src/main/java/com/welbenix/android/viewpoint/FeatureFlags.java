/*
 * Two false constants; interface fields are implicitly public, static and final.
 */
package com.welbenix.android.viewpoint;

/**
 * Compile-time boolean constants.
 */
public interface FeatureFlags {

    boolean featureFlagOne = false;

    boolean featureFlagTwo = false;
}

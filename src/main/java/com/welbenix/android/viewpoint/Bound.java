/*
 * Two bound kinds, a minimum and a maximum.
 */
package com.welbenix.android.viewpoint;

enum Bound { MIN, MAX }

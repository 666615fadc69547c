/*
 * Stand-in for the Crashlytics kit (a crash-reporting service that is not served here).
 * It reports nothing.
 */
package com.crashlytics.android;

/**
 * Empty, unlike the real kit.
 */
public class Crashlytics {
}

// Stand-in for Crashlytics, which no registry here serves: the kit MainActivity hands to Fabric; it reports nothing.
package com.crashlytics.android;

/**
 * This extends nothing, unlike Crashlytics, which is a Fabric kit.
 */
public class Crashlytics {
}

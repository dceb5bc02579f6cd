/*
 * Stand-in for the Crashlytics crash-reporting kit, which no registry serves. It is the kit that
 * SBN.onCreate hands to Fabric, and reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}

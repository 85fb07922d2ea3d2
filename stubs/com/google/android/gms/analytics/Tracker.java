// Stand-in for Google Analytics: the app's other name for its tracker.
package com.google.android.gms.analytics;

public class Tracker extends h {
}

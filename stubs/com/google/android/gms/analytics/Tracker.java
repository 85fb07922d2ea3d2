// Stand-in for Google Analytics' Tracker (the analytics service is not rebuilt):
// each hit is written to the log with the screen name.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private String screenName;

    // setScreenName
    public void a(String screenName) {
        this.screenName = screenName;
    }

    // send
    public void a(Map<String, String> hit) {
        // Only logs; the library sends the hit.
        Log.i("Tracker", screenName + " " + hit);
    }
}

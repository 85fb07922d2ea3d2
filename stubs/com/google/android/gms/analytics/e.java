// Stand-in for Google Analytics' HitBuilders, under its short name.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class e {

    // ScreenViewBuilder: a() builds the screen view hit
    public static class c {

        public Map<String, String> a() {
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
